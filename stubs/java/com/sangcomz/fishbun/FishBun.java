// Replacement for FishBun (com.sangcomz:FishBun), which no registry here serves.
package com.sangcomz.fishbun;

import android.app.Activity;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

/**
 * Multi-image picker: {@code with(activity).setImageAdapter(...)...startAlbum()} opens a grid of the images
 * in the device's storage; RESULT_OK for {@link #FISHBUN_REQUEST_CODE} carries the chosen ones as an
 * ArrayList of Uris under {@link #INTENT_PATH}.
 */
public class FishBun {
    public static final int FISHBUN_REQUEST_CODE = 27;
    public static final String INTENT_PATH = "intent_path";

    private final Activity activity;

    private FishBun(Activity activity) {
        this.activity = activity;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    public FishBunCreator setImageAdapter(ImageAdapter imageAdapter) {
        return new FishBunCreator(activity, imageAdapter);
    }
}
