/*
 * Shows one feed post, fetched by the id passed in the launching intent, and lets the viewer like,
 * comment on, share, hide, report or delete it. onCreate reads the id and starts loadFeed, whose
 * signed, bearer-authorised Retrofit call hands the returned fields to bindFeedFields, which
 * stores them in responseFields and fills the views. Later actions read that shared state: the
 * like calls patch the stored counts locally and rebind, hide and delete close the screen on
 * success, and the popup menu shows owner or visitor options by comparing the post's user id with
 * the stored one. Clicks other than comment are ignored until the first bind has run.
 */
package com.jallavia.feed

import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat

import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.other.CommentListFragment
import com.jallavia.userprofile.FeedLikeListActivity
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.intOrDefault
import com.jallavia.utils.stringOrDefault
import com.network.ApiClient
import com.network.api.FeedApi
import com.network.api.LikeApi
import com.network.model.FeedResponse
import com.network.model.FeedResponseFields
import com.network.model.SuccessResponse
import kotlinx.android.synthetic.main.activity_feed_detail.*
import org.apache.commons.lang3.StringEscapeUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Starts empty, so a comment sheet opened before the first bind receives an empty value; each
     * bind overwrites it with the post's media file or its default.
     */
    private var mediaUrl = ""
    /**
     * Stays -1 until onCreate reads the "iPostId" extra; every API call and the comment sheet send
     * this value.
     */
    private var postId: Long = -1
    /**
     * Assigned only in bindFeedFields; reading it earlier throws
     * UninitializedPropertyAccessException, which is why onClick checks isInitialized before any
     * branch that reads it.
     */
    private lateinit var responseFields: FeedResponseFields

    /**
     * Without the "iPostId" extra it returns after the toolbar is set, so neither the load nor any
     * click listener is started and the screen keeps its bare layout. Listeners are bound right
     * after the load is enqueued, and the response arrives later through the callback, so taps can
     * come before it and are filtered in onClick.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_detail)
        setupToolbar()
        val intent = intent
        if (intent == null || !intent.hasExtra("iPostId")) {
            return
        }
        postId = intent.getLongExtra("iPostId", 0)
        loadFeed()
        bindClickListeners()
    }

    /**
     * The progress dialog shown here is dismissed in both callbacks. A body code of 200 closes the
     * screen; any other code shows the server message; a non-2xx HTTP response only dismisses the
     * dialog and shows nothing.
     */
    private fun hidePost() {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }

        showProgressDialog(this)

        val feedApi = ApiClient().createService(FeedApi::class.java)

        // Nonce, timestamp and signature come from the shared RequestSigner, and the token is read
        // from prefs under "AUTHORIZATION" with an empty default, in which case the header is just
        // "Bearer ". Every request in this class is built the same way.
        val call = feedApi.hideFeed(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", ""), postId, getLanguage()
        )

        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val feedResponse = response.body()!!
                    if (feedResponse.responseCode == 200) {
                        finish()
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content),
                            feedResponse.responseMessage!!,
                            duration = 2000
                        )
                    }
                }
            }

        })
    }

    /**
     * Unlike the other actions this shows no progress dialog, and a failed call is only logged,
     * leaving the like state unchanged.
     */
    private fun likePost() {
        if (!AppUtils.checkNetworkConnected(this, true)) return

        val likeApi = ApiClient().createService(LikeApi::class.java)

        val call = likeApi.likePost(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", ""), postId, getLanguage()
        )

        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val successResponse = response.body()!!
                    if (successResponse.responseCode == 200) {
                        // The server result is not refetched: the stored fields are patched, for
                        // example totalLike 4 becomes 5, and rebinding turns the icon blue and
                        // updates the count text.
                        responseFields.isLike = 1
                        responseFields.totalLike = responseFields.totalLike!! + 1
                        bindFeedFields(responseFields)
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content),
                            successResponse.responseMessage!!,
                            duration = 2000
                        )
                    }
                }
            }

        })
    }

    /**
     * Mirror of likePost against the delete endpoint, with the same silent handling of failures
     * and non-2xx responses.
     */
    private fun unlikePost() {
        if (!AppUtils.checkNetworkConnected(this, true)) return

        val likeApi = ApiClient().createService(LikeApi::class.java)

        val call = likeApi.likeIPostIdDelete(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", ""), postId, getLanguage()
        )

        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val successResponse = response.body()!!
                    if (successResponse.responseCode == 200) {
                        // Patches locally, for example totalLike 5 becomes 4, and the rebind
                        // paints the gray, not-liked state.
                        responseFields.isLike = 0
                        responseFields.totalLike = responseFields.totalLike!! - 1
                        bindFeedFields(responseFields)
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content),
                            successResponse.responseMessage!!,
                            duration = 2000
                        )
                    }
                }
            }

        })
    }

    /**
     * The request carries the postId field. The screen stays open either way: a 200 code shows the
     * server message in the primary snackbar, other codes in the error snackbar.
     */
    private fun reportPost(iPostId: Long?) {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)

        val feedApi = ApiClient().createService(FeedApi::class.java)

        val call = feedApi.addFeedReport(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", "")!!, postId, getLanguage()
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val feedResponse = response.body()!!

                    if (feedResponse.responseCode == 200) {
                        SnackbarHelper.showPrimarySnackbar(
                            findViewById(android.R.id.content),
                            feedResponse.responseMessage!!,
                            duration = 2000
                        )
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content),
                            feedResponse.responseMessage!!,
                            duration = 2000
                        )
                    }
                }
            }
        })
    }

    /**
     * Same dialog handling as hidePost; a 200 code closes the screen, other codes show the server
     * message.
     */
    private fun deleteFeed() {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)

        val feedApi = ApiClient().createService(FeedApi::class.java)

        val call = feedApi.deleteFeed(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", ""),
            postId,
            0,
            getLanguage()
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val feedResponse = response.body()!!

                    if (feedResponse.responseCode == 200) {
                        finish()
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content),
                            feedResponse.responseMessage!!,
                            duration = 2000
                        )
                    }
                }
            }
        })
    }

    /**
     * Every target routes to this activity's onClick, which dispatches on the view id.
     */
    private fun bindClickListeners() {
        llFeedComment.setOnClickListener(this)
        llFeedLike.setOnClickListener(this)
        llFeedShare.setOnClickListener(this)

        imgNavigate.setOnClickListener(this)
        rlVideoPost.setOnClickListener(this)
        imgPlayPause.setOnClickListener(this)
        textUserName.setOnClickListener(this)
        textLike.setOnClickListener(this)
    }

    /**
     * When offline it returns before the dialog, so the content and no-data views keep their
     * layout visibility.
     */
    private fun loadFeed() {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)

        val feedApi = ApiClient().createService(FeedApi::class.java)

        val call = feedApi.feedIPostIdGet(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", "")!!, postId,
            getLanguage()
        )

        call.enqueue(object : Callback<FeedResponse> {
            override fun onFailure(call: Call<FeedResponse>, t: Throwable) {
                dismissProgressDialog()
                t.printStackTrace()
                SnackbarHelper.showErrorSnackbar(
                    findViewById(android.R.id.content),
                    getString(R.string.api_error_msg),
                    duration = 2000
                )
            }

            override fun onResponse(call: Call<FeedResponse>?, response: Response<FeedResponse>?) {
                dismissProgressDialog()

                // X-Authenticated
                val xAuthHeader: String? = response?.headers()?.get("X-Authenticated")
                // Checked before the body: a header value of exactly "false" logs the user out and
                // skips rendering, whatever the status code.
                if (xAuthHeader == "false") {
                    AppUtils.logout(this@FeedDetailActivity)
                    return
                }

                val responseCode: Int? = response?.body()?.responseCode
                // A null body, as with an HTTP error, gives a null code and falls into the error
                // branches, which hide the content and show the no-data view.
                if (responseCode != null && responseCode == 200) {
                    bindFeedFields(response?.body()?.responseData)
                    setContentVisible(true)
                } else {
                    // The server's own message is preferred; without one the generic api_error_msg
                    // string is shown.
                    if (response?.body()?.responseMessage != null) {
                        //  show error message
                        setContentVisible(false)
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content),
                            response?.body()?.responseMessage!!,
                            duration = 2000
                        )
                    } else {
                        //  show general error
                        setContentVisible(false)
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content),
                            getString(R.string.api_error_msg),
                            duration = 2000
                        )
                    }
                }
            }

        })
    }

    /**
     * Called with fresh server data and again after each local like change; it returns once the
     * activity is finishing, so a late callback after the user leaves does not touch the views,
     * and a null payload leaves the previous state in place.
     */
    private fun bindFeedFields(fields: FeedResponseFields?) {
        if (isFinishing || fields == null) {
            return
        }
        responseFields = fields

        textUserName.text = fields.vName
        // A value of 1 shows only imgPost, 2 shows only rlVideoPost, and any other value hides
        // both; the video controller is hidden in every case.
        if (fields.tiMediaType == 1) {
            rlVideoPost.visibility = View.GONE
            llVideoController.visibility = View.GONE
            imgPost.visibility = View.VISIBLE
        } else if (fields.tiMediaType == 2) {
            rlVideoPost.visibility = View.VISIBLE
            imgPost.visibility = View.GONE
            llVideoController.visibility = View.GONE
        } else {
            rlVideoPost.visibility = View.GONE
            imgPost.visibility = View.GONE
            llVideoController.visibility = View.GONE
        }

        val likeText: String = if (fields.totalLike!! > 1) {
            getString(R.string.likes)
        } else {
            getString(R.string.like)
        }

        val commentText: String = if (fields.totalComment!! > 1) {
            getString(R.string.comments)
        } else {
            getString(R.string.comment)
        }

        // Only an explicit 0 counts as not liked; null or any other value paints the blue liked
        // state, matching onClick where only 0 sends likePost.
        if (fields.isLike != null && fields.isLike == 0) {

            textLike
                .setTextColor(ContextCompat.getColor(this, R.color.colorGray))
            imgLike
                .setImageResource(R.drawable.like_gray)
        } else {
            textLike
                .setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            imgLike
                .setImageResource(R.drawable.like_blue)
        }

        // The location view is hidden for null or empty text so it leaves no blank row.
        if (!TextUtils.isEmpty(fields.vLocation)) {
            textLocation.apply {
                visibility = View.VISIBLE
            }
        } else {
            textLocation.apply {
                visibility = View.GONE
            }
        }

        textLocation.text = fields.vLocation
        textLike.text = fields.totalLike.intOrDefault().toString()
        textCommentFeed.text = fields.totalComment.intOrDefault().toString()
        // LinkMovementMethod lets links in the description respond to taps; unescapeJava turns
        // escaped sequences, such as a backslash followed by n, into the real characters before
        // display.
        textDescription.movementMethod = LinkMovementMethod()
        textDescription.text =
            StringEscapeUtils.unescapeJava(fields.txDescription)
        textPostDate.text = fields.iCreatedAt

        imgVideoPreview.visibility = View.VISIBLE

        // Kept for the comment sheet, which receives it together with postId.
        mediaUrl = fields.vMediaFile.stringOrDefault()

        // The preview is loaded for every media type, showing the placeholder drawable while
        // loading and if the load fails.
        ImageLoader.with(this)
            .load(fields.vMediaFile)
            .thumbnail(0.1f)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
            )
            .into(imgVideoPreview)

        // The same media file also goes into imgPost, which is visible only for media type 1.
        AppUtils.loadImageFromUrl(
            this,
            fields.vMediaFile.stringOrDefault(),
            imgPost,
            false
        )

        AppUtils.loadImageFromUrl(
            this,
            fields.vProfilePic!!,
            imgUserProfile,
            true
        )
    }

    /**
     * The comment branch is let through before data arrives because it needs only postId and
     * mediaUrl; every other branch reads responseFields.
     */
    override fun onClick(v: View?) {
        if (v!!.id != llFeedComment.id && !::responseFields.isInitialized) return
        when (v!!.id) {
            llFeedComment.id -> {
                val commentListFragment = CommentListFragment().newInstance(postId, mediaUrl)
                commentListFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog)
                commentListFragment.show(fragmentManager, "comment_fragment")
            }

            llFeedLike.id -> {
                // Each successful call rebinds with the flipped flag, so a second tap after
                // success sends the opposite request.
                if (responseFields.isLike == 0) {
                    likePost()
                } else {
                    unlikePost()
                }
            }

            textLike.id -> {
                try {
                    // Opens the like list only for a positive count; the catch also absorbs the
                    // exception thrown by the non-null assertion when totalLike is null.
                    if (responseFields.totalLike!! > 0) {
                        val intent = Intent(this@FeedDetailActivity, FeedLikeListActivity::class.java)
                        intent.putExtra("iPostId", responseFields.iPostId)
                        startActivity(intent)
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            llFeedShare.id -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                // The shared text is the share_post string, a space, then a fixed address with the
                // post id as its feed parameter, offered to any app accepting plain text.
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT, getString(R.string.share_post) + " "
                            + "http://feedhost.example/feedpost?feed="
                            + responseFields.iPostId.toString()
                )
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, "Share post"))
            }

            imgNavigate.id -> showPopup(imgNavigate)

            // Tapping the video container forwards to the play button, so both open
            // VideoViewActivity with the media file under "VIDEO_URL".
            rlVideoPost.id -> imgPlayPause.performClick()

            imgPlayPause.id -> {
                val intent = Intent(this@FeedDetailActivity, VideoViewActivity::class.java)
                intent.putExtra("VIDEO_URL", responseFields.vMediaFile)
                startActivity(intent)
            }

            textUserName.id -> {
                // Without a user id the tap does nothing; otherwise the id is passed as a Long
                // under "USER_ID".
                if (responseFields.iUserId != null) {
                    val iUserId = responseFields.iUserId!!.toLong()
                    val intent = Intent(this, UserProfileActivityNwq::class.java)
                    intent.putExtra("USER_ID", iUserId)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Puts the back arrow and bell icons into the toolbar views and sets the feed title through
     * the base class.
     */
    private fun setupToolbar() {
        imgBack.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.angle_left
            )
        )

        imgRightNav.apply {
            setImageDrawable(ContextCompat.getDrawable(this@FeedDetailActivity, R.drawable.bell))
        }

        setToolbarTitle(getString(R.string.feed), true, true)
    }

    /**
     * Keeps exactly one of llContainer and llNoData visible.
     */
    private fun setContentVisible(visible: Boolean) {
        if (visible) {
            llContainer.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        } else {
            llContainer.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
        }
    }

    /**
     * Reached only through the imgNavigate branch of onClick, after the guard has ensured
     * responseFields is set.
     */
    fun showPopup(view: View) {
        val popupMenu = PopupMenu(this, view, Gravity.END)

        popupMenu.menuInflater.inflate(R.menu.popup_feed, popupMenu.menu)

        val optDelete = popupMenu.menu.findItem(R.id.opt5)
        val optHide = popupMenu.menu.findItem(R.id.opt1)
        val optReport = popupMenu.menu.findItem(R.id.opt4)
        val optProfile = popupMenu.menu.findItem(R.id.opt2)

        // The stored "USER_ID" defaults to 0L; for example, stored 42 and post owner 42 leaves
        // only opt5 visible, while any other owner, or a null one, shows opt1, opt2 and opt4
        // instead.
        val userId: Long? = responseFields.iUserId
        var myUserId: Long? = null
        myUserId = PrefsHelper.get(prefs, "USER_ID", 0L)
        if (userId != null && userId.toLong() == myUserId!!) {
            // set visibility of delete post
            optDelete.isVisible = true
            optHide.isVisible = false
            optReport.isVisible = false
            optProfile.isVisible = false
        } else {
            optDelete.isVisible = false
            optHide.isVisible = true
            optReport.isVisible = true
            optProfile.isVisible = true
        }

        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // opt5 deletes, opt1 hides, opt2 opens the owner's profile and opt4 reports;
                // returning true marks every click as handled, including ids that match no branch.
                when (item.itemId) {
                    R.id.opt5 -> {
                        deleteFeed()
                    }
                    R.id.opt1 -> {
                        hidePost()
                    }

                    R.id.opt2 -> {
                        try {
                            val intent = Intent(
                                this@FeedDetailActivity,
                                UserProfileActivityNwq::class.java
                            )
                            intent.putExtra("USER_ID", responseFields.iUserId)
                            startActivity(intent)
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }

                    }
                    R.id.opt4 -> {
                        //report post
                        reportPost(
                            responseFields.iPostId
                        )
                    }


                }
                return true
            }
        })

        popupMenu.show()
    }
}
