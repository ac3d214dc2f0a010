// Replacement for FishBun's creator (com.sangcomz:FishBun), which no registry here serves.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;
import com.sangcomz.fishbun.ui.picker.PickerActivity;

/** The picker's settings; {@link #startAlbum()} opens it. */
public class FishBunCreator {
    private final Activity activity;
    private final ImageAdapter imageAdapter;
    private final Intent intent;

    FishBunCreator(Activity activity, ImageAdapter imageAdapter) {
        this.activity = activity;
        this.imageAdapter = imageAdapter;
        this.intent = new Intent(activity, PickerActivity.class);
    }

    public FishBunCreator setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        intent.putExtra(PickerActivity.EXTRA_BAR_COLOR, actionBarColor)
                .putExtra(PickerActivity.EXTRA_STATUS_BAR_COLOR, statusBarColor)
                .putExtra(PickerActivity.EXTRA_STATUS_BAR_LIGHT, isStatusBarLight);
        return this;
    }

    public FishBunCreator setActionBarTitleColor(int color) {
        intent.putExtra(PickerActivity.EXTRA_TITLE_COLOR, color);
        return this;
    }

    public FishBunCreator setMaxCount(int count) {
        intent.putExtra(PickerActivity.EXTRA_MAX_COUNT, count);
        return this;
    }

    /**
     * Opens the picker grid directly; FishBun itself first shows a list of albums and opens the
     * grid for the album chosen.
     */
    public void startAlbum() {
        PickerActivity.imageAdapter = imageAdapter;
        activity.startActivityForResult(intent, FishBun.FISHBUN_REQUEST_CODE);
    }
}
