// Replacement for FishBun's ImageAdapter (com.sangcomz:FishBun), which no registry here serves.
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

/** Loads the picker's thumbnails. */
public interface ImageAdapter {
    void loadImage(ImageView target, Uri loadUrl);
}
