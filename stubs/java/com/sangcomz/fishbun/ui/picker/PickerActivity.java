// Replacement for FishBun's picker screen (com.sangcomz:FishBun), which no registry here serves.
package com.sangcomz.fishbun.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.ImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A grid of the images in the device's storage; the user marks up to the maximum count and taps Done. */
public class PickerActivity extends Activity {
    public static final String EXTRA_BAR_COLOR = "com.sangcomz.fishbun.BAR_COLOR";
    public static final String EXTRA_STATUS_BAR_COLOR = "com.sangcomz.fishbun.STATUS_BAR_COLOR";
    public static final String EXTRA_STATUS_BAR_LIGHT = "com.sangcomz.fishbun.STATUS_BAR_LIGHT";
    public static final String EXTRA_TITLE_COLOR = "com.sangcomz.fishbun.TITLE_COLOR";
    public static final String EXTRA_MAX_COUNT = "com.sangcomz.fishbun.MAX_COUNT";
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};

    /** Set by the creator for the picker it starts. */
    public static ImageAdapter imageAdapter;

    private final List<File> images = new ArrayList<>();
    private final ArrayList<Uri> picked = new ArrayList<>();
    private int maxCount;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 10);
        int titleColor = intent.getIntExtra(EXTRA_TITLE_COLOR, Color.WHITE);
        if (intent.hasExtra(EXTRA_STATUS_BAR_COLOR)) getWindow().setStatusBarColor(intent.getIntExtra(EXTRA_STATUS_BAR_COLOR, 0));
        if (intent.getBooleanExtra(EXTRA_STATUS_BAR_LIGHT, false) && Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (savedInstanceState != null) picked.addAll(savedInstanceState.<Uri>getParcelableArrayList("picked"));
        // Images are found by walking these three public folders, down to four levels below each,
        // and are handed back as file Uris, whereas FishBun itself lists images through MediaStore
        // and hands back content Uris.
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS}) {
            collect(Environment.getExternalStoragePublicDirectory(dir), 4);
        }
        Collections.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(intent.getIntExtra(EXTRA_BAR_COLOR, Color.DKGRAY));
        title = new TextView(this);
        title.setTextColor(titleColor);
        title.setTextSize(18);
        title.setPadding(pad, pad, pad, pad);
        TextView done = new TextView(this);
        done.setText("Done");
        done.setTextColor(titleColor);
        done.setTextSize(18);
        done.setPadding(pad, pad, pad, pad);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FishBun.INTENT_PATH, picked));
            finish();
        });
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(done);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ImagesAdapter());
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Uri uri = Uri.fromFile(images.get(position));
            if (picked.contains(uri)) picked.remove(uri);
            else if (picked.size() >= maxCount) Toast.makeText(this, "You can choose up to " + maxCount, Toast.LENGTH_SHORT).show();
            else picked.add(uri);
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            updateTitle();
        });
        TextView empty = new TextView(this);
        empty.setText("No images in the device's storage");
        empty.setPadding(pad, pad, pad, pad);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(empty);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        grid.setEmptyView(empty);
        setContentView(root);
        updateTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("picked", picked);
    }

    private void updateTitle() {
        title.setText("Photos (" + picked.size() + "/" + maxCount + ")");
    }

    private void collect(File dir, int depth) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) continue;
            if (file.isDirectory()) {
                if (depth > 0) collect(file, depth - 1);
                continue;
            }
            for (String type : IMAGE_TYPES) {
                if (name.endsWith(type)) {
                    images.add(file);
                    break;
                }
            }
        }
    }

    private class ImagesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(PickerActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setPadding(4, 4, 4, 4);
            }
            Uri uri = Uri.fromFile(images.get(position));
            if (imageAdapter != null) imageAdapter.loadImage(view, uri); else view.setImageURI(uri);
            boolean chosen = picked.contains(uri);
            view.setBackgroundColor(chosen ? 0xFF00AFEF : Color.TRANSPARENT);
            view.setAlpha(chosen ? 0.6f : 1f);
            return view;
        }
    }
}
