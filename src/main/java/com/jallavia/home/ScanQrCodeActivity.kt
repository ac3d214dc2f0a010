/*
 * Scans QR codes through a barcode reader fragment, opens a user profile for a code whose raw text
 * parses as a Long user id, and then closes itself. onCreate sets the layout before
 * checkDialogPreference runs, because that method looks up the fragment by id and registers this
 * activity as its scan listener. A help dialog appears only while the stored "isShowQrcodeDialog"
 * flag is unset. resultHandled stops a second profile from opening while scans keep arriving.
 */
package com.jallavia.home

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import com.barcode.BarcodeReader
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.booleanOrDefault
import com.google.android.gms.vision.barcode.Barcode
import kotlinx.android.synthetic.main.dialog_scan_qrcode.*

class ScanQrCodeActivity : BaseActivity(), BarcodeReader.ScanListener {

    // This is set before the UI-thread hop, so any scans that arrive before the payload is checked
    // are dropped.
    private var resultHandled = false;

    private lateinit var barcodeReader: BarcodeReader


    private fun checkDialogPreference() {
        barcodeReader = supportFragmentManager.findFragmentById(R.id.barcode_scanner) as BarcodeReader
        barcodeReader.setScanListener(this)

        val prefs = getPreferences()
        val isShowQrDialog = prefs.getBoolean("isShowQrcodeDialog",false)
        if (!isShowQrDialog.booleanOrDefault()) {
            showQrDialog()
            // The flag is written right after the dialog is shown, so the dialog does not appear
            // again even if the user leaves without pressing OK.
            PrefsHelper.putValue(getPreferences(), "isShowQrcodeDialog", true)
        }
    }

    private fun showQrDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_scan_qrcode)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val btnOkDialog = dialog.btnOkDialog
        btnOkDialog.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onScanCancelled() {}

    override fun onMultipleScanned(barcodes: MutableList<Barcode>?) {
    }

    override fun onScanned(barcode: Barcode?) {
        if (barcode != null) {
            if (!resultHandled) {
                resultHandled = true
                // Parsing, starting the profile activity and finishing are all posted to the UI
                // thread.
                runOnUiThread {
                    // For example, a raw value of "12345" gives 12345L, while "abc" or a number
                    // beyond the Long range gives null.
                    val userId = barcode.rawValue?.toLongOrNull()
                    if (userId == null) {
                        resultHandled = false
                        return@runOnUiThread
                    }
                    var intent = Intent(this, UserProfileActivityNwq::class.java)
                    // The QR payload must be a decimal user id. Any other text is ignored and
                    // scanning continues.
                    intent.putExtra("USER_ID", userId)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)
        setToolbarTitle(getString(R.string.title_scan_qr_code), true, true)
        checkDialogPreference()
    }
}
