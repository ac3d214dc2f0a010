/*
 * Shows a user's profile details with strips of photos and videos, and lets the user edit the
 * about text and add or delete media. onViewCreated runs setupListeners, which reads the user id,
 * city and country from the arguments and calls loadProfile; its reply fills the text views,
 * stores the profile in userProfile, sets imageLimit and appends one item view per photo and
 * video. Each change (about update, delete, add) goes to the server through UserApi with a signed
 * request and a bearer token from preferences. After a 200 result it clears both strips and loads
 * the profile again, because the strip builders only append. Picked media comes back through
 * onActivityResult, is uploaded to S3 first, and the returned keys are then posted to the server
 * one call at a time.
 */
package com.jallavia.userprofile

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import app.callbacks.DataSender
import app.callbacks.SelectionListener

import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.ads.AdsImagePagerAdapter
import com.jallavia.ads.sell.GalleryFragment
import com.jallavia.base.BaseFragment
import com.jallavia.business.MultipleImageActivity
import com.jallavia.feed.VideoViewAboutUsActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.google.gson.Gson
import com.miguelbcr.ui.rx_paparazzo2.entities.Options
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.SuccessResponse
import com.network.model.UserImagesFields
import com.network.model.UserMasterResponse
import com.network.model.UserResponse
import com.network.model.UserResponseFields
import com.network.model.UserVideosFields
import com.sangcomz.fishbun.FishBun

import kotlinx.android.synthetic.main.item_abouts_image_delete.view.*
import kotlinx.android.synthetic.main.items_abouts_video_delete.view.*

import net.alhazmy13.mediapicker.Image.ImagePicker
import net.alhazmy13.mediapicker.Video.VideoPicker

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.net.HttpURLConnection

/**
 * Its own state is the profile shown, the last loaded profile and the photo slots left, all
 * refreshed by loadProfile; the view lookups go through requireView, so its callbacks assume the
 * view still exists.
 */
class AboutUsFragment : BaseFragment(), AdsImagePagerAdapter.ImageListener {


    /**
     * Picker settings, rebuilt on each add-image tap that passes the ten-photo check.
     */
    private lateinit var options: Options
    /**
     * Created on the add-image tap and kept in this field so that onRequestPermissionsResult can
     * hand the system's answer back to the same helper.
     */
    private lateinit var mRunTimePermission: RunTimePermission
    /**
     * Id of the profile being shown, taken from the "USER_ID" argument; it stays 0 until
     * setupListeners runs. Uploads go to the folder of the id stored in preferences instead.
     */
    private var profileUserId: Long = 0
    /**
     * Last profile returned by loadProfile. It starts empty, so before the first load its
     * proximity flag is null and updateAbout returns without sending anything.
     */
    private var userProfile = UserResponseFields()
    /**
     * Photo slots left out of ten, set by loadProfile and used as the gallery picker's maximum; 0
     * until a profile has loaded.
     */
    private var imageLimit: Int = 0
    /**
     * City and country from the arguments, sent back unchanged with each about update; blank when
     * the arguments lack them.
     */
    private var city: String = ""
    private var country: String = ""

    init {
        GalleryFragment()
    }

    /**
     * Appends one item per photo to llAboutImages, each showing a spinner while Glide loads the
     * image and a fallback drawable on error. Nothing is removed first, so callers clear the strip
     * before calling it again; an empty list adds nothing.
     */
    private fun addImageViews(images: List<UserImagesFields>) {
        if (images.isNotEmpty()) {
            for ((index, image) in images.withIndex()) {
                val inflater =
                    context!!.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as android.view.LayoutInflater
                val imgView =
                    inflater.inflate(R.layout.item_abouts_image_delete, null)
                // Spinner drawable used as the placeholder; start() is what makes it animate while
                // the image loads.
                val circularProgressDrawable = CircularProgressDrawable(imgView.imgAboutProfile.context)
                circularProgressDrawable.strokeWidth = 5f
                circularProgressDrawable.centerRadius = 30f
                circularProgressDrawable.start()

                ImageLoader.with(imgView.imgAboutProfile.context)
                    .load(image.vImage)
                    .apply(RequestOptions().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
                    .into(imgView.imgAboutProfile)
                // Id captured per item, so each item's cancel button deletes its own photo.
                val imagePreview = image.vImage
                val imgId = image.iUserImgId

                // Handle cancel button click
                imgView.ivCancleImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View?) {
                        try {
                            // The progress dialog is shown before the request; deleteImages
                            // dismisses it on every path, including its early return when there is
                            // no network.
                            showProgressDialog(activity!!)
                            deleteImages(imgId)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                })

                // Handle image click
                imgView.imgAboutProfile.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        try {
                            // Opens the viewer on the whole list at this item's index, marked as
                            // the user's own profile. The cast needs the list to be an ArrayList;
                            // any exception thrown here is only printed and nothing opens.
                            startActivity(Intent(activity!!, MultipleImageActivity::class.java)
                                .putParcelableArrayListExtra("userprofile", images as ArrayList<UserImagesFields>)
                                .putExtra("name", "")
                                .putExtra("USER_ID", getProfileUserId())
                                .putExtra("list_item_position", index)
                                .putExtra("is_my_profile", true))
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                })

                // requireView throws if the fragment's view is gone; the surrounding loadProfile
                // reply catches that.
                requireView().findViewById<LinearLayout>(R.id.llAboutImages).addView(imgView)
            }
        }
    }
    /**
     * Video counterpart of addImageViews: one item per video in llAboutVideo with its thumbnail, a
     * delete button and a tap that opens the player. It also only appends, so the strip must be
     * cleared first.
     */
    private fun addVideoViews(videos: List<UserVideosFields>) {
        if (videos.isNotEmpty()) {
            for ((index, video) in videos.withIndex()) {
                val inflater =
                    context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.items_abouts_video_delete, null)
                val circularProgressDrawable = CircularProgressDrawable(view.imgVideo.context)
                circularProgressDrawable.strokeWidth = 5f
                circularProgressDrawable.centerRadius = 30f
                circularProgressDrawable.start()

                ImageLoader.with(view.imgVideo.context)
                    .load(video.vVideoThumbnail)
                    .apply(RequestOptions().placeholder(circularProgressDrawable).error(R.drawable.placeholder))
                    .into(view.imgVideo)

                val videoId = video.iUserVideoId
                // The favourite bar is hidden on each item in this list.
                view.llBottomFav.visibility = View.GONE

                // Handle cancel button click
                view.ivCancelVideo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        try {
                            showProgressDialog(activity!!)
                            // deleteVideos dismisses this dialog on each of its paths.
                            deleteVideos(videoId)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                })

                // Handle image click
                view.imgVideo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        try {
                            // Hands the player the video url, id, position and like state, with
                            // false for VIDEO_FAV_SHOW and the shown profile's id.
                            startActivity(
                                Intent(
                                    activity!!,
                                    VideoViewAboutUsActivity::class.java
                                )
                                    .putExtra("VIDEO_URL", video.vVideo)
                                    .putExtra("VIDEO_ID", videoId)
                                    .putExtra("VIDEO_POSITION", index)
                                    .putExtra("VIDEO_LIKE_COUNT", video.likeCount)
                                    .putExtra("VIDEO_LIKE_DISLIKE", video.likeDislike)
                                    .putExtra("VIDEO_FAV_SHOW", false)
                                    .putExtra("USER_ID", getProfileUserId())
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                })
                requireView().findViewById<LinearLayout>(R.id.llAboutVideo).addView(view)
            }
        }
    }

    /**
     * Sends the about text as a full profile update: the proximity flag and name from userProfile,
     * the argument city and country, and null for each other optional field. The text is trimmed
     * and passed through AppUtils.escapeText, and loadProfile reverses that with unescapeJava when
     * it shows it. If userProfile has no proximity flag yet, the elvis return leaves before any
     * request is made.
     */
    private fun updateAbout(about: String, bucketUrl: String? = null) {
        // Without network it returns with nothing sent.
        if (!com.jallavia.utils.AppUtils.checkNetworkConnected(activity!!, true)) {
            return
        }
        val requestApi = ApiClient().createService(UserApi::class.java)

        // A missing token in preferences falls back to the empty string, so the header is then
        // just "Bearer ".
        requestApi.userIUserIdPut(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + preferences.getString(
                "AUTHORIZATION",
                ""
            ),
            preferences.getLong(
                "USER_ID",
                0L
            ),
            (userProfile.tiIsProxomity ?: return).toLong(),
            userProfile.vName.toString(),
            city,
            country,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            if (bucketUrl != null) stripBucketUrl(bucketUrl) else null,
            language,
            null,
            null,
            null,
            com.jallavia.utils.AppUtils.escapeText(about.trim())
        )
            .enqueue(object : Callback<UserMasterResponse> {
                // Transport failure: the progress dialog closes and a two-second error snackbar
                // appears on the coordinator root.
                override fun onFailure(call: Call<UserMasterResponse>, t: Throwable) {
                    dismissProgressDialog()
                    val rootLayout = requireView().findViewById<CoordinatorLayout>(R.id.llUserProfRoot)
                    SnackbarHelper.showErrorSnackbar(rootLayout, getString(R.string.something_went_wrong), 2000)
                }

                override fun onResponse(
                    call: Call<UserMasterResponse>,
                    response: Response<UserMasterResponse>
                ) {
                    dismissProgressDialog()
                    // A non-2xx HTTP status only closes the dialog; a 2xx body whose responseCode
                    // is not 200 shows the server's message instead.
                    if (response.isSuccessful) {
                        val responseBody = response.body()!!
                        when (responseBody.responseCode) {
                            HttpURLConnection.HTTP_OK -> {
                                val data =
                                    responseBody.responseData
                                Gson().toJson(data)
                                try {
                                    // Both strips are cleared before the reload because
                                    // addImageViews and addVideoViews only append; without this
                                    // every item would appear twice.
                                    requireView().findViewById<LinearLayout>(R.id.llAboutImages).removeAllViews()
                                    requireView().findViewById<LinearLayout>(R.id.llAboutVideo).removeAllViews()
                                    loadProfile(getProfileUserId())
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                            else -> {
                                // This branch looks up llContainer as a LinearLayout for its
                                // snackbar, where the other replies use the llUserProfRoot
                                // coordinator.
                                val constraintLayout = requireView().findViewById<LinearLayout>(R.id.llContainer)
                                SnackbarHelper.showPrimarySnackbar(constraintLayout, responseBody.responseMessage!!, 2000)
                            }
                        }
                    }
                }
            })
    }
    /**
     * Deletes one photo by its id, sent as a string, and on code 200 clears both strips and
     * reloads the profile. The caller has already shown the progress dialog, so each exit path
     * here dismisses it, the no-network return included.
     */
    private fun deleteImages(imgId: Long?) {
        if (!com.jallavia.utils.AppUtils.checkNetworkConnected(activity!!, true)) {
            dismissProgressDialog()
            return
        }
        val requestApi = ApiClient().createService(UserApi::class.java)

        requestApi.deleteImages(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + preferences.getString(
                "AUTHORIZATION",
                ""
            ), imgId.toString(),
            language,
        )
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    dismissProgressDialog()
                    val constraintLayout =
                        requireView().findViewById<CoordinatorLayout>(R.id.llUserProfRoot)
                    SnackbarHelper.showErrorSnackbar(
                        constraintLayout,
                        getString(R.string.something_went_wrong), 2000
                    )
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        val responseBody = response.body()!!
                        when (responseBody.responseCode) {
                            // Reloading the whole profile also refreshes the counts, imageLimit
                            // and the add or edit label, not just the strip.
                            HttpURLConnection.HTTP_OK -> {
                                try {
                                    requireView().findViewById<LinearLayout>(R.id.llAboutImages)
                                        .removeAllViews()
                                    requireView().findViewById<LinearLayout>(R.id.llAboutVideo)
                                        .removeAllViews()
                                    loadProfile(getProfileUserId())
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                            else -> {
                                val constraintLayout =
                                    requireView().findViewById<CoordinatorLayout>(R.id.llUserProfRoot)
                                SnackbarHelper.showPrimarySnackbar(
                                    constraintLayout,
                                    responseBody.responseMessage!!, 2000
                                )
                            }
                        }
                    }
                }
            })
    }
    /**
     * Video counterpart of deleteImages; it receives the video id from addVideoViews and follows
     * the same dismiss, clear and reload steps.
     */
    private fun deleteVideos(imgId: Long?) {
        if (!com.jallavia.utils.AppUtils.checkNetworkConnected(activity!!, true)) {
            dismissProgressDialog()
            return
        }
        val requestApi = ApiClient().createService(UserApi::class.java)

        requestApi.deleteVideos(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + preferences.getString(
                "AUTHORIZATION",
                ""
            ), imgId.toString(), language
        )
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    dismissProgressDialog()
                    val constraintLayout =
                        requireView().findViewById<CoordinatorLayout>(R.id.llUserProfRoot)
                    SnackbarHelper.showErrorSnackbar(
                        constraintLayout,
                        getString(R.string.something_went_wrong), 2000
                    )
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        val responseBody = response.body()!!
                        when (responseBody.responseCode) {
                            HttpURLConnection.HTTP_OK -> {
                                try {
                                    requireView().findViewById<LinearLayout>(R.id.llAboutImages)
                                        .removeAllViews()
                                    requireView().findViewById<LinearLayout>(R.id.llAboutVideo)
                                        .removeAllViews()
                                    loadProfile(getProfileUserId())
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                            else -> {
                                val constraintLayout =
                                    requireView().findViewById<CoordinatorLayout>(R.id.llUserProfRoot)
                                SnackbarHelper.showPrimarySnackbar(
                                    constraintLayout,
                                    responseBody.responseMessage!!, 2000
                                )
                            }
                        }
                    }
                }
            })
    }


    /**
     * A value that does not start with the fixed bucket prefix is returned unchanged.
     */
    private fun stripBucketUrl(s1: String): String {
        return if (s1.startsWith("https://s3-eu-west-1.amazonaws.com/example-bucket")) {
            s1.subSequence(s1.indexOf("/"), s1.length).toString()
        } else {
            s1
        }
    }

    /**
     * Reads the arguments, starts the first profile load and wires the website, about and
     * add-media taps. requireArguments throws when no arguments were set; the catch then leaves
     * the fields at their defaults, starts no load and attaches no listeners.
     */
    private fun setupListeners() {
        try {
            val bundle = requireArguments()
            profileUserId = bundle.getLong("USER_ID")
            city = bundle.getString("city", "")
            country = bundle.getString("country", "")
            loadProfile(profileUserId)
            requireView().findViewById<AppCompatTextView>(R.id.textWebsite).setOnClickListener {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                if (!requireView().findViewById<AppCompatTextView>(R.id.textWebsite).text.toString().trim()
                                        .startsWith("http", true)
                                )
                                    "http://" + requireView().findViewById<AppCompatTextView>(R.id.textWebsite).text.toString().trim()
                                else requireView().findViewById<AppCompatTextView>(R.id.textWebsite).text.toString().trim()
                            )
                        )
                    )
                } catch (cannotOpenPageException: ActivityNotFoundException) {
                    cannotOpenPageException.printStackTrace()
                }
            }
            // Opens the editor filled with the about text currently shown.
            requireView().findViewById<AppCompatTextView>(R.id.txtAddAbout).setOnClickListener {
                try {
                    showAboutDialog(requireView().findViewById<AppCompatTextView>(R.id.textAbout).text.toString())
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            // The count label opens the add-media menu.
            requireView().findViewById<AppCompatTextView>(R.id.textCountLabel).setOnClickListener {
                showAddMediaDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the profile for user_id and fills the screen from it. It shows its own progress
     * dialog and dismisses it on each reply; a transport failure or an HTTP error leaves the
     * screen as it was, with no message.
     */
    private fun loadProfile(user_id: Long) {
        if (!com.jallavia.utils.AppUtils.checkNetworkConnected(activity!!, true)) return
        showProgressDialog(activity!!)
        val authorizationToken =
            preferences.getString(
                "AUTHORIZATION",
                ""
            )!!
        val requestApi = ApiClient().createService(UserApi::class.java)
        requestApi.viewUserProfile(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer $authorizationToken", user_id,
            language
        )
            .enqueue(object : Callback<UserResponse> {

                override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                    dismissProgressDialog()
                }

                override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {

                        val headers = response.headers()
                        // A reply header X-Authenticated equal to exactly "false" logs the user
                        // out and skips filling the screen; a missing header compares as not
                        // equal, so the screen is filled.
                        if (headers.get("X-Authenticated").equals("false", false)) {
                            com.jallavia.utils.AppUtils.logout(activity!!)
                            return
                        }
                        // A null body or any code other than 200 matches the empty branch and
                        // changes nothing.
                        when (response.body()?.responseCode) {
                            HttpURLConnection.HTTP_OK -> {
                                try {
                                    // Stored before any view is touched, so updateAbout and the
                                    // ten-photo check see the new profile even if filling a view
                                    // below throws.
                                    userProfile = response.body()!!.responseData!!
                                    val data =
                                        response.body()!!
                                    requireView().findViewById<AppCompatTextView>(R.id.textEmail).text =
                                        data.responseData!!.vEmailId
                                    // Each optional field hides its row when null or empty and
                                    // shows it otherwise, so a row hidden on one load can reappear
                                    // on the next.
                                    if (data.responseData!!.vWebSite.isNullOrEmpty()) {
                                        requireView().findViewById<LinearLayout>(R.id.llWebsite).visibility =
                                            View.GONE
                                    } else {
                                        requireView().findViewById<LinearLayout>(R.id.llWebsite).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<AppCompatTextView>(R.id.textWebsite).text =
                                            data.responseData!!.vWebSite
                                    }

                                    if (data.responseData!!.txAbout.isNullOrEmpty()) {
                                        requireView().findViewById<AppCompatTextView>(R.id.textAbout).visibility =
                                            View.GONE
                                    } else {
                                        requireView().findViewById<AppCompatTextView>(R.id.textAbout).visibility =
                                            View.VISIBLE
                                        // LinkMovementMethod makes links inside the about text
                                        // respond to taps.
                                        requireView().findViewById<AppCompatTextView>(R.id.textAbout).movementMethod =
                                            LinkMovementMethod()
                                        // The saved text went through escapeText in updateAbout;
                                        // unescapeJava turns Java-style escapes back into the
                                        // characters they stand for.
                                        requireView().findViewById<AppCompatTextView>(R.id.textAbout).text =
                                            org.apache.commons.lang3.StringEscapeUtils.unescapeJava(data.responseData!!.txAbout)
                                    }

                                    if (data.responseData!!.vehicleType.isNullOrEmpty()) {
                                        // The status row shows the label string, a space, then
                                        // vehicleType.
                                        requireView().findViewById<AppCompatTextView>(R.id.textCurrentStatus).visibility =
                                            View.GONE
                                    } else {
                                        requireView().findViewById<AppCompatTextView>(R.id.textCurrentStatus).visibility =
                                            View.VISIBLE
                                        requireView().findViewById<AppCompatTextView>(R.id.textCurrentStatus).text =
                                            (getString(R.string.lbl_current_status) + " " + data.responseData!!.vehicleType)
                                    }

                                    // No list or an empty one gives "(0/10)", ten free slots and
                                    // hidden photo rows. Four photos give "(4/10)" and imageLimit
                                    // 6, which then caps the gallery picker; ten photos leave 0.
                                    if(data.responseData!!.arrImages.isNullOrEmpty()){
                                        requireView().findViewById<AppCompatTextView>(R.id.textCountPhotos).text = (getString(R.string.lbl_user_photos)+" (0/10)")
                                        imageLimit=10
                                        requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView).visibility=View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.llAboutImages).visibility=View.GONE
                                    }else {
                                        requireView().findViewById<AppCompatTextView>(R.id.textCountPhotos).text = (getString(R.string.lbl_user_photos)+" (" + data.responseData!!.arrImages!!.size.toString() + "/10)")
                                        imageLimit= 10-data.responseData!!.arrImages!!.size
                                       requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView).visibility=View.VISIBLE
                                        requireView().findViewById<LinearLayout>(R.id.llAboutImages).visibility=View.VISIBLE
                                        addImageViews(data.responseData!!.arrImages!!)
                                    }
                                    // A missing list counts as no videos. No videos give
                                    // "(0/10)", while three give ": 3/10".
                                    if (data.responseData!!.arrVideos.isNullOrEmpty()) {
                                        requireView().findViewById<AppCompatTextView>(R.id.textCountVideosAbout).text = (getString(R.string.lbl_videos)+" (0/10)")

                                        requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollViewVideo).visibility=View.GONE

                                        requireView().findViewById<LinearLayout>(R.id.llAboutVideo).visibility=View.GONE
                                    } else {
                                       requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollViewVideo).visibility=View.VISIBLE
                                        requireView().findViewById<LinearLayout>(R.id.llAboutVideo).visibility=View.VISIBLE
                                        requireView().findViewById<AppCompatTextView>(R.id.textCountVideosAbout).text = (getString(R.string.lbl_videos)+ ": " + data.responseData!!.arrVideos!!.size.toString() + "/10")
                                        addVideoViews(data.responseData!!.arrVideos!!)
                                    }
                                    // The label reads edit only at exactly ten photos; any other
                                    // count, or no list, reads add. Videos do not affect it.
                                    requireView().findViewById<AppCompatTextView>(R.id.textCountLabel).text=(if (data.responseData!!.arrImages?.size==10) getString(R.string.lbl_edit_images_video)else getString(R.string.lbl_add_images_video))
                                    // Empty about text shows the add label, anything else the edit
                                    // label.
                                    if (data.responseData!!.txAbout.toString() == "") {
                                        requireView().findViewById<AppCompatTextView>(R.id.txtAddAbout).text =
                                            (getString(R.string.lbl_add))
                                    } else {
                                        requireView().findViewById<AppCompatTextView>(R.id.txtAddAbout).text =
                                            (getString(R.string.lbl_edit))
                                    }
                                } catch (e: Exception) {
                                    // Any failure while filling the views, such as the view being
                                    // gone, is printed and the views not yet reached are left as
                                    // they were.
                                    e.printStackTrace()
                                }
                            }
                            else -> {

                            }
                        }
                    }
                }
            })
    }

    /**
     * Modal editor for the about text. It cannot be cancelled by back or outside taps, so only its
     * two buttons close it. Submitting blank or whitespace-only text keeps it open and shows an
     * alert; otherwise it closes and passes the untrimmed text to updateAbout, which trims it.
     */
    private fun showAboutDialog(message: String) {
        val dialogLayout = View.inflate(activity!!, R.layout.dialog_about_us, null)
        val dialog = Dialog(activity!!)
        dialog.setContentView(dialogLayout)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(false)
        val layoutParams: WindowManager.LayoutParams =
            dialog!!.window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        dialog!!.window!!.attributes = layoutParams
        val msgEdt =
            dialog.findViewById<AppCompatEditText>(R.id.msgEdt)
        msgEdt.setText(message)
        // Puts the cursor after the filled-in text.
        msgEdt.setSelection(msgEdt.text!!.length)
        msgEdt.isFocusable = true
        val btnSubmit =
            dialog.findViewById<AppCompatButton>(R.id.btnSubmitDialog)
        btnSubmit.setOnClickListener {
            // isNotBlank rejects text made only of spaces or line breaks as well as empty text.
            if (dialog.findViewById<AppCompatEditText>(R.id.msgEdt)!!.text!!.isNotBlank()) {
                dialog.dismiss()
                updateAbout(dialog.findViewById<AppCompatEditText>(R.id.msgEdt)!!.text!!.toString())
            } else {
                AppUtils.showSimpleAlert(
                    activity!!,
                    getString(R.string.app_name),
                    getString(R.string.error_please_add_description)
                )
            }
        }
        dialog.findViewById<AppCompatButton>(R.id.btnCancelDialog).setOnClickListener {
            dialog.dismiss()
        }
        // The window background is made transparent, so only the inflated layout is drawn.
        dialog!!.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.show()
    }

    /**
     * Bottom menu for adding media. The photo button checks the ten-photo limit, then asks for
     * camera and storage permission and opens the picker choice only once granted; a denial does
     * nothing. The video button opens the video picker straight away, with no permission request
     * and no count check.
     */
    private fun showAddMediaDialog() {
        // Inflate the dialog layout
        val dialogView = View.inflate(activity!!, R.layout.popup_add_image_video, null)
        // Initialize the dialog
        val dialog = Dialog(activity!!)
        dialog.setContentView(dialogView)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        val layoutParams: WindowManager.LayoutParams =
            dialog.window!!.attributes
        // Bottom gravity places the menu at the foot of the screen.
        layoutParams.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = layoutParams
        dialog.findViewById<AppCompatButton>(R.id.textAddImage).setOnClickListener {
            try {
                dialog.dismiss()
                // With 10 photos stored, the tap only closes the menu. A missing list counts as
                // fewer than 10.
                if (userProfile.arrImages?.size==10){

                }else {
                    try {
                        // A new permission helper per tap, stored in the field so the result
                        // forwarded by onRequestPermissionsResult reaches the request made here.
                        mRunTimePermission = RunTimePermission(context!!)
                        options = Options()
                        options.setToolbarColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.colorPrimary
                            )
                        )
                        options.setStatusBarColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.colorPrimaryDark
                            )
                        )
                        options.setActiveWidgetColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.colorPrimaryDark
                            )
                        )
                        // The options also carry the theme colours and a 16:9 crop ratio.
                        options.setAspectRatio(16F, 9F)
                        mRunTimePermission.requestPermissions(
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            object : RunTimePermission.PermissionCallback {
                                override fun onPermissionGranted() {
                                    showImagePickerDialog()
                                }

                                override fun onPermissionDenied() {

                                }
                            })
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        dialog.findViewById<AppCompatButton>(R.id.textAddVideo).setOnClickListener {
            try {
                dialog.dismiss()
                showVideoPicker()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        dialog.findViewById<AppCompatButton>(R.id.btnCancelImage).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Id of the shown profile, passed to the viewers and to every reload.
     */
    fun getProfileUserId(): Long {
        return profileUserId
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SelectionListener) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about_us_new, container, false)
    }



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // mRunTimePermission is lateinit and is only created when the add-image button is tapped.
        if (::mRunTimePermission.isInitialized) mRunTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * setupListeners runs here because it calls requireView, which needs the view returned by
     * onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }


    /**
     * Lets the user take one photo or pick several. The camera path starts ImagePicker, saving
     * PNG; the gallery path starts FishBun capped at imageLimit. Both reply through
     * onActivityResult, the camera with file paths and the gallery with content Uris.
     */
    fun showImagePickerDialog() {
        val dialogLayout = View.inflate(activity!!, R.layout.dialog_context_gallery, null)
        val dialog = Dialog(activity!!)
        dialog.setContentView(dialogLayout)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val layoutParams: WindowManager.LayoutParams =
            dialog!!.window!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        dialog!!.window!!.attributes = layoutParams
        dialog.findViewById<AppCompatButton>(R.id.btnTakePicture).setOnClickListener {
            dialog.dismiss()
            val builder = ImagePicker.Builder(activity)
            builder.mode(ImagePicker.Mode.CAMERA)
            builder.directory(ImagePicker.Directory.DEFAULT)
            builder.extension(ImagePicker.Extension.PNG)
            builder.enableDebuggingMode(false)
            builder.build()
        }
        dialog.findViewById<AppCompatButton>(R.id.btnChoosePicture).setOnClickListener {
            dialog.dismiss()
            val creator = FishBun.with(activity!!).setImageAdapter(com.sangcomz.fishbun.adapter.image.impl.GlideAdapter())
            creator.setActionBarColor(Color.parseColor("#00AFEF"), Color.parseColor("#00AFEF"), true)
            creator.setActionBarTitleColor(Color.parseColor("#000000"))
            // imageLimit is the slots left, for example 7 when three photos are stored.
            creator.setMaxCount(imageLimit)
            creator.startAlbum()
        }
        dialog.findViewById<AppCompatButton>(R.id.btnCancelDialog).setOnClickListener {
            dialog.dismiss()
        }
        dialog!!.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.show()
    }


    /**
     * Starts the video picker with camera and gallery choices, saving MP4. The result arrives in
     * onActivityResult under VIDEO_PICKER_REQUEST_CODE, where only the first path is used.
     */
    fun showVideoPicker() {
        val builder = VideoPicker.Builder(activity)
        builder.mode(VideoPicker.Mode.CAMERA_AND_GALLERY)
        builder.directory(VideoPicker.Directory.DEFAULT)
        builder.extension(VideoPicker.Extension.MP4)
        builder.enableDebuggingMode(false)
        builder.build()
    }

    /**
     * The pickers start from the host activity, which hands their results on here. Picked photos
     * (camera or gallery) are uploaded to the user's S3 folder and added to the profile one after
     * another, a picked video with its thumbnail; the profile then reloads.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a result without data does nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // Camera results are file paths, wrapped straight into File objects; a missing list
            // becomes an empty one and addImages then does nothing.
            ImagePicker.IMAGE_PICKER_REQUEST_CODE ->
                addImages(data.getStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH).orEmpty().map { File(it) })
            // Gallery picks are content Uris, copied into cache files because the upload takes a
            // File; a pick that cannot be copied is dropped by mapNotNull.
            FishBun.FISHBUN_REQUEST_CODE ->
                addImages(data.getParcelableArrayListExtra<Uri>(FishBun.INTENT_PATH).orEmpty().mapNotNull { copyToCache(it) })
            // Only the first returned path is uploaded; a missing or empty list does nothing.
            VideoPicker.VIDEO_PICKER_REQUEST_CODE ->
                data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH)?.firstOrNull()?.let { addVideo(File(it)) }
        }
    }

    /** Copies the content behind uri into a new file in the cache folder; null if it cannot be read. */
    private fun copyToCache(uri: Uri): File? = runCatching {
        // The extension comes from the MIME type, else from the Uri text; with neither, the suffix
        // is null and createTempFile falls back to ".tmp". A null stream makes the !! throw, and
        // runCatching turns that, like any other failure, into null.
        val resolver = activity!!.contentResolver
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
            ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString()).takeIf { it.isNotEmpty() }
        val file = File.createTempFile("picked", extension?.let { ".$it" }, activity!!.cacheDir)
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    }.getOrNull()

    /**
     * Starts the upload chain for a batch. An empty batch or no network does nothing and shows no
     * dialog. The dialog shown here stays up through the whole chain until reloadMedia or a
     * failure callback dismisses it.
     */
    private fun addImages(files: List<File>) {
        if (files.isEmpty() || !AppUtils.checkNetworkConnected(activity!!, true)) return
        showProgressDialog(activity!!)
        addImage(files, 0)
    }

    /**
     * Uploads files[index], posts its key, and moves on to index + 1 only in that post's success
     * callback, so photos are added one at a time in order. With three files, indexes 0, 1 and 2
     * each upload and post, then index 3 equals the size and reloadMedia runs. A failed upload or
     * post ends the chain: earlier photos stay added, later ones are not sent.
     */
    private fun addImage(files: List<File>, index: Int) {
        if (index == files.size) {
            reloadMedia()
            return
        }
        uploadToUserFolder(files[index]) { key ->
            ApiClient().createService(UserApi::class.java).addImages(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                "Bearer " + preferences.getString("AUTHORIZATION", ""),
                key, language
            ).enqueue(mediaAddedCallback { addImage(files, index + 1) })
        }
    }

    /**
     * Uploads the video, then makes a MINI_KIND thumbnail from the local file. If none can be
     * made, the video key is posted with a null thumbnail. Otherwise the thumbnail is saved to the
     * cache as a PNG named after the video, uploaded, and its key posted with the video key. A
     * failed thumbnail upload ends the flow, so the video is then not posted.
     */
    private fun addVideo(file: File) {
        if (!AppUtils.checkNetworkConnected(activity!!, true)) return
        showProgressDialog(activity!!)
        uploadToUserFolder(file) { videoKey ->
            val sendVideo = { thumbnailKey: String? ->
                ApiClient().createService(UserApi::class.java).addVideo(
                    RequestSigner.instance.getNonce(),
                    RequestSigner.instance.getTimestamp(),
                    RequestSigner.instance.getSignature(),
                    "Bearer " + preferences.getString("AUTHORIZATION", ""),
                    language, videoKey, thumbnailKey
                ).enqueue(mediaAddedCallback { reloadMedia() })
            }
            val thumbnail = ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
            if (thumbnail == null) {
                sendVideo(null)
            } else {
                uploadToUserFolder(AppUtils.saveBitmapToCache(activity!!, thumbnail, file.nameWithoutExtension + ".png")) { sendVideo(it) }
            }
        }
    }

    /** Uploads file to the signed-in user's S3 folder; onUploaded gets its key there. */
    private fun uploadToUserFolder(file: File, onUploaded: (String) -> Unit) {
        // Progress updates are ignored. Success passes the uploaded key on; failure dismisses the
        // dialog and shows an error, which ends any chain waiting for that key. The folder comes
        // from the USER_ID stored in preferences, 0 when absent.
        AppUtils.uploadFileToS3(activity!!, file, object : DataSender {
            override fun onUploadProgress(data: Int) {}

            override fun onDataReceived(fileName: String) {
                onUploaded(fileName)
            }

            override fun onUploadFailed(mData: String) {
                dismissProgressDialog()
                SnackbarHelper.showErrorSnackbar(
                    requireView().findViewById<CoordinatorLayout>(R.id.llUserProfRoot),
                    getString(R.string.something_went_wrong), 2000
                )
            }
        }, S3PathBuilder().getUserPath(preferences.getLong("USER_ID", 0L)))
    }

    /** Code 200 goes on with onAdded; any other answer shows the server's message, as deleting does. */
    private fun mediaAddedCallback(onAdded: () -> Unit) = object : Callback<SuccessResponse> {
        override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
            dismissProgressDialog()
            SnackbarHelper.showErrorSnackbar(
                requireView().findViewById<CoordinatorLayout>(R.id.llUserProfRoot),
                getString(R.string.something_went_wrong), 2000
            )
        }

        override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
            // Success leaves the progress dialog up for onAdded to close. A 2xx reply with a null
            // body also takes the error branch, and its message then falls back to the generic
            // string.
            if (response.isSuccessful && response.body()?.responseCode == HttpURLConnection.HTTP_OK) {
                onAdded()
            } else {
                dismissProgressDialog()
                SnackbarHelper.showPrimarySnackbar(
                    requireView().findViewById<CoordinatorLayout>(R.id.llUserProfRoot),
                    response.body()?.responseMessage ?: getString(R.string.something_went_wrong), 2000
                )
            }
        }
    }

    /** Empties both strips (the loaders only append) and loads the profile again. */
    private fun reloadMedia() {
        // The dialog is closed here because loadProfile shows its own right after.
        dismissProgressDialog()
        requireView().findViewById<LinearLayout>(R.id.llAboutImages).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.llAboutVideo).removeAllViews()
        loadProfile(getProfileUserId())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
