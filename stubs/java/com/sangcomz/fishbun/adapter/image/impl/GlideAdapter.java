// Replacement for FishBun's GlideAdapter (com.sangcomz:FishBun), which no registry here serves.
package com.sangcomz.fishbun.adapter.image.impl;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sangcomz.fishbun.adapter.image.ImageAdapter;

/** Loads the picker's thumbnails with Glide. */
public class GlideAdapter implements ImageAdapter {
    @Override
    public void loadImage(ImageView target, Uri loadUrl) {
        Glide.with(target).load(loadUrl).centerCrop().into(target);
    }
}
