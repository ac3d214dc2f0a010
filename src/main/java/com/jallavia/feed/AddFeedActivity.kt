/*
 * Lets the user compose a feed post from text, an optional cropped image or a video of up to sixty
 * seconds, and an optional place, then publishes it through FeedApi.addFeed. Media is chosen from
 * a bottom sheet once camera and storage permission is granted. The pickers, the cropper and the
 * place search all report back through onActivityResult, which sets feedFile, mediaType and the
 * preview. Posting from the toolbar action or the button runs one path: an image is uploaded with
 * imageUploadListener, while a video is first compressed, then uploaded with the activity as
 * listener, and then its thumbnail is uploaded. Only after the last upload callback does
 * submitFeed send the description, uploadedUrl, location, size, mime type and dimensions; a post
 * without media goes to submitFeed at once. A successful post opens HomeActivity or, inside a
 * group, posts a GroupFeedEvent, and then closes the screen.
 */
package com.jallavia.feed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import app.callbacks.DataSender
import app.ui.dialogs.LoadingDialog

import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.chat.jid.MediaFileUtils
import com.jallavia.events.CommentEvent
import com.jallavia.events.GroupFeedEvent
import com.jallavia.home.HomeActivity
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.miguelbcr.ui.rx_paparazzo2.entities.Options
import com.network.ApiClient
import com.network.api.FeedApi
import com.network.model.SuccessResponse
import com.network.model.UserMasterResponseFields
import com.vincent.videocompressor.VideoCompress
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_add_feed.*
import net.alhazmy13.mediapicker.Image.ImagePicker
import net.alhazmy13.mediapicker.Video.VideoPicker
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.net.HttpURLConnection

/**
 * Acts as the DataSender for the video and thumbnail uploads and as the click listener for the
 * location, media and both post controls; image uploads report to the separate imageUploadListener
 * instead.
 */
class AddFeedActivity : BaseActivity(), DataSender, View.OnClickListener {
    private lateinit var mRunTimePermission: RunTimePermission
    /**
     * Media to post: the cropped image, the picked video or, after compression, the compressed
     * video; null means a text-only post, which validateInput and submitFeed both check.
     */
    private var feedFile: File? = null
    /**
     * Crop settings built in setupViews and passed to UCrop by cropImage, so a crop can only start
     * after setupViews has run.
     */
    private var imageConfig: Options? = null
    private var mediaType: Int = 1 //1 for image 2 for video
    private var mimeType: String = ""
    /**
     * Remote name returned by the last media upload callback and sent as the post's media
     * reference; it stays empty for a text-only post.
     */
    private var uploadedUrl: String = ""
    /**
     * Group taken from the G_ID extra; 0 means a personal feed post and selects the HomeActivity
     * route after posting.
     */
    private var groupId: Long = 0
    private var videoPath: String = ""
    /**
     * Coordinates of the chosen place; if no place is picked, 0.0, 0.0 is sent with the post.
     */
    private var location: LatLng = LatLng(0.00, 0.00)
    /**
     * Set by checkVideoDuration: true after a too-long video is rejected, false after a video is
     * accepted; the video preview is shown only when it is false.
     */
    private var mediaLoaded: Boolean = false
    private lateinit var imageUploadListener: DataSender

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_feed)

        setToolbarTitle(getString(R.string.add_new_post), true, true)
        tvRightNav.text = getString(R.string.post)

        setupViews()
    }

    override fun onDataReceived(mData: String) {
    }

    private fun setupViews() {
        // Created here because it is lateinit and both onClick and onRequestPermissionsResult use
        // it.
        mRunTimePermission = RunTimePermission(this)

        // The crop screen uses the app's primary colours and a fixed 16:9 ratio.
        imageConfig = Options()
        imageConfig?.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        imageConfig?.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        imageConfig?.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        imageConfig?.setAspectRatio(16f, 9f)
        // The loading dialog opens before the profile is read and closes once the header is
        // filled, all within this call.
        val willBeDismissed = LoadingDialog(this)
        willBeDismissed.setMessage("")
        willBeDismissed.show()

        llAddPhotoVideo.setOnClickListener(this)
        llAddLocation.setOnClickListener(this)
        btnPost.setOnClickListener(this)
        tvRightNav.setOnClickListener(this)

        // The signed-in user's profile is stored as JSON under USER_PREF and parsed with Gson to
        // fill the header's picture and name.
        val jsonUser = prefs.getString("USER_PREF", "")
        val vpu = Gson().fromJson(jsonUser, UserMasterResponseFields::class.java)

        ImageLoader.with(this).load(vpu.vProfilePic).into(imgUserProfile)
        textUserName.text = vpu.vName
        willBeDismissed.dismiss()

        // Without a G_ID extra, groupId stays 0 and the post is treated as a personal feed post.
        if (intent.hasExtra("G_ID")) {
            groupId = intent.getLongExtra("G_ID", 0)
        }

        // Clearing the file and the upload result makes the next post text-only unless new media
        // is picked.
        imgRemoveMedia.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                feedFile = null
                mimeType = ""
                uploadedUrl = ""
                flMediaLayout.visibility = View.GONE
            }
        })

        imgPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@AddFeedActivity, VideoViewActivity::class.java)
                intent.putExtra("VIDEO_URL", videoPath)
                startActivity(intent)
            }
        })

        // Image uploads report here: progress drives the donut indicator, and a failure only
        // closes the dialog. Success stores the returned name and submits the post at once,
        // without the thumbnail step that videos need.
        imageUploadListener = object : DataSender {
            override fun onUploadFailed(mData: String) {
                dismissProgressDialog()
            }

            override fun onDataReceived(mData: String) {
            }

            override fun onMessageSent(mData: String, filePath: String, type: Int) {
                super.onMessageSent(mData, filePath, type)
                uploadedUrl = mData
                donut_feed_image.visibility = View.GONE
                dismissProgressDialog()
                submitFeed()
            }

            override fun onUploadProgress(percent: Int) {
                donut_feed_image.visibility = View.VISIBLE
                donut_feed_image.progress = percent
            }
        }
    }

    /**
     * Offers camera or gallery MP4 video; the result comes back to onActivityResult under
     * VIDEO_PICKER_REQUEST_CODE.
     */
    fun openVideoPicker() {
        VideoPicker.Builder(this)
            .mode(VideoPicker.Mode.CAMERA_AND_GALLERY)
            .directory(VideoPicker.Directory.DEFAULT)
            .extension(VideoPicker.Extension.MP4)
            .enableDebuggingMode(false)
            .build()
    }

    /**
     * Offers camera or gallery JPG or PNG; the result comes back under IMAGE_PICKER_REQUEST_CODE
     * and is then cropped.
     */
    fun openImagePicker() {
        ImagePicker.Builder(this)
            .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
            .directory(ImagePicker.Directory.DEFAULT)
            .extension(ImagePicker.Extension.JPG)
            .extension(ImagePicker.Extension.PNG)
            .enableDebuggingMode(false)
            .build()
    }

    /**
     * Source and destination are the same Uri, so the cropped image overwrites the picked file,
     * and the result arrives under UCrop.REQUEST_CROP.
     */
    fun cropImage(mUri: Uri) {
        UCrop.of(mUri, mUri)
            .withOptions(imageConfig!!)
            .start(this)
    }

    /**
     * Each choice in the sheet opens its picker and then closes the sheet.
     */
    fun showMediaPicker() {
        val dialog = BottomSheetDialog(this)
        val sheetView: View =
            layoutInflater.inflate(R.layout.choose_image_video_bsdialog, null)
        sheetView.findViewById<LinearLayout>(R.id.llChooseImage).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                openImagePicker()
                dialog.dismiss()
            }
        })
        sheetView.findViewById<LinearLayout>(R.id.llChooseVideo).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                openVideoPicker()
                dialog.dismiss()
            }
        })
        dialog.setContentView(sheetView)
        dialog.show()
    }

    /**
     * A post is refused only when it has neither media nor text. Because the description is
     * trimmed, "   " with no file fails and shows a two-second error, while an empty description
     * with a file passes.
     */
    private fun validateInput(): Boolean {
        val description = editPostDescription.text.toString()

        if (description.trim().isEmpty() && feedFile == null) {
            SnackbarHelper.showErrorSnackbar(
                llAFeedRoot,
                getString(R.string.please_enter_post_description),
                2000
            )
            return false
        }
        return true
    }

    fun setMediaLoaded(x: Boolean) {
        mediaLoaded = x
    }

    /**
     * Read by checkVideoDuration after it sets the flag, to decide whether to show the video
     * preview.
     */
    fun isMediaLoaded(): Boolean {
        return mediaLoaded
    }

    /**
     * Receives progress for the uploads that use the activity as listener, which are the
     * compressed video and its thumbnail.
     */
    override fun onUploadProgress(percent: Int) {
        donut_feed_image.visibility = View.VISIBLE
        donut_feed_image.progress = percent
        LogUtils.logError("Zed", percent.toString())
    }

    /**
     * Second stage of the video chain. The video upload is started with type 0 and the thumbnail
     * upload with type 1. A type of 0 keeps the returned name as uploadedUrl and starts the
     * thumbnail upload; any other type hides the progress UI and submits the post.
     */
    override fun onMessageSent(msg: String, url: String, type: Int) {
        //if type is 0 then upload the image of the video
        if (type == 0) {
            uploadedUrl = msg
            // The thumbnail takes the upload name up to its first dot, so clip.mp4 gives clip.png
            // in the cache.
            val videoName = msg.substring(0, msg.indexOf("."))
            // The frame is read from feedFile, which at this point is the compressed video set in
            // the compressor's onSuccess.
            val thumbBitmap: Bitmap = ThumbnailUtils.createVideoThumbnail(
                feedFile?.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND
            )
            val thumbPath = AppUtils.saveBitmapToCache(this, thumbBitmap, "$videoName.png")
            val s3Path = S3PathBuilder()
            val thumbUploadPath: String = s3Path.getFeedThumbPath(
                prefs.getLong("USER_ID", 0).toString()
            )
            // The activity is again the listener, so the end of the thumbnail upload comes back
            // into this method.
            AppUtils.uploadFileToS3(this, thumbPath, this, thumbUploadPath, 1, videoName)

        } else {
            donut_feed_image.visibility = View.GONE
            dismissProgressDialog()
            LogUtils.logError("Zed", msg)
            submitFeed()
        }
    }

    /**
     * Logs the message and closes the dialog; the post is not sent and the user stays on the
     * screen to try again.
     */
    override fun onUploadFailed(mData: String) {
        LogUtils.logError("Zed", mData)
        dismissProgressDialog()
    }

    /**
     * Sends the post after any upload is done, using feedFile, uploadedUrl, location, mediaType
     * and groupId as the earlier steps left them.
     */
    private fun submitFeed() {
        var vMediaWidth = 0f
        var vMediaHeight = 0f
        var length = 0L
        // Size and dimensions stay 0 for a text-only post. Otherwise length is the file size and
        // the first two entries of getImageSize become width and height.
        if (feedFile != null) {
            //in bytes
            length = feedFile!!.length()
            val s3Path = S3PathBuilder()
            val arrayList = s3Path.getImageSize(feedFile!!)
            vMediaWidth = arrayList[0]!!.toFloat()
            vMediaHeight = arrayList[1]!!.toFloat()
        }

        // If the label still shows the add_location prompt, compared ignoring case, no place was
        // picked and an empty address is sent.
        val address = if (textAddLocation.text.toString().equals(
                getString(R.string.add_location),
                true
            )
        ) "" else textAddLocation.text.toString()
        // With no connection the method returns before the progress dialog opens, so there is
        // nothing to dismiss.
        if (!AppUtils.checkNetworkConnected(this, true)) return
        showProgressDialog(this)
        val service = ApiClient().createService(FeedApi::class.java)

        // The prefix follows mediaType and the subtype is the extension of feedFile's path, so
        // photo.png gives image/png and clip.mp4 with mediaType 2 gives video/mp4.
        if (mediaType == 1)
            mimeType = "image/${MimeTypeMap.getFileExtensionFromUrl(feedFile.toString())}"
        else mimeType = "video/${MimeTypeMap.getFileExtensionFromUrl(feedFile.toString())}"

        // Each request carries a fresh nonce, timestamp and signature from RequestSigner plus the
        // stored bearer token; the description and address are escaped first.
        service.addFeed(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", "")!!,
            AppUtils.escapeText(editPostDescription.text.toString().trim()),
            mediaType, uploadedUrl, AppUtils.escapeText(address),
            location.latitude, location.longitude, length, mimeType, vMediaWidth,
            vMediaHeight, groupId, getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            // A transport failure closes the dialog and shows a generic error, and the screen
            // stays open with its content.
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
                SnackbarHelper.showErrorSnackbar(llAFeedRoot, getString(R.string.api_error_msg), 2000)
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                // The dialog closes for every response; a response outside the 2xx range does
                // nothing more.
                dismissProgressDialog()
                if (response.isSuccessful) {
                    // Only an X-Authenticated header of exactly "false" logs the user out; a
                    // missing header does not match, so the body is processed.
                    if (response.headers().get("X-Authenticated").equals("false", false)) {
                        AppUtils.logout(this@AddFeedActivity)
                        return
                    }
                    val body = response.body()
                    // The body carries its own result code: anything other than 200 shows the
                    // server's message and keeps the screen open.
                    if (body!!.responseCode == HttpURLConnection.HTTP_OK) {
                        SnackbarHelper.showPrimarySnackbar(
                            llAFeedRoot,
                            body.responseMessage!!,
                            2000
                        )
                        // A personal post returns to HomeActivity with the AddFeed markers; a
                        // group post notifies the group screen through the EventBus.
                        if (groupId == 0L) {
                            val intent = Intent(this@AddFeedActivity, HomeActivity::class.java)
                            intent.putExtra("FROM", "AddFeed")
                            intent.putExtra("IS_GROUP_FEED", true)
                            startActivity(intent)
                            finish()
                        } else {
                            EventBus.getDefault().post(GroupFeedEvent(true))
                        }
                        finish()
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            llAFeedRoot,
                            body.responseMessage!!,
                            2000
                        )
                    }
                }
            }
        })
    }

    /**
     * Reads the video's length with a MediaPlayer off the main thread, then applies a 60,000 ms
     * limit on the main thread.
     */
    private fun checkVideoDuration(file: File, uri: Uri) {
        val durationTask = object : AsyncTask<Void, Void, String>() {
            override fun doInBackground(vararg params: Void?): String {
                val mp: MediaPlayer = MediaPlayer.create(this@AddFeedActivity, uri)
                val duration: Int = mp.duration
                mp.release()
                return duration.toString()
            }

            override fun onPostExecute(duration: String?) {
                super.onPostExecute(duration)
                // Example: 75000 ms exceeds the limit, so the file and upload state are cleared
                // and the media frame is hidden; 45000 ms keeps the video and shows its thumbnail
                // in imgPreview.
                if (duration!!.toLong() > 60000) {
                    SnackbarHelper.showErrorSnackbar(
                        llAFeedRoot,
                        getString(R.string.the_video_size_limit),
                        2000
                    )
                    feedFile = null
                    mimeType = ""
                    uploadedUrl = ""
                    flMediaLayout.visibility = View.GONE
                    mediaLoaded = true
                } else {
                    mediaLoaded = false
                    flMediaLayout.visibility = View.VISIBLE
                }
                dismissProgressDialog()
                if (!isMediaLoaded()) {
                    flMediaLayout.visibility = View.VISIBLE
                    imgPostImage.visibility = View.GONE
                    ImageLoader.with(this@AddFeedActivity).load(feedFile).thumbnail(0.1f)
                        .into(imgPreview)
                }
            }

            // The progress dialog covers the background read and is closed in onPostExecute for
            // both outcomes.
            override fun onPreExecute() {
                showProgressDialog(this@AddFeedActivity)
                super.onPreExecute()
            }
        }
        durationTask.execute()
    }

    /**
     * Request code 1 is the place search started in onClick; a cancelled search leaves the address
     * and location unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val place: Place = Autocomplete.getPlaceFromIntent(data!!)
                textAddLocation.text = place.address.toString()
                location = place.latLng!!
            }
        } else if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picked image is not shown yet: it goes to the cropper first, and only the crop
            // result sets up the preview.
            feedFile = data!!.extras!!["EXTRA_IMAGE_FILE"] as File
            val fileUri = Uri.fromFile(feedFile)
            cropImage(fileUri)
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri: Uri? = UCrop.getOutput(data!!)
            // The crop output replaces feedFile, and mediaType 1 routes posting to the image
            // upload.
            feedFile = File(resultUri!!.path)
            flMediaLayout.visibility = View.VISIBLE
            imgPostImage.visibility = View.VISIBLE
            rlPreview.visibility = View.GONE
            ImageLoader.with(this).load(feedFile).into(imgPostImage)
            mediaType = 1
        } else if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            feedFile = null
            // mediaType becomes 2 before the background duration check ends. A rejected video
            // clears feedFile, so a later post goes out as text only.
            feedFile = data!!.extras!!["EXTRA_VIDEO_FILE"] as File
            val videoPaths = data.getSerializableExtra("EXTRA_VIDEO_PATH") as List<String>
            videoPath = ""
            videoPath = videoPaths[0]
            flMediaLayout.visibility = View.VISIBLE
            imgPostImage.visibility = View.GONE
            rlPreview.visibility = View.VISIBLE
            val uri = Uri.parse(videoPath)
            checkVideoDuration(feedFile!!, uri)
            mediaType = 2
        }
    }

    /**
     * Posts CommentEvent(0) before the normal back handling closes the screen.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(CommentEvent(0))
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v) {
            llAddLocation -> {
                // The chosen place comes back to onActivityResult under request code 1, where its
                // address and coordinates are stored.
                Places.createClient(this)
                // Set the fields to specify which types of place data to return.
                val fields =
                    listOf(
                        Place.Field.ID,
                        Place.Field.NAME,
                        Place.Field.LAT_LNG,
                        Place.Field.ADDRESS,
                        Place.Field.ADDRESS_COMPONENTS
                    )
                // Start the autocomplete intent.
                val intent = Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields
                ).build(this)
                startActivityForResult(intent, 1)
            }
            llAddPhotoVideo -> {
                // Camera and storage access are requested before the media sheet opens; a denial
                // leaves the screen unchanged.
                mRunTimePermission
                    .requestPermissions(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        object : RunTimePermission.PermissionCallback {
                            override fun onPermissionGranted() {
                                showMediaPicker()
                            }

                            override fun onPermissionDenied() {

                            }
                        }
                    )
            }
            // The toolbar action and btnPost run the same posting steps.
            tvRightNav -> {
                if (validateInput()) {
                    // With media, the progress dialog stays open until the upload chain ends in
                    // submitFeed, an upload failure or a compression failure.
                    if (feedFile != null) {
                        showProgressDialog(this)
                        when (mediaType) {
                            1 -> {
                                // The picked file goes through resolveFile, then is uploaded to
                                // the user's feed path. imageUploadListener's onMessageSent then
                                // submits the post.
                                val s3Path = S3PathBuilder()
                                val file = feedFile!!
                                s3Path.resolveFile(file)
                                feedFile = file

                                val uploadPath = S3PathBuilder().getFeedsPath(prefs.getLong("USER_ID", 0))
                                AppUtils.uploadFileToS3(
                                    this,
                                    file,
                                    imageUploadListener,
                                    uploadPath,
                                    1
                                )
                            }
                            2 -> {
                                // The compressed copy is named android_ plus the current time in
                                // milliseconds and is written to the MediaFileUtils external
                                // directory.
                                val compressFile = File(MediaFileUtils.getExternalDir(), "android_" + System.currentTimeMillis() + ".mp4")
                                //compressing video
                                VideoCompress.compressVideoMedium(
                                    feedFile!!.absolutePath,
                                    compressFile.absolutePath,
                                    object : VideoCompress.CompressListener {
                                        override fun onProgress(percent: Float) {
                                            LogUtils.logError("Compression Process", percent.toString())
                                        }

                                        // A compression failure only closes the dialog; nothing is
                                        // uploaded or posted.
                                        override fun onFail() {
                                            dismissProgressDialog()
                                        }

                                        override fun onSuccess() {
                                            // feedFile switches to the compressed copy, so the
                                            // thumbnail and the size sent by submitFeed come from
                                            // it. The upload uses type 0 with the activity as
                                            // listener and continues in onMessageSent.
                                            feedFile = compressFile
                                            AppUtils.uploadFileToS3(this@AddFeedActivity, compressFile, this@AddFeedActivity, S3PathBuilder().getFeedsPath(prefs.getLong("USER_ID", 0)), 0)
                                        }

                                        override fun onStart() {}
                                    })
                            }
                        }

                    } else {
                        submitFeed()
                    }
                }
            }
            // Same steps as the toolbar action: media goes through its upload chain first, and a
            // text-only post is submitted at once.
            btnPost -> {
                if (validateInput()) {
                    if (feedFile != null) {
                        showProgressDialog(this)
                        when (mediaType) {
                            1 -> {
                                val s3Path = S3PathBuilder()
                                val file = feedFile!!
                                s3Path.resolveFile(file)
                                feedFile = file

                                val uploadPath = S3PathBuilder().getFeedsPath(prefs.getLong("USER_ID", 0))
                                AppUtils.uploadFileToS3(
                                    this,
                                    file,
                                    imageUploadListener,
                                    uploadPath,
                                    1
                                )
                            }
                            2 -> {
                                val compressFile = File(MediaFileUtils.getExternalDir(), "android_" + System.currentTimeMillis() + ".mp4")
                                //compressing video
                                VideoCompress.compressVideoMedium(
                                    feedFile!!.absolutePath,
                                    compressFile.absolutePath,
                                    object : VideoCompress.CompressListener {
                                        override fun onProgress(percent: Float) {
                                            LogUtils.logError("Compression Process", percent.toString())
                                        }

                                        override fun onFail() {
                                            dismissProgressDialog()
                                        }

                                        override fun onSuccess() {
                                            // As in the toolbar path, the compressed copy replaces
                                            // feedFile before its upload starts.
                                            feedFile = compressFile
                                            AppUtils.uploadFileToS3(this@AddFeedActivity, compressFile, this@AddFeedActivity, S3PathBuilder().getFeedsPath(prefs.getLong("USER_ID", 0)), 0)
                                        }

                                        override fun onStart() {}
                                    })
                            }
                        }

                    } else {
                        submitFeed()
                    }
                }
            }
        }
    }

    /**
     * Passes the results to RunTimePermission, so the callback given in onClick receives its
     * granted or denied call.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        mRunTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
