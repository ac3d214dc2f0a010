/*
 * Plays one video from the VIDEO_URL extra, with the same player callbacks as the about-us screen
 * but no like handling. When IS_CONFIRMATION is true, autoplay is off and a Done text in the
 * header returns the URL as an OK result before closing. Player errors show a toast and close the
 * screen.
 */
package com.jallavia.feed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.afollestad.easyvideoplayer.EasyVideoCallback
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.jallavia.R
import com.jallavia.base.BaseActivity

import kotlinx.android.synthetic.main.activity_video_view.*

class VideoViewActivity : BaseActivity(), EasyVideoCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val showDone = intent.getBooleanExtra("IS_CONFIRMATION", false)
        val videoURL = intent.getStringExtra("VIDEO_URL")
        setContentView(R.layout.activity_video_view)

        videoview.setCallback(this)
        videoview.setSource(Uri.parse(videoURL))

        // Only in confirmation mode is autoplay turned off and the Done text shown.
        if (showDone) {
            showDoneButton(videoURL)
            videoview.setAutoPlay(false)
        }
    }

    override fun onStarted(player: EasyVideoPlayer?) {

    }

    override fun onPaused(player: EasyVideoPlayer?) {
        player!!.showControls()
    }

    override fun onPreparing(player: EasyVideoPlayer?) {

    }

    // Controls are hidden once the video is prepared and shown again on pause or completion.
    override fun onPrepared(player: EasyVideoPlayer?) {
        player!!.hideControls()
    }

    override fun onBuffering(percent: Int) {

    }

    // Uses the exception message, else its text form, else an empty string when e is null.
    override fun onError(player: EasyVideoPlayer?, e: Exception?) {

        showErrorAndFinish(e?.message ?: e?.toString().orEmpty())
    }

    override fun onCompletion(player: EasyVideoPlayer?) {
        player!!.showControls()
    }

    override fun onRetry(player: EasyVideoPlayer?, source: Uri?) {}

    override fun onClickVideoFrame(player: EasyVideoPlayer?) {}

    override fun onSubmit(player: EasyVideoPlayer?, source: Uri?) {}


    fun showErrorAndFinish(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    // Done returns the same URL the screen was launched with, so the caller can match the
    // confirmation to its request.
    private fun showDoneButton(videoURL: String?) {
        findViewById<View>(R.id.inHeader).visibility = View.VISIBLE
        setToolbarTitle("", true,true)
        findViewById<TextView>(R.id.txtDone).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.txtDone).setOnClickListener {
            val intent = Intent()
            intent.putExtra("VIDEO_URL", videoURL)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
