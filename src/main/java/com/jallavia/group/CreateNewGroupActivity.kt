/*
 * Collects a new group's name, description, open or closed choice and an optional picture, then
 * opens AddMemberActivity with them. Tapping the add-image area asks for camera and storage
 * permissions, opens ImagePicker, and crops the picked file in place with UCrop; the cropped file
 * is shown and kept in mediaFile. On Next, a non-empty name and a network connection are required.
 * With a picture, the file is uploaded first and onDataReceived opens the next screen with the
 * returned file name; without one, the next screen opens at once. A successful picker result is
 * saved across recreation and replayed once to restart cropping.
 */
package com.jallavia.group

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import app.ids.ViewIds
import app.callbacks.DataSender
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.miguelbcr.ui.rx_paparazzo2.entities.Options
import com.yalantis.ucrop.UCrop
import net.alhazmy13.mediapicker.Image.ImagePicker
import org.apache.commons.lang3.StringEscapeUtils
import java.io.File

class CreateNewGroupActivity : BaseActivity(), View.OnClickListener, DataSender {
    private lateinit var runTimePermission: RunTimePermission
    private var pickerOptions: Options? = null
    private var mediaFile: File? = null
    private var cameraData: Intent? = null
    /**
     * onCreate and onRestoreInstanceState both read the same saved result, so this flag makes the
     * second replay a no-op for the instance.
     */
    private var cameraDataRestored = false
    /**
     * Filled from the upload callback and forwarded as FILE_NAME.
     */
    private var fileName = ""

    private fun setupViews() {
        // Publishes this instance through the companion; onDestroy clears it only while it still
        // points here.
        activity = this
        runTimePermission = RunTimePermission(this)
        // startCrop dereferences pickerOptions with !!, so it must be set before any picker result
        // is handled, including a replay from onCreate.
        pickerOptions = Options()
        pickerOptions?.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        pickerOptions?.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        pickerOptions?.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))

        val llAddImage: LinearLayout = findViewById(ViewIds.llAddGroupImage)
        llAddImage.setOnClickListener(this)

        val btnNext: AppCompatButton = findViewById(ViewIds.btnNext)
        btnNext.setOnClickListener(this)
    }

    private fun validateGroupName(): Boolean {
        var isValid = false
        val editGroupName: AppCompatEditText = findViewById(ViewIds.editGroupName)

        // The text is not trimmed, so a name of only spaces passes.
        if (TextUtils.isEmpty(editGroupName.text.toString())) {
            SnackbarHelper.showErrorSnackbar(
                findViewById<LinearLayout>(ViewIds.llCGRoot),
                getString(R.string.group_name_can_not_be_blank),
                2000
            )
        } else isValid = true

        return isValid
    }

    private fun startCrop(uri: Uri) {
        // The same URI is source and destination, so the crop overwrites the picked file.
        UCrop.of(uri, uri).withOptions(pickerOptions!!).start(this)
    }

    private fun openMediaPicker() {
        // The result is handled in onActivityResult under ImagePicker.IMAGE_PICKER_REQUEST_CODE.
        ImagePicker.Builder(this)
            .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
            .directory(ImagePicker.Directory.DEFAULT)
            .extension(ImagePicker.Extension.PNG)
            .enableDebuggingMode(false)
            .build()
    }

    override fun onUploadFailed(mData: String) {
        LogUtils.logError("VIR", mData)
        // mediaFile is left set, so pressing Next again retries the upload.
        dismissProgressDialog()

    }

    override fun onDataReceived(mData: String) {
        dismissProgressDialog()
        fileName = mData
        val intent = Intent(this, AddMemberActivity::class.java)
        val editGroupName: AppCompatEditText = findViewById(ViewIds.editGroupName)
        // escapeJava backslash-escapes quotes and control characters, e.g. say "hi" becomes say
        // \"hi\" and a line break becomes \n.
        intent.putExtra("G_NAME", StringEscapeUtils.escapeJava(editGroupName.text.toString()))

        val editGroupDesc: AppCompatEditText = findViewById(ViewIds.editGroupDesc)
        intent.putExtra("G_DESC", StringEscapeUtils.escapeJava(editGroupDesc.text.toString()))
        val rbOpenGroup: AppCompatRadioButton = findViewById(ViewIds.rbOpenGroup)
        // 1 when the open option is checked, 0 otherwise, the same mapping as the no-picture path
        // in onClick.
        intent.putExtra("G_CATEGORY", if (rbOpenGroup.isChecked) 1 else 0)

        // Only this path adds MEDIA_FILE and FILE_NAME; the no-picture path sends the other three
        // extras.
        intent.putExtra("MEDIA_FILE", mediaFile)
        intent.putExtra("FILE_NAME", fileName)
        startActivity(intent)
    }

    override fun onUploadProgress(percent: Int) {
        LogUtils.logError("VIR", percent.toString())
    }

    override fun onDestroy() {
        // The identity check keeps a late onDestroy of an older instance from clearing a newer
        // instance's reference.
        if (activity === this) activity = null
        super.onDestroy()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_new_group)
        val title = getString(R.string.create_new_group)
        setToolbarTitle(title, isShowAppLogo = true, isShowBackBtn = true)
        setupViews()
        if (savedInstanceState != null) {
            // re-handle the picker result kept across recreation
            cameraData = savedInstanceState.getParcelable("camaraData")
            // Replays the saved picker result as if it had just arrived, restarting the crop step.
            if (!cameraDataRestored && cameraData != null) {
                onActivityResult(ImagePicker.IMAGE_PICKER_REQUEST_CODE, Activity.RESULT_OK, cameraData)
                cameraDataRestored = true
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under "camaraData", the key both restore paths read; null is stored when no picker
        // result is pending.
        outState.putParcelable("camaraData", cameraData)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        cameraData = savedInstanceState.getParcelable("camaraData")
        if (!cameraDataRestored && cameraData != null) {
            onActivityResult(ImagePicker.IMAGE_PICKER_REQUEST_CODE, Activity.RESULT_OK, cameraData)
            cameraDataRestored = true
        }
    }


    /**
     * Only a successful picker result is kept in cameraData; any other result clears it, so the
     * saved state never replays a crop or cancelled result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Clearing on every other result means that once a crop finishes, recreation no longer
        // replays the picker.
        this.cameraData = if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) data else null
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mediaFile = data!!.extras!!["EXTRA_IMAGE_FILE"] as File
            // Only the first path is used; an empty list makes strings[0] throw.
            val strings = data.getSerializableExtra("EXTRA_IMAGE_PATH") as List<String>
            mediaFile = File(strings[0])
            // Existence is only logged; cropping starts either way.
            if (mediaFile!!.exists()) {
                LogUtils.logError("VIRR", "TRUE")
            } else {
                LogUtils.logError("VIRR", "FALSE")
            }
            val uri: Uri = Uri.fromFile(mediaFile)
            startCrop(uri)
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The cropped file replaces the picked one as mediaFile, which onClick later uploads.
            val resultUri: Uri = UCrop.getOutput(data!!)!!
            mediaFile = File(resultUri.path)
            val imgGroup: AppCompatImageView = findViewById(ViewIds.imgGroup)
            ImageLoader.with(this).load(mediaFile).into(imgGroup)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwarded so RunTimePermission can run the callback passed to requestPermissions.
        runTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onClick(view: View?) {
        // Views are matched by comparing with the views found by id.
        if (view == findViewById<LinearLayout>(ViewIds.llAddGroupImage)) {
            runTimePermission.requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                object : RunTimePermission.PermissionCallback {
                    override fun onPermissionGranted() {
                        openMediaPicker()
                    }

                    // A refusal leaves the screen unchanged.
                    override fun onPermissionDenied() {

                    }

                }
            )

        } else if (view == findViewById<AppCompatButton>(ViewIds.btnNext)) {
            // The network check runs only after the name passes validation.
            if (validateGroupName() && AppUtils.checkNetworkConnected(this, true)) {
                if (mediaFile != null) {
                    showProgressDialog(this)
                    S3PathBuilder().resolveFile(mediaFile!!)
                    // Falls back to 0 when USER_ID is missing.
                    val userId: Long = getPreferences().getLong("USER_ID", 0L)
                    // The activity is passed both as context and as the DataSender, so the upload
                    // result arrives in onDataReceived or onUploadFailed.
                    AppUtils.uploadFileWithPath(this, mediaFile!!, this, isBucket = false, isFeed = false, isGroup = true, userId)
                } else {
                    val intent = Intent(this, AddMemberActivity::class.java)
                    val editGroupName: AppCompatEditText = findViewById(ViewIds.editGroupName)
                    intent.putExtra("G_NAME", StringEscapeUtils.escapeJava(editGroupName.text.toString()))

                    val editGroupDesc: AppCompatEditText = findViewById(ViewIds.editGroupDesc)
                    intent.putExtra("G_DESC", StringEscapeUtils.escapeJava(editGroupDesc.text.toString()))
                    val rbOpenGroup: AppCompatRadioButton = findViewById(ViewIds.rbOpenGroup)
                    val serverCategory = if (rbOpenGroup.isChecked) {
                        1
                    } else {
                        0
                    }
                    intent.putExtra("G_CATEGORY", serverCategory)
                    startActivity(intent)
                }
            }
        }
    }

    companion object {
        /**
         * Static, so it holds the instance set in setupViews until that instance is destroyed.
         */
        private var activity: Activity? = null

        /**
         * Returns the last instance that ran setupViews, or null when it has been destroyed.
         */
        fun getActivity(): Activity? {
            return activity
        }

    }
}
