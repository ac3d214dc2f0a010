package com.jallavia.home

import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import ids.ViewIdGroup
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.afollestad.easyvideoplayer.a
import com.jallavia.R
import com.jallavia.base.BaseActivity

class ViewViewDialogActivity : BaseActivity(), a {
    override fun t(i: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        super.onCreate(savedInstanceState)
        val isConfirmation = intent.getBooleanExtra("IS_CONFIRMATION", false)
        val videoUrl = intent.getStringExtra("VIDEO_URL")
        setContentView(R.layout.activity_video_view_dialog)
        val id: Int = ViewIdGroup.ViewIds.videoview
        findViewById<EasyVideoPlayer>(id).setCallback(this)
        findViewById<EasyVideoPlayer>(id)
            .setSource(Uri.parse(videoUrl))
        // Autoplay is turned off only for confirmation views. Otherwise the player's own setting
        // stays.
        if (isConfirmation) findViewById<EasyVideoPlayer>(id).setAutoPlay(false)
        // back
        findViewById<AppCompatImageView>(ViewIdGroup.ViewIds.imgCloseDialogVideo).setOnClickListener {
            try {
                finish()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the message as a long toast, then closes this dialog activity.
     */
    fun showErrorAndFinish(message:String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun Y(player: EasyVideoPlayer?, where: Uri?) { }

    override fun K0(player: EasyVideoPlayer?) { }

    /**
     * The exception's message becomes the toast text, and the screen closes.
     */
    override fun J(player: EasyVideoPlayer?, e: Exception?) {
        showErrorAndFinish(e!!.message!!)
    }

    override fun v(player: EasyVideoPlayer?) {
        player!!.t()
    }

    override fun x(player: EasyVideoPlayer?) {
        player!!.B()
    }

    override fun w(player: EasyVideoPlayer?) {
        player!!.B()
    }

    override fun F0(player: EasyVideoPlayer?) {}

    override fun Q(player: EasyVideoPlayer?) {}

    override fun X(player: EasyVideoPlayer?, where: Uri?) {}
}
