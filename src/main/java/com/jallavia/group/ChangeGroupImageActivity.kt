/*
 * Lets the user pick a group image, crop it and upload it, then returns both the local file and
 * the uploaded URL to the calling activity. Tapping llChangeGroupImage opens the picker. Its
 * result is cropped with UCrop, and the crop output becomes feedFile and the preview. Done uploads
 * feedFile when there is one and otherwise just finishes. The upload reports back through the
 * DataSender callbacks, and feedFile is the state these steps share.
 */
package com.jallavia.group

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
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
import com.miguelbcr.ui.rx_paparazzo2.entities.Options
import com.yalantis.ucrop.UCrop
import net.alhazmy13.mediapicker.Image.ImagePicker
import java.io.File

/**
 * Upload callbacks arrive through DataSender. onDataReceived returns the result and onUploadFailed
 * only closes the progress dialog.
 */
class ChangeGroupImageActivity : BaseActivity(), DataSender {
    /**
     * This is built in setupViews, and startCrop needs it to be non-null.
     */
    private var cropOptions: Options? = null
    /**
     * This stays null until the picker returns. While it is null, Done finishes without setting a
     * result.
     */
    private var feedFile: File? = null
    private var imageUrl = ""
    /**
     * This is assigned in setupViews, so onCreate must run before onRequestPermissionsResult can
     * use it.
     */
    private lateinit var runTimePermission: RunTimePermission

    private fun setupViews() {
        // The current image is shown only when the G_IMAGE extra is present.
        if (getIntent().hasExtra("G_IMAGE")) {
            ImageLoader.with(this).load(getIntent().getStringExtra("G_IMAGE"))
                .into(findViewById<AppCompatImageView>(ViewIds.imgGroup))
        }
        this.runTimePermission = RunTimePermission(this)
        this.cropOptions = Options()
        this.cropOptions!!.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        this.cropOptions?.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        this.cropOptions?.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        findViewById<AppCompatButton>(ViewIds.btnDone)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // When a file exists, Done shows progress, starts the upload and returns
                    // without finishing. The activity finishes later, in onDataReceived.
                    if (this@ChangeGroupImageActivity.feedFile != null) {
                        this@ChangeGroupImageActivity.showProgressDialog(
                            this@ChangeGroupImageActivity
                        )
                        val file = this@ChangeGroupImageActivity.feedFile!!
                        S3PathBuilder().resolveFile(file)
                        val preferences = getPreferences()
                        // The user id is read from preferences, with 0 when USER_ID is missing.
                        AppUtils.uploadFileWithPath(
                            this@ChangeGroupImageActivity,
                            file,
                            this@ChangeGroupImageActivity,
                            false,
                            false,
                            true,
                            preferences.getLong("USER_ID", 0)
                        )
                        return
                    }
                    // With no picked file the activity closes without setting a result.
                    this@ChangeGroupImageActivity.finish()
                }
            })
        findViewById<LinearLayout>(ViewIds.llChangeGroupImage)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    this@ChangeGroupImageActivity.showImagePicker()
                }
            })
    }

    private fun startCrop(uri: Uri) {
        // Source and destination are the same URI, so the cropped image is written over the picked
        // file.
        UCrop.of(uri, uri).withOptions(this.cropOptions!!).start(this)
    }

    private fun showImagePicker() {
        // The picker saves PNG files and returns through onActivityResult with
        // IMAGE_PICKER_REQUEST_CODE.
        val mediaPicker = ImagePicker.Builder(this)
        mediaPicker.mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
        mediaPicker.directory(ImagePicker.Directory.DEFAULT)
        mediaPicker.extension(ImagePicker.Extension.PNG)
        mediaPicker.enableDebuggingMode(false)
        mediaPicker.build()
    }

    /**
     * The returned string is stored as the image URL. The result is then set and the activity
     * closes.
     */
    override fun onDataReceived(mData: String) {
        dismissProgressDialog()
        val intent = Intent()
        this.imageUrl = mData
        intent.putExtra("G_IMAGEFILE", this.feedFile)
        intent.putExtra("G_IMAGE", this.imageUrl)
        // The caller gets both the local file and the uploaded URL.
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * A failed upload only logs the message and closes the progress dialog. The activity stays
     * open and keeps feedFile, so Done can be tapped again.
     */
    override fun onUploadFailed(mData: String) {
        LogUtils.logError("VIR", mData)
        dismissProgressDialog()
    }

    override fun onUploadProgress(i: Int) {
        LogUtils.logError("VIR", i.toString())
    }

    /**
     * This defers to DataSender's default implementation.
     */
    override fun onMessageSent(mData: String, filePath: String, i: Int) {
        super<DataSender>.onMessageSent(mData, filePath, i)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a picker result, the file used is the first path in EXTRA_IMAGE_PATH. The
        // existence check only logs, and cropping starts either way.
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            this.feedFile = data!!.getExtras()?.get("EXTRA_IMAGE_FILE") as File
            this.feedFile = File((data.getSerializableExtra("EXTRA_IMAGE_PATH") as List<String>).get(0))
            if (this.feedFile!!.exists()) {
                LogUtils.logError("VIRR", "TRUE")
            } else {
                LogUtils.logError("VIRR", "FALSE")
            }
            startCrop(Uri.fromFile(this.feedFile))
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The crop output path replaces feedFile and is shown as the preview.
            this.feedFile = File(UCrop.getOutput(data!!)!!.path)
            ImageLoader.with(this).load(this.feedFile).into(findViewById<AppCompatImageView>(ViewIds.imgGroup))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_group_image)
        // setupViews looks up views, so it has to run after setContentView.
        setupViews()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Permission results are passed to RunTimePermission.
        this.runTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
