/*
 * Lets the user photograph or pick an ID image, crop it square, upload it to S3 and then register
 * it with the backend. A tap on the camera view asks for CAMERA and WRITE_EXTERNAL_STORAGE and
 * then opens the image picker. onActivityResult sends the picked file to UCrop, and the cropped
 * result sets imageUriString and imageFile. Submit uploads imageFile through
 * AppUtils.uploadFileToS3 with this activity as the DataSender, and onDataReceived posts the
 * string it gets, with the file size and MIME type, to UserApi. A 200 response stores a flag, then
 * either moves on to phone verification or returns a result to the caller.
 */
package com.jallavia.authentication

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ids.ViewIds
import app.callbacks.DataSender
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper.get
import com.jallavia.utils.PrefsHelper.putValue
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.makeramen.roundedimageview.RoundedImageView
import com.miguelbcr.ui.rx_paparazzo2.entities.Options
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.GarageResponseFields
import com.network.model.UserMasterResponse
import com.yalantis.ucrop.UCrop
import java.io.File
import net.alhazmy13.mediapicker.Image.ImagePicker
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives click, permission, activity-result and upload callbacks. The "from_settings", "MOB_NO"
 * and "EDIT" extras choose between the settings flow, the signup flow and the edit flow.
 */
class AccountVerificationActivity : BaseActivity(), View.OnClickListener, DataSender {
    /**
     * Stays empty until a crop succeeds, so the submit button uses it to refuse submission without
     * an image.
     */
    private var imageUriString: String = ""
    /**
     * Set together with imageUriString after cropping. uploadImage and submitProfessionalId read
     * it with !!, so submission depends on the imageUriString check in onClick.
     */
    private var imageFile: File? = null
    /**
     * Built in setupViews and read with !! in startCrop, so setupViews must run before any crop
     * starts.
     */
    private var cropOptions: Options? = null
    /**
     * Assigned in setupViews. onRequestPermissionsResult forwards to it, and it must be set before
     * any permission result arrives.
     */
    private lateinit var permissionHelper: RunTimePermission

    init {
        GarageResponseFields()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_verification)
        setToolbarTitle(getString(R.string.account_verification), false, false)
        setupViews()
    }

    private fun setupViews() {
        // When opened from settings, the buttons read Submit and Cancel and the add-more text is
        // hidden.
        if (intent.getBooleanExtra("from_settings", false)) {
            findViewById<AppCompatButton>(ViewIds.btnOk).text = getString(R.string.lbl_submit)
            findViewById<AppCompatButton>(ViewIds.btnSkip).text = getString(R.string.cancel)
            findViewById<AppCompatTextView>(ViewIds.tvAddMore).visibility = View.GONE
            setToolbarTitle(getString(R.string.account_verification), true, true)
        }
        findViewById<AppCompatButton>(ViewIds.btnOk).setOnClickListener(this)
        findViewById<AppCompatButton>(ViewIds.btnSkip).setOnClickListener(this)
        findViewById<RoundedImageView>(ViewIds.imgCameraEmrg).setOnClickListener(this)
        permissionHelper = RunTimePermission(this)
        cropOptions = Options()
        cropOptions?.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        cropOptions?.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        cropOptions?.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        // A 1:1 aspect ratio makes UCrop produce a square image.
        cropOptions?.setAspectRatio(1.0f, 1.0f)
    }

    override fun onClick(mView: View?) {
        if (mView == findViewById<AppCompatButton>(ViewIds.btnSkip)) {
            // In the signup flow, skipping still goes on to phone verification with MOB_NO, email,
            // tiIsMobile (default 0) and code. finishAffinity clears this task's activity stack,
            // so back cannot return here.
            if (intent.hasExtra("MOB_NO")) {
                startActivity(Intent(this, VerifyPhoneNumberActivity::class.java)
                        .putExtra("MOB_NO", intent.getStringExtra("MOB_NO")).putExtra("email", intent.getStringExtra("email"))
                        .putExtra("tiIsMobile", intent.getIntExtra("tiIsMobile", 0)).putExtra("code", intent.getStringExtra("code")))
                finishAffinity()
            } else
                finish()
        } else if (mView == findViewById<AppCompatButton>(ViewIds.btnOk)) {
            // An empty imageUriString means no crop has finished yet, so a 2000 ms error snackbar
            // is shown and nothing is uploaded.
            if (imageUriString.isEmpty()) {
                SnackbarHelper.showErrorSnackbar(findViewById<LinearLayout>(ViewIds.llAvRoot), getString(R.string.upload_account_id), 2000)
            } else
                uploadImage()
        } else if (mView == findViewById<RoundedImageView>(ViewIds.imgCameraEmrg)) {
            permissionHelper.requestPermissions(arrayOf(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    object : RunTimePermission.PermissionCallback {
                        override fun onPermissionGranted() {
                            openImagePicker()
                        }

                        // A denial does nothing, so the next tap asks for the permissions again.
                        override fun onPermissionDenied() {
                        }

                    })
        }
    }

    private fun uploadImage() {
        showProgressDialog(this)
        try {
            // Any exception from resolving the file or starting the upload, including a null
            // imageFile, lands in the catch below.
            S3PathBuilder().resolveFile(imageFile!!)
            AppUtils.uploadFileToS3(this, imageFile!!,
                    this,
                    S3PathBuilder().getLicencePath(get(prefs, "USER_ID", 0L)!!))
        } catch (e: Exception) {
            // Any exception is routed to onUploadFailed, which dismisses the progress dialog and shows
            // the generic API error.
            if (LogUtils.isLogEnabled())
                e.printStackTrace()
            onUploadFailed(e.toString())
        }
    }

    private fun submitProfessionalId(professionalId: String) {
        // When the network check fails, the method returns before the request is sent.
        if (!AppUtils.checkNetworkConnected(this, true))
            return
        showProgressDialog(this)
        val mService = ApiClient().createService(UserApi::class.java)
        // Nonce, timestamp and signature come from RequestSigner, and the bearer token comes from
        // the AUTHORIZATION preference (empty if missing). The file's length in bytes and a MIME
        // type derived from its path are sent along with the id.
        mService.userAddProfessionalIdPost(RequestSigner.getNonce(),
                RequestSigner.getTimestamp(),
                RequestSigner.getSignature(),
                "Bearer ${get(prefs, "AUTHORIZATION", "")}",
                professionalId, imageFile!!.length(), S3PathBuilder().getImageMimeType(imageFile!!.absolutePath), getLanguage()).enqueue(object : Callback<UserMasterResponse> {
            override fun onFailure(call: Call<UserMasterResponse>?, t: Throwable?) {
                dismissProgressDialog()
                showApiError()
            }

            override fun onResponse(call: Call<UserMasterResponse>?, response: Response<UserMasterResponse>?) {
                dismissProgressDialog()
                // A non-successful HTTP status only dismisses the dialog, with no message.
                if (response!!.isSuccessful) {
                    response.body()!!.apply {
                        // Only a responseCode of exactly 200 counts as success. Any other code
                        // shows the server's responseMessage.
                        if (responseCode != null && responseCode == 200) {
                            // Save the state that account id is uploaded
                            putValue(prefs,
                                    "is_licence_addded",
                                    true
                            )
                            // Signup flow: continue to phone verification with the same extras the
                            // skip button forwards.
                            if (intent.hasExtra("MOB_NO")) {
                                startActivity(Intent(this@AccountVerificationActivity, VerifyPhoneNumberActivity::class.java)
                                        .putExtra("MOB_NO", intent.getStringExtra("MOB_NO")).putExtra("email", intent.getStringExtra("email"))
                                        .putExtra("tiIsMobile", intent.getIntExtra("tiIsMobile", 0)).putExtra("code", intent.getStringExtra("code")))
                                finishAffinity()
                            } else {
                                // Otherwise the caller gets result code 201 when the EDIT extra is
                                // present and RESULT_OK when it is not, which lets an edit screen
                                // tell the two cases apart.
                                with(Intent()) {
                                    if (intent.hasExtra("EDIT"))
                                        setResult(201, this)
                                    else
                                        setResult(Activity.RESULT_OK, this)
                                    finish()
                                }

                            }

                        } else {
                            SnackbarHelper.showErrorSnackbar(findViewById<LinearLayout>(ViewIds.llAvRoot), responseMessage!!, 2000)
                        }
                    }
                }
            }

        })
    }

    /**
     * Upload progress is ignored, and the progress dialog is the only indicator.
     */
    override fun onUploadProgress(percent: Int) {
    }

    /**
     * DataSender callback after the S3 upload. The delivered string is submitted as the
     * professional id.
     */
    override fun onDataReceived(mData: String) {
        submitProfessionalId(mData)
    }

    override fun onMessageSent(mData: String, filePath: String, filetype: Int) {
        super.onMessageSent(mData, filePath, filetype)
    }

    /**
     * Two steps: the picker result (with EXTRA_IMAGE_FILE) goes to the cropper, and the crop
     * result becomes the preview and the upload file. Cancelled results of either step are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val uri = Uri.fromFile((data!!.extras!!.get("EXTRA_IMAGE_FILE") as File))
            startCrop(uri)
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = UCrop.getOutput(data!!)
            ImageLoader.with(this)
                    .load(File(resultUri!!.path))
                    .into(findViewById<RoundedImageView>(ViewIds.imgCameraEmrg))
            imageUriString =
                    Uri.fromFile(File(resultUri.path)).toString()
            imageFile = File(resultUri.path)
        }
    }

    fun startCrop(mUri: Uri) {
        // Source and destination are the same URI, so the cropped image overwrites the picked
        // file.
        UCrop.of(mUri, mUri)
                .withOptions(cropOptions!!)
                .start(this)
    }

    override fun onBackPressed() {
        // Back only works in the settings flow. In signup the user has to choose skip or submit.
        if (intent.getBooleanExtra("from_settings", false))
            super.onBackPressed()
    }

    fun openImagePicker() {
        // Allows camera or gallery and PNG output in the default directory. The result comes back
        // through onActivityResult with IMAGE_PICKER_REQUEST_CODE.
        val builder = ImagePicker.Builder(this)
        builder.mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
        builder.directory(ImagePicker.Directory.DEFAULT)
        builder.extension(ImagePicker.Extension.PNG)
        builder.enableDebuggingMode(false)
        builder.build()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwarded so the helper can call onPermissionGranted or onPermissionDenied for the
        // camera request.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Also called from the catch in uploadImage, so every upload failure dismisses the dialog and
     * shows the generic API error.
     */
    override fun onUploadFailed(mData: String) {
        dismissProgressDialog()
        showApiError()
    }
}
