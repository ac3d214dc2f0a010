/*
 * Plays one video from the URL in the launching intent and, when the intent asks for it, shows a
 * like icon with a count that sends a like or unlike to the server. onCreate copies the extras
 * into fields, sets the bottom bar and icon from them, and registers this activity as the player
 * callback. postLikeDislike changes likeDislike and likeCount only after a successful response
 * with code 200, so the screen shows only toggles the server accepted. In confirmation mode
 * autoplay is off and a check icon in the header returns the URL as the result. Player errors show
 * a toast and close the screen.
 */
package com.jallavia.feed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.afollestad.easyvideoplayer.EasyVideoCallback
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.SuccessResponse

import kotlinx.android.synthetic.main.activity_video_view_aboutus.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoViewAboutUsActivity : BaseActivity(), EasyVideoCallback {

    /**
     * Read from the VIDEO_POSITION extra, 0 if absent.
     */
    private var videoPosition: Int = 0
    private var videoId: Long = 0
    private var likeCount: Long = 0
    /**
     * 1 means the current user likes this video; any other value counts as not liked, both for the
     * icon and for the flag sent on the next click.
     */
    private var likeDislike: Long = 0
    /**
     * When true the like bar is shown, and Back also opens the user profile screen.
     */
    private var favShow: Boolean = false
    /**
     * super runs first, then, only when favShow is set, the profile screen opens for the USER_ID
     * extra passed on from this intent (0 if absent).
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if(favShow) {
            val intent1 = Intent(this, UserProfileActivityNwq::class.java)
            intent1.putExtra("USER_ID", intent.getLongExtra("USER_ID", 0))
            startActivity(intent1)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val showDone = intent.getBooleanExtra("IS_CONFIRMATION", false)
        val videoURL = intent.getStringExtra("VIDEO_URL")
        setContentView(R.layout.activity_video_view_aboutus)
        videoPosition = intent.getIntExtra("VIDEO_POSITION", 0)
        videoId = intent.getLongExtra("VIDEO_ID", 0)
        likeCount = intent.getLongExtra("VIDEO_LIKE_COUNT", 0)
        likeDislike = intent.getLongExtra("VIDEO_LIKE_DISLIKE", 0)
        favShow = intent.getBooleanExtra("VIDEO_FAV_SHOW", false)

        if (favShow) {
            llBottomVideo.visibility = View.VISIBLE
        } else {
            llBottomVideo.visibility = View.GONE
        }

        // Only exactly 1 shows the filled icon, so 0 or any other value shows the outline.
        if (likeDislike == 1L) {
            imgLikeFavVideo.setImageResource(R.drawable.ic_fill_favorite)
        } else {
            imgLikeFavVideo.setImageResource(R.drawable.ic_outline_favorite)
        }

        videoview.setCallback(this)
        videoview.setSource(Uri.parse(videoURL))

        // Autoplay is turned off only in confirmation mode, so the clip waits for the user, who
        // confirms with the check icon.
        if (showDone) {
            showDoneButton(videoURL)
            videoview.setAutoPlay(false)
        }

        textLikeCountVideo.text = likeCount.toString()
        // An exception thrown while starting the request is printed instead of crashing the
        // screen; failures after the request is sent arrive in onFailure.
        imgLikeFavVideo.setOnClickListener {
            try {
                postLikeDislike(videoPosition, videoId)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

    private fun postLikeDislike(position: Int, id: Long) {
        // When offline, no request is sent and neither the count nor the icon changes.
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        // The dialog is dismissed in both onFailure and onResponse, so each request closes it
        // exactly once.
        showProgressDialog(this)
        val api = ApiClient().createService(UserApi::class.java)
        // The flag sent is the opposite of the current state: likeDislike 1 sends 0 and anything
        // else sends 1. The token is the stored AUTHORIZATION value after the Bearer prefix.
        api.likeDislikePostOtherUserProfile(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + prefs.getString(
                "AUTHORIZATION",
                ""
            ),
            if (likeDislike == 1L) 0 else 1,
            // the parameter before the id keeps its default value
            iUserVideoId = id,
            lang = getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            // On failure only the dialog is closed; the count and icon keep their old values.
            override fun onFailure(call: Call<SuccessResponse>?, t: Throwable?) {
                dismissProgressDialog()

            }

            override fun onResponse(
                call: Call<SuccessResponse>?,
                response: Response<SuccessResponse>?
            ) {
                dismissProgressDialog()
                // A non-successful HTTP status does nothing besides closing the dialog.
                if (response!!.isSuccessful) {
                    // Logs out only when the header is exactly the lowercase text false; a missing
                    // header compares unequal, and processing goes on.
                    if (response.headers().get("X-Authenticated").equals(
                            "false",
                            ignoreCase = false
                        )
                    ) {
                        AppUtils.logout(this@VideoViewAboutUsActivity)
                        return
                    }
                    // Each successful call toggles the like: the local count goes up by one when
                    // liking and down by one when unliking, and the icon follows the new state.
                    if (response.body()?.responseCode == 200) {
                        // wasLiked is read before either field changes, so the count and the flag
                        // flip from the same starting state, e.g. likeDislike 1 and likeCount 5
                        // become 0 and 4. Any response code other than 200 leaves both untouched.
                        val wasLiked = this@VideoViewAboutUsActivity.likeDislike == 1L
                        this@VideoViewAboutUsActivity.likeCount = if (wasLiked) this@VideoViewAboutUsActivity.likeCount - 1 else this@VideoViewAboutUsActivity.likeCount + 1

                        // These are the same views set up in onCreate, found here by id.
                        findViewById<AppCompatTextView>(R.id.textLikeCountVideo).setText(this@VideoViewAboutUsActivity.likeCount.toString())
                        this@VideoViewAboutUsActivity.likeDislike =
                            if (wasLiked) 0 else 1
                        if (this@VideoViewAboutUsActivity.likeDislike == 1L) {
                            findViewById<AppCompatImageView>(R.id.imgLikeFavVideo).setImageResource(R.drawable.ic_fill_favorite)
                        } else {
                            findViewById<AppCompatImageView>(R.id.imgLikeFavVideo).setImageResource(R.drawable.ic_outline_favorite)
                        }


                    }
                }
            }
        })
    }

    override fun onStarted(player: EasyVideoPlayer?) {

    }

    /**
     * Controls reappear when playback pauses or ends and are hidden once the video is prepared.
     */
    override fun onPaused(player: EasyVideoPlayer?) {
        player!!.showControls()
    }

    override fun onPreparing(player: EasyVideoPlayer?) {

    }

    override fun onPrepared(player: EasyVideoPlayer?) {
        player!!.hideControls()
    }

    override fun onBuffering(percent: Int) {

    }

    /**
     * Uses the exception message, else its text form, else an empty string when e is null.
     */
    override fun onError(player: EasyVideoPlayer?, e: Exception?) {

        showErrorAndFinish(e?.message ?: e?.toString().orEmpty())
    }

    override fun onCompletion(player: EasyVideoPlayer?) {
        player!!.showControls()
    }

    override fun onRetry(player: EasyVideoPlayer?, source: Uri?) {}

    override fun onClickVideoFrame(player: EasyVideoPlayer?) {}

    override fun onSubmit(player: EasyVideoPlayer?, source: Uri?) {}


    /**
     * No result is set here, so a caller waiting for one gets the default canceled result.
     */
    fun showErrorAndFinish(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Shows the header with an empty title and turns the right icon into a check mark; tapping it
     * returns the URL passed in, with RESULT_OK, and closes the screen.
     */
    private fun showDoneButton(videoURL: String?) {
        findViewById<View>(R.id.inHeader).visibility = View.VISIBLE
        setToolbarTitle("", true, true)
        findViewById<ImageView>(R.id.imgRightNav).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.imgRightNav).setImageResource(R.drawable.ic_done)

        findViewById<AppCompatImageView>(R.id.imgRightNav).setOnClickListener {
            val intent = Intent()
            intent.putExtra("VIDEO_URL", videoURL)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
