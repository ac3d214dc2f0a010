/*
 * Shows one image full screen, loading the URL from the "url" intent extra into a zoomable
 * PhotoView on a black status bar. Back first animates the zoom back to 1x, and only a back press
 * at scale 1 closes the screen.
 */
package com.jallavia.chat

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.ImageLoader
import com.github.chrisbanes.photoview.PhotoView
import app.ids.ViewIds

class SinglePhotoActivity : BaseActivity() {

    override fun onBackPressed() {
        if (findViewById<PhotoView>(ViewIds.imgPhoto).scale != 1f) {
            findViewById<PhotoView>(ViewIds.imgPhoto).setScale(1f, true)
        } else {
            super.onBackPressed()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_photo)
        val url: String? = intent.getStringExtra("url")
        // Setting statusBarColor needs API 21, so older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }
        ImageLoader.with(this).load(url).into(findViewById<PhotoView>(ViewIds.imgPhoto))
    }
}
