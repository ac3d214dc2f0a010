/*
 * Runs the sign-up step where the user enters a one-time code sent by email or SMS, then stores
 * the returned account in preferences and opens a chat connection before moving on. The intent
 * extra "tiIsMobile" picks the channel: 0, or a missing extra, means email and any other value
 * means mobile. Resend, edit and verify each read that extra when they run. A successful resend
 * writes the new channel back into it, so later calls follow the switch. Verification fills
 * `userId`, which `connectXmpp` then uses to connect, and only the chat listener's success path
 * leaves the screen.
 */
package com.jallavia.authentication

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.chat.xmpp.StatusListener
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.tutorial.TutorialScreen
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.google.gson.Gson
import com.network.ApiClient
import com.network.api.AuthenticationApi
import com.network.api.UserApi
import com.network.model.SuccessResponse
import com.network.model.UserMasterResponse
import kotlinx.android.synthetic.main.activity_verify_phone_number.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the address and number being verified plus the last parsed code; the network callbacks and
 * dialogs all read and write these fields on the activity itself.
 */
class VerifyPhoneNumberActivity : BaseActivity() {
    /**
     * Set only by the pin-view listener; `verifyOtp` sends whatever value this holds when it runs.
     */
    private var otp: Int = 0
    /**
     * Stays "0" until a successful verification stores the server's user id here for the chat
     * connection and the saved JID.
     */
    private var userId: String = "0"
    /**
     * Both targets are kept whatever the channel, so switching channels needs no new screen data;
     * an edit replaces only the one for the current channel.
     */
    private var email = ""
    private var mobileNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_phone_number)
        setToolbarTitle(getString(R.string.sign_up), false, false)
        initViews()
    }

    /**
     * No call to super, so the back key does nothing and the user cannot back out of verification.
     */
    override fun onBackPressed() {
    }

    private fun initViews() {
        // Only the mobile channel shows a dialling code; the email channel blanks it and shows the
        // address in the number label.
        with(intent) {
            if (getIntExtra("tiIsMobile", 0) == 0) {
                txtVerifyCode.text = ""
                txtVerifyNumber.text = getStringExtra("email")
            } else {
                txtVerifyCode.text = getStringExtra("code")
                txtVerifyNumber.text = getStringExtra("MOB_NO")
            }
            // Both extras are forced non-null, so the caller must supply "email" and "MOB_NO" even
            // when only one channel is in use.
            email = getStringExtra("email")!!
            mobileNumber = getStringExtra("MOB_NO")!!
        }

        // Scrolls to the bottom so the pin entry and buttons are in view when the screen opens.
        svVerify.fullScroll(View.FOCUS_DOWN)
        // The pin is parsed with `toInt`, so leading zeros drop: "0123" is sent as 123.
        pinView.setPinViewEventListener { pinview, fromUser ->
            otp = pinview.value.toInt()
            verifyOtp()
        }
        // The button does not parse the pin. It checks the text, so "" gives the empty message and
        // "12" gives the length message, then calls `verifyOtp` with the stored `otp`.
        btnVerify.setOnClickListener {
            if (pinView.value.isNullOrEmpty())
                SnackbarHelper.showErrorSnackbar(llVpRoot, getString(R.string.msg_please_enter_otp), 2000)
            else if (pinView.value.length < 4)
                SnackbarHelper.showErrorSnackbar(llVpRoot, getString(R.string.msg_otp_must_be_4_character), 2000)
            else
                verifyOtp()
        }

        // Reads the extra at click time rather than at start-up, so a channel switched by an
        // earlier resend is honoured.
        textResend.setOnClickListener {
            // The resend goes to the channel the last code was sent by.
            resendOtp(this.intent.getIntExtra("tiIsMobile", 0))
        }

        imgEdit.setOnClickListener {
            openEditDialog()
        }

        textChangeOption.setOnClickListener {
            showChangeOption()
        }
    }

    /**
     * Shows a full-width sheet anchored to the bottom of the screen with a transparent window
     * background; each option closes the sheet and then resends on its channel.
     */
    private fun showChangeOption() {
        val alertLayout = View.inflate(this, R.layout.popup_change_option, null)
        val dialog = Dialog(this)
        dialog.setContentView(alertLayout)

        val window = dialog.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = dialog.window!!.attributes
        wlp.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = wlp
        // Passing 0 asks for a code by email; the channel becomes email only if the server answers
        // with code 200.
        dialog.findViewById<AppCompatButton>(R.id.textEmailVerification)
                .setOnClickListener {
                    try {
                        dialog.dismiss()
                        resendOtp(0)


                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
        // Passing 1 asks for a code by SMS to `mobileNumber`.
        dialog.findViewById<AppCompatButton>(R.id.textTelephoneVerification)
                .setOnClickListener {
                    try {
                        dialog.dismiss()
                        resendOtp(1)

                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

        // Cancel only closes the sheet; the channel is left as it was.
        dialog.findViewById<AppCompatButton>(R.id.btnCancelDialog)
                .setOnClickListener(CancelPopupListener(dialog))

        dialog.show()
    }

    /**
     * Connects the chat client as `userId`, so it must run after `verifyOtp` has set that field.
     * Each outcome reaches the user through this listener.
     */
    private fun connectXmpp() {
        try {
            XmppManager.getInstance()
                    .connect(false, userId, object : StatusListener {
                        // On success the progress dialog opened by `verifyOtp` is finally closed.
                        // The JID is saved, and `finishAffinity` clears this task so the sign-up
                        // screens cannot be returned to from the tutorial.
                        override fun onStart() {
                            dismissProgressDialog()
                            storeJid(userId)
                            val intent = Intent(this@VerifyPhoneNumberActivity,
                                    TutorialScreen::class.java)
                            intent.putExtra("from_settings", false)
                            startActivity(intent)
                            finishAffinity()

                        }

                        override fun onMessage(error: String) {
                            // An error containing "conflict" is treated as the user already
                            // existing on the chat server. The id is recorded, the connection is
                            // dropped and the success path runs. Any other message only hides the
                            // progress dialog and leaves the user here.
                            if (error.contains("conflict")) {
                                //go to tutorial screen

                                PrefsHelper
                                        .putValue(prefs, "registerd_xmpp_user", userId);
                                XmppManager.getInstance().disconnect()
                                // Resolves to this listener's own `onStart`, not the activity
                                // lifecycle method, because the anonymous object is the innermost
                                // receiver.
                                onStart()

                            } else
                                dismissProgressDialog()
                        }

                        // When the manager reports `onEnd`, the listener asks it to create an
                        // account.
                        override fun onEnd() {
                            XmppManager.getInstance().createAccount()

                        }

                    })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the email address or the number, never both; the other is sent as null. Each call
     * builds a fresh nonce, timestamp and signature.
     */
    private fun resendOtp(isMobile: Int) {
        // With no network the method returns before the progress dialog opens, so there is nothing
        // to dismiss.
        if (!AppUtils.checkNetworkConnected(this, true))
            return
        showProgressDialog(this)
        var service = ApiClient().createService(AuthenticationApi::class.java)
        var call: Call<SuccessResponse> = if (isMobile == 0) {
            service.oauthResendOtpPost(nonce = RequestSigner.instance.getNonce(),
                    timestamp = RequestSigner.instance.getTimestamp(),
                    token = RequestSigner.instance.getSignature(),
                    vMobileNumber = null,
                    vEmailId = email, lang = getLanguage())

        } else {
            service.oauthResendOtpPost(nonce = RequestSigner.instance.getNonce(),
                    timestamp = RequestSigner.instance.getTimestamp(),
                    token = RequestSigner.instance.getSignature(),
                    vMobileNumber = mobileNumber,
                    vEmailId = null, lang = getLanguage())
        }
        call.enqueue(object : Callback<SuccessResponse> {
            // A transport failure only hides the progress dialog and shows nothing to the user.
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {

                dismissProgressDialog()
                // An HTTP error status is dropped silently; only a 2xx body is inspected.
                if (response.isSuccessful) {
                    val sResponse = response.body()
                    // A body whose responseCode is anything other than 200 goes to the error
                    // branch with the server's message.
                    if (sResponse?.responseCode != null && sResponse.responseCode == 200) {
                        // The code is checked on the channel it was sent by.
                        intent.putExtra("tiIsMobile", isMobile)
                        SnackbarHelper.showPrimarySnackbar(llVpRoot, sResponse.responseMessage!!, 3000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(llVpRoot, sResponse!!.responseMessage!!, 2000)

                    }
                }
            }
        })
    }

    /**
     * Keeps the JID in its own "XMPP" preferences file rather than the shared `prefs`. `apply`
     * writes asynchronously, so the value is in memory at once but may reach disk later.
     */
    private fun storeJid(id: String) {
        val pref = getSharedPreferences("XMPP", Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString("JID", id)
        editor.apply()
    }

    //    Dismiss dialog listener
    private class CancelPopupListener(private val dialog: Dialog) : View.OnClickListener {
        /**
         * Closes the change-option sheet; no request is made.
         */
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * One edit field serves both channels. Title and input type come from the current "tiIsMobile"
     * value, and the dialog cannot be dismissed by tapping outside or pressing back, only by its
     * buttons.
     */
    private fun openEditDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_edit_mobile)
        val lp = dialog.window!!.attributes
        dialog.window?.attributes = lp
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (intent.getIntExtra("tiIsMobile", 0) == 0) {
            dialog.findViewById<AppCompatTextView>(R.id.textDTitle).text = getString(R.string.lbl_edit_email_address)
            dialog.findViewById< AppCompatEditText>(R.id.editMobileNumber).inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        } else {
            dialog.findViewById<AppCompatTextView>(R.id.textDTitle).text = getString(R.string.lbl_edit_mobile_number)
            dialog.findViewById< AppCompatEditText>(R.id.editMobileNumber).inputType = InputType.TYPE_CLASS_NUMBER
        }

        dialog.findViewById<AppCompatTextView>(R.id.btnCancelEditDialog)
                .setOnClickListener(CancelEditDialogListener(dialog))
        // The channel is read again at submit time. Input is trimmed, so "  " counts as empty and
        // raises the alert while the dialog stays open.
        dialog.findViewById<AppCompatTextView>(R.id.btnSubmitDialog).setOnClickListener {

            if (intent.getIntExtra("tiIsMobile", 0) == 0) {
                if (dialog.findViewById<AppCompatEditText>(R.id.editMobileNumber).text.toString().trim().isEmpty()) {
                    AppUtils.showSimpleAlert(this, getString(R.string.app_name), getString(R.string.please_enter_email))
                } else {
                    dialog.dismiss()
                    updateMobileNumber(dialog.findViewById<AppCompatEditText>(R.id.editMobileNumber).text.toString().trim())
                }
            } else {
                if (dialog.findViewById<AppCompatEditText>(R.id.editMobileNumber).text.toString().trim().isEmpty()) {
                    AppUtils.showSimpleAlert(this, getString(R.string.app_name), getString(R.string.enter_number))
                } else {
                    dialog.dismiss()
                    updateMobileNumber(dialog.findViewById<AppCompatEditText>(R.id.editMobileNumber).text.toString().trim())
                }
            }
        }
        // Prefills the field with the label currently shown, which is the address or the number
        // depending on channel.
        dialog.findViewById<EditText>(R.id.editMobileNumber).setText(txtVerifyNumber.text.toString().trim())

        dialog.show()
    }


    //    Dismiss dialog listener
    private class CancelEditDialogListener(private val dialog: Dialog) : View.OnClickListener {
        /**
         * Closes the edit dialog without sending anything.
         */
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Needs a bearer token in `prefs` under "AUTHORIZATION". The mobile path also sends the
     * dialling code from the intent's "code" extra, while the email path sends no code.
     */
    private fun updateMobileNumber(value: String) {
        if (!AppUtils.checkNetworkConnected(this, true))
            return
        showProgressDialog(this)
        val service = ApiClient().createService(UserApi::class.java)
        var call = if (this.intent.getIntExtra("tiIsMobile", 0) == 0) {
            service.userUpdateMobileNumberPost(
                    nonce = RequestSigner.instance.getNonce(),
                    timestamp = RequestSigner.instance.getTimestamp(),
                    token = RequestSigner.instance.getSignature(),
                    authorization = "Bearer ${prefs.getString("AUTHORIZATION", "")}", vEmailId = value,
                    vISDCode = null,
                    vMobileNumber = null, lang = getLanguage())
        } else {
            service.userUpdateMobileNumberPost(
                    nonce = RequestSigner.instance.getNonce(),
                    timestamp = RequestSigner.instance.getTimestamp(),
                    token = RequestSigner.instance.getSignature(),
                    authorization = "Bearer ${prefs.getString("AUTHORIZATION", "")}",
                    vISDCode = intent.getStringExtra("code"),
                    vMobileNumber = value, vEmailId = null, lang = getLanguage())
        }


        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            // After a 200, the label and the matching field both take the new value. For example,
            // editing "500111" to "500222" on the mobile channel changes `mobileNumber`, so the
            // next resend and verify use the new number.
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val sResponse = response.body()
                    if (sResponse?.responseCode != null && sResponse.responseCode == 200) {
                        SnackbarHelper.showPrimarySnackbar(llVpRoot, sResponse.responseMessage!!, 3000)
                        txtVerifyNumber.text = value
                        if (intent.getIntExtra("tiIsMobile", 0) == 0) {
                            email = value
                        } else
                            mobileNumber = value
                    } else
                        SnackbarHelper.showErrorSnackbar(llVpRoot, sResponse!!.responseMessage!!, 2000)

                }
            }
        })

    }

    /**
     * Verification sends the code plus device details: the FCM token from prefs, device type 2,
     * the OS version and the model. The target matches the channel the same way `resendOtp` does.
     */
    private fun verifyOtp() {
        if (!AppUtils.checkNetworkConnected(this, true))
            return
        showProgressDialog(this)
        val service = ApiClient().createService(AuthenticationApi::class.java)
        var call = if (this.intent.getIntExtra("tiIsMobile", 0) == 0) {

            service.oauthVerifyOtpPost(
                    nonce = RequestSigner.instance.getNonce(),
                    timestamp = RequestSigner.instance.getTimestamp(),
                    token = RequestSigner.instance.getSignature(),
                    iOTP = otp, vMobileNumber = null, vEmailId = email, vDeviceToken = this.prefs.getString("pref_fcm_token", "")!!,
                    tiDeviceType = 2,
                    dbOsVersion = AppUtils.getAndroidVersionInfo(), vDeviceName = Build.MODEL, lang = getLanguage()
            )

        } else {
            service.oauthVerifyOtpPost(
                    nonce = RequestSigner.instance.getNonce(),
                    timestamp = RequestSigner.instance.getTimestamp(),
                    token = RequestSigner.instance.getSignature(),
                    iOTP = otp, vMobileNumber = mobileNumber, vEmailId = null, vDeviceToken = this.prefs.getString("pref_fcm_token", "")!!,
                    tiDeviceType = 2,
                    dbOsVersion = AppUtils.getAndroidVersionInfo(), vDeviceName = Build.MODEL, lang = getLanguage()
            )
        }

        call.enqueue(object : Callback<UserMasterResponse> {
            override fun onFailure(call: Call<UserMasterResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<UserMasterResponse>, response: Response<UserMasterResponse>) {


                // Unlike the other callbacks, the progress dialog is not dismissed on success. It
                // stays up through the delay until the chat listener closes it.
                if (response.isSuccessful) {
                    val userResponse = response.body()!!
                    if (userResponse.responseCode != null && userResponse.responseCode == 200) {
                        // The whole response data is kept as JSON under "USER_PREF"; the keys that
                        // follow copy single fields out of it for direct lookup.
                        val userStr = Gson().toJson(userResponse.responseData)
                        PrefsHelper.putValue(prefs, "IS_LOGGED", true)
                        PrefsHelper.putValue(prefs, "IS_GUEST", false)
                        PrefsHelper.putValue(prefs, "USER_PREF", userStr)
                        PrefsHelper.putValue(prefs, "IS_VERIFIED", true)
                        PrefsHelper.putValue(prefs, "USER_NAME", userResponse.responseData!!.vName)
                        PrefsHelper.putValue(prefs, "AUTHORIZATION", userResponse.responseData!!.vAccessToken)
                        PrefsHelper.putValue(prefs, "USER_ID", userResponse.responseData!!.iUserId)
                        // True only when `tiIsAddedProfId` is exactly 1.
                        PrefsHelper.putValue(prefs, "is_licence_addded",
                                userResponse.responseData!!.tiIsAddedProfId == 1)

                        // True only when `tiUserType` is exactly 2.
                        PrefsHelper.putValue(prefs, "IS_EMERG", userResponse.responseData!!.tiUserType == 2)
                        PrefsHelper.putValue(prefs, "USER_PROFILE", userResponse.responseData!!.vProfilePic)
                        PrefsHelper.putValue(prefs, "USE_CAR", userResponse.responseData!!.vehicle)

                        // A language value of 1 stores `vehicleTypeEn`; any other value stores
                        // `vehicleTypeRu`.
                        if (getLanguage() == 1)
                            PrefsHelper.putValue(prefs, "VEHICLE_TYPE", userResponse.responseData!!.vehicleTypeEn)
                        else
                            PrefsHelper.putValue(prefs, "VEHICLE_TYPE", userResponse.responseData!!.vehicleTypeRu)

                        PrefsHelper.putValue(prefs, "tiPedastrain", userResponse.responseData!!.tiPedastrain)

                        PrefsHelper.putValue(prefs, "ADS_COUNT", userResponse.responseData!!.totalAdsCount)
                        PrefsHelper.putValue(prefs, "OFFER_COUNT", userResponse.responseData!!.totalOfferCount)
                        PrefsHelper.putValue(prefs, "VEHICLE_COUNT", userResponse.responseData!!.totalVehicleCount)
                        PrefsHelper.putValue(prefs, "i_proximity", userResponse.responseData!!.iProximity)


                        PrefsHelper.putValue(prefs, "vQrCodeImg", userResponse.responseData!!.vQrCodeImg)
                        // Must be set before `connectXmpp` runs, since the connection and the
                        // saved JID both use this id.
                        userId = userResponse.responseData!!.iUserId.toString()

                        requestPermissions()
                        // The Handler is tied to this thread's Looper and runs `connectXmpp` 2000
                        // ms after the permission request is made.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                connectXmpp()
                            }
                        }, 2000)
                    } else {
                        // A non-200 code hides the progress dialog and shows the server's message.
                        // An HTTP error in the branch below only hides the dialog.
                        dismissProgressDialog()
                        SnackbarHelper.showErrorSnackbar(llVpRoot, response!!.body()!!.responseMessage!!, 2000)

                    }
                } else {
                    dismissProgressDialog()
                }

            }
        })
    }
}
