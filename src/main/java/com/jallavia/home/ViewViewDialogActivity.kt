/*
 * Plays a video from the VIDEO_URL intent extra in a dialog-style screen without a title bar. The
 * activity registers itself as the player's callback, so player events drive the controls.
 * Controls are hidden once the video is prepared and shown again on pause or completion, and any
 * playback error shows a toast and closes the screen. When IS_CONFIRMATION is true, autoplay is
 * turned off so the user starts playback.
 */
package com.jallavia.home

import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import app.ids.ViewIds
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.afollestad.easyvideoplayer.EasyVideoCallback
import com.jallavia.R
import com.jallavia.base.BaseActivity

class ViewViewDialogActivity : BaseActivity(), EasyVideoCallback {
    override fun onBuffering(i: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        super.onCreate(savedInstanceState)
        val isConfirmation = intent.getBooleanExtra("IS_CONFIRMATION", false)
        val videoUrl = intent.getStringExtra("VIDEO_URL")
        setContentView(R.layout.activity_video_view_dialog)
        val id: Int = ViewIds.videoview
        findViewById<EasyVideoPlayer>(id).setCallback(this)
        findViewById<EasyVideoPlayer>(id)
            .setSource(Uri.parse(videoUrl))
        // Autoplay is only switched off when requested, and otherwise the player's own setting
        // applies.
        if (isConfirmation) findViewById<EasyVideoPlayer>(id).setAutoPlay(false)
        // back
        findViewById<AppCompatImageView>(ViewIds.imgCloseDialogVideo).setOnClickListener {
            try {
                finish()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun showErrorAndFinish(message:String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onSubmit(player: EasyVideoPlayer?, where: Uri?) { }

    override fun onPreparing(player: EasyVideoPlayer?) { }

    /**
     * The exception's message, or its description when it has none, becomes the toast text,
     * and the screen closes.
     */
    override fun onError(player: EasyVideoPlayer?, e: Exception?) {
        showErrorAndFinish(e?.message ?: e?.toString().orEmpty())
    }

    override fun onPrepared(player: EasyVideoPlayer?) {
        // Hiding the controls here keeps them off during playback until onPaused or onCompletion
        // shows them again.
        player!!.hideControls()
    }

    override fun onCompletion(player: EasyVideoPlayer?) {
        player!!.showControls()
    }

    override fun onPaused(player: EasyVideoPlayer?) {
        player!!.showControls()
    }

    override fun onStarted(player: EasyVideoPlayer?) {}

    override fun onClickVideoFrame(player: EasyVideoPlayer?) {}

    override fun onRetry(player: EasyVideoPlayer?, where: Uri?) {}
}
