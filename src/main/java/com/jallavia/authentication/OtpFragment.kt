/*
 * Runs the sign-up verification-code step: it shows where the code went, reads the code from a pin
 * view and checks it with the server. bindData seeds SignUpActivity.sharedFormData and the email
 * and mobile fields that the verify and resend requests read; mobileType 0 selects email, and any
 * other value selects the phone number. Resend, change-channel and edit-address actions go through
 * resendOtp and updateMobileNumber, which update mobileType or those fields for later checks. A
 * verified login is stored in preferences, and then an XMPP connection is opened whose start
 * callback launches the tutorial. Each request shows a progress dialog that its callbacks close,
 * except on a verified login, where the XMPP listener does.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.callbacks.AuthListener
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.chat.xmpp.StatusListener
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.tutorial.TutorialScreen
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.goodiebag.pinview.Pinview
import com.google.gson.Gson
import com.network.ApiClient
import com.network.api.AuthenticationApi
import com.network.api.UserApi
import com.network.model.SuccessResponse
import com.network.model.UserMasterResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpFragment : BaseFragment() {

    /**
     * Last code from the pin view, parsed as an Int, so leading zeros are dropped: "0427" is sent
     * as 427. The Verify button sends this field as the pin listener last set it, and it stays 0
     * until that listener fires.
     */
    private var otpCode: Int = 0
    /**
     * User id from the verified response, kept as text for connectXmpp, saveJid and the conflict
     * branch; it is set just before the delayed connect.
     */
    private var xmppUserId = "0"

    /**
     * Current email and phone number, first set by bindData; updateMobileNumber overwrites
     * whichever one mobileType selects, and verify and resend send the selected one.
     */
    private var email = ""
    private var mobile = ""

    /**
     * Sends the entered code together with the address the code went to. On responseCode 200 it
     * stores the user profile and starts the XMPP connection; otherwise it shows the server
     * message. When offline it returns before any progress dialog is shown.
     */
    private fun verifyOtp() {
        val activity: Any = requireActivity()
        if (!AppUtils.checkNetworkConnected((activity as Context?)!!, true)
        ) {
            return
        }
        showProgressDialog((activity as Context?)!!)
        val service = ApiClient().createService(AuthenticationApi::class.java)
        val call: Call<UserMasterResponse>
        // Type 0 sends the email with a null phone number, and any other type sends the phone
        // number with a null email; the other arguments are built the same way in both branches.
        if (SignUpActivity.sharedFormData.mobileType == 0) {
            // Nonce, timestamp and signature are taken fresh from RequestSigner for each request.
            val nonce = RequestSigner.instance.getNonce()
            val timestamp = RequestSigner.instance.getTimestamp()
            val signature = RequestSigner.instance.getSignature()
            val deviceUUID = Build.MODEL
            val pref = preferences
            // A missing pref_fcm_token key yields the given default, so the !! does not throw when
            // no token has been saved.
            val fcmToken = pref.getString("pref_fcm_token", "")!!
            call = service.oauthVerifyOtpPost(
                nonce,
                timestamp,
                signature,
                otpCode,
                null,
                email,
                fcmToken,
                2,
                AppUtils.getAndroidVersionInfo(),
                deviceUUID,
                language
            )
        } else {
            val nonce = RequestSigner.instance.getNonce()
            val timestamp = RequestSigner.instance.getTimestamp()
            val signature = RequestSigner.instance.getSignature()
            val deviceUUID = Build.MODEL
            val pref = preferences
            val fcmToken = pref.getString("pref_fcm_token", "")!!
            call = service.oauthVerifyOtpPost(
                nonce,
                timestamp,
                signature,
                otpCode,
                mobile,
                null,
                fcmToken,
                2,
                AppUtils.getAndroidVersionInfo(),
                deviceUUID,
                language
            )
        }
        // Runs asynchronously; Retrofit on Android delivers these callbacks on the main thread, so
        // they can touch views directly. A network failure only closes the progress dialog and
        // shows no message.
        call.enqueue(object : Callback<UserMasterResponse> {
            override fun onFailure(call: Call<UserMasterResponse>, throwable: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(
                responseCall: Call<UserMasterResponse>,
                response: Response<UserMasterResponse>,
            ) {
                // A 2xx status still needs responseCode 200 in the body to count as verified; a
                // null or other code closes the dialog and shows responseMessage for 2000 ms.
                if (response.isSuccessful) {
                    val userResponse = response.body()!!
                    if (userResponse.responseCode == null || userResponse.responseCode != 200) {
                        dismissProgressDialog()
                        SnackbarHelper.showErrorSnackbar(
                            requireView().findViewById(R.id.llVpRoot),
                            userResponse.responseMessage!!, 2000
                        )
                    } else {
                        // The whole responseData is serialized with Gson and kept under USER_PREF,
                        // beside the single fields stored under their own keys below.
                        val strResponseData = Gson().toJson(userResponse.responseData)
                        PrefsHelper.putValue(preferences, "IS_LOGGED", true)
                        // IS_LOGGED and IS_VERIFIED set to true with IS_GUEST false mark a full,
                        // non-guest login.
                        PrefsHelper.putValue(preferences, "IS_GUEST", false)
                        PrefsHelper.putValue(preferences, "USER_PREF", strResponseData)
                        PrefsHelper.putValue(preferences, "IS_VERIFIED", true)
                        PrefsHelper.putValue(
                            preferences,
                            "USER_NAME",
                            userResponse.responseData!!.vName
                        )

                        PrefsHelper.putValue(
                            preferences,
                            "AUTHORIZATION",
                            userResponse.responseData!!.vAccessToken
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "USER_ID",
                            userResponse.responseData!!.iUserId
                        )
                        // Codes are stored as booleans: tiIsAddedProfId 1 makes is_licence_addded
                        // true, tiUserType 2 makes IS_EMERG true, and any other value gives false.
                        PrefsHelper.putValue(
                            preferences,
                            "is_licence_addded",
                            userResponse.responseData!!.tiIsAddedProfId == 1
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "IS_EMERG",
                            userResponse.responseData!!.tiUserType == 2
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "USER_PROFILE",
                            userResponse.responseData!!.vProfilePic
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "USE_CAR",
                            userResponse.responseData!!.vehicle
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "tiPedastrain",
                            userResponse.responseData!!.tiPedastrain
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "ADS_COUNT",
                            userResponse.responseData!!.totalAdsCount
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "OFFER_COUNT",
                            userResponse.responseData!!.totalOfferCount
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "VEHICLE_COUNT",
                            userResponse.responseData!!.totalVehicleCount
                        )

                        // When language is 1, the vehicleTypeEn text is stored under VEHICLE_TYPE;
                        // for any other language the vehicleTypeRu text is stored.
                        if (language == 1)
                            PrefsHelper.putValue(
                                preferences,
                                "VEHICLE_TYPE",
                                userResponse.responseData!!.vehicleTypeEn
                            )
                        else
                            PrefsHelper.putValue(
                                preferences,
                                "VEHICLE_TYPE",
                                userResponse.responseData!!.vehicleTypeRu
                            )

                        PrefsHelper.putValue(
                            preferences,
                            "FRONT_LINE",
                            userResponse.responseData!!.vFrontLine
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "i_proximity",
                            userResponse.responseData!!.iProximity
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "vQrCodeImg",
                            userResponse.responseData!!.vQrCodeImg
                        )
                        // Kept in the field because connectXmpp runs later and reads it from here
                        // rather than from the response.
                        xmppUserId = userResponse.responseData!!.iUserId.toString()
                        //connect to XMPP
                        (requireActivity() as BaseActivity).requestPermissions()
                        // Permissions are requested first. The connect runs on a main-thread
                        // Handler 2000 ms later, while the progress dialog is still showing.
                        Handler().postDelayed({
                            connectXmpp()
                        }, 2000)
                    }
                } else {
                    // An HTTP error status only closes the dialog, with no message.
                    dismissProgressDialog()
                }
            }
        })
    }

    /**
     * Saves a new email address or phone number for the logged-in user, sending the stored
     * AUTHORIZATION token as a Bearer header. On success it updates the displayed value and the
     * matching field, so later resends and verifications use it.
     */
    private fun updateMobileNumber(mobileNumber: String) {
        val activity: Any = requireActivity()
        if (!AppUtils.checkNetworkConnected((activity as Context?)!!, true)
        ) {
            return
        }
        showProgressDialog((activity as Context?)!!)
        val service = ApiClient().createService(UserApi::class.java)
        val call: Call<SuccessResponse>
        // Type 0 passes a null country code and puts the value in the last address slot; other
        // types pass the shared countryCode and put the value in the slot before it.
        if (SignUpActivity.sharedFormData.mobileType == 0) {
            val nonce = RequestSigner.instance.getNonce()
            val timestamp = RequestSigner.instance.getTimestamp()
            val signature = RequestSigner.instance.getSignature()
            val countryCode: String? = null
            call = service.userUpdateMobileNumberPost(
                nonce, timestamp, signature,
                "Bearer " + preferences.getString("AUTHORIZATION", ""),
                countryCode, null, mobileNumber, language
            )
        } else {
            val nonce = RequestSigner.instance.getNonce()
            val timestamp = RequestSigner.instance.getTimestamp()
            val signature = RequestSigner.instance.getSignature()
            val countryCode: String? = SignUpActivity.sharedFormData.countryCode
            call = service.userUpdateMobileNumberPost(
                nonce,
                timestamp,
                signature,
                "Bearer " + preferences.getString("AUTHORIZATION", ""),
                countryCode,
                mobileNumber,
                null,
                language
            )
        }
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, throwable: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(
                responseCall: Call<SuccessResponse>,
                response: Response<SuccessResponse>,
            ) {
                // The dialog closes before the result is checked, so every response path ends with
                // it closed; an HTTP error status shows nothing more.
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()
                    if (successResponse!!.responseCode == null
                        || successResponse.responseCode != 200
                    ) {
                        SnackbarHelper.showErrorSnackbar(
                            requireView().findViewById(R.id.llVpRoot), successResponse.responseMessage!!, 2000
                        )
                    } else {
                        SnackbarHelper.showPrimarySnackbar(
                            requireView().findViewById(R.id.llVpRoot), successResponse.responseMessage!!, 3000
                        )
                        // The display and the matching field change only after the server accepts
                        // the value. For example, with mobileType 1 a new number replaces mobile,
                        // while email keeps its old value.
                        val txtVerifyNumber: AppCompatTextView =
                            requireView().findViewById(R.id.txtVerifyNumber)
                        txtVerifyNumber.text = mobileNumber
                        if (SignUpActivity.sharedFormData.mobileType == 0)
                            email = mobileNumber
                        else
                            mobile = mobileNumber
                    }
                }
            }
        })
    }

    /**
     * Wires the step's controls. It is called from onViewCreated because every lookup goes through
     * requireView.
     */
    private fun setupListeners() {
        val scrollView: ScrollView = requireView().findViewById(R.id.svVerify)
        // Scrolls the form to its bottom as soon as the listeners are set up.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN)
        val pinView: Pinview = requireView().findViewById(R.id.pinView)
        // When the Pinview reports entered data, the whole pin is parsed into otpCode and verified
        // at once; unlike the Verify button, this path runs no empty or length check.
        pinView.setPinViewEventListener({ pinview, _ ->
            otpCode = pinview.value.toInt()
            verifyOtp()
        })

        val btnVerify: AppCompatButton = requireView().findViewById(R.id.btnVerify)
        // The Verify button checks in order. An empty pin shows the enter-code message. Fewer than
        // 4 characters, such as "123", shows the four-character message. A pin such as "1234" goes
        // on to verifyOtp, which sends the otpCode field.
        btnVerify.setOnClickListener {
            // This local is the pin view; it shadows the otpCode field only inside this listener.
            val otpCode: Pinview = requireView().findViewById(R.id.pinView)
            if (otpCode.value.isNullOrEmpty()) {
                SnackbarHelper.showErrorSnackbar(
                    requireView().findViewById(R.id.llVpRoot),
                    getString(R.string.msg_please_enter_otp),
                    2000
                )

            } else if (requireView().findViewById<Pinview>(R.id.pinView).value.length < 4) {
                SnackbarHelper.showErrorSnackbar(
                    requireView().findViewById(R.id.llVpRoot),
                    getString(R.string.msg_otp_must_be_4_character),
                    2000
                )
            } else
                verifyOtp()
        }

        val txtResendOtp: AppCompatTextView = requireView().findViewById(R.id.textResend)
        txtResendOtp!!.setOnClickListener {
            try {
                // Resend uses the shared mobileType, the channel the last code was sent by.
                resendOtp(SignUpActivity.sharedFormData.mobileType)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // The edit and change-option taps open dialogs; any exception thrown while building them
        // is printed and not rethrown.
        val imgEdtMobileNumber: AppCompatImageView = requireView().findViewById(R.id.imgEdit)
        imgEdtMobileNumber.setOnClickListener {
            try {
                showEditMobileDialog()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        val txtChangeOption: AppCompatTextView = requireView().findViewById(R.id.textChangeOption)
        txtChangeOption.setOnClickListener {
            try {
                showChangeOptionDialog()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds a full-width dialog pinned to the bottom with a transparent window background,
     * offering a resend by email (type 0) or by telephone (type 1). The choice becomes mobileType
     * only once resendOtp receives responseCode 200.
     */
    private fun showChangeOptionDialog() {
        val customView = View.inflate(requireActivity(), R.layout.popup_change_option, null)
        val mBottomSheetDialog = Dialog(requireActivity())
        mBottomSheetDialog.setContentView(customView)
        mBottomSheetDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mBottomSheetDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = mBottomSheetDialog.window!!.attributes
        lp.gravity = Gravity.BOTTOM
        mBottomSheetDialog.window!!.attributes = lp

        // Each choice closes this dialog first. resendOtp(0) sends to the email field and
        // resendOtp(1) to the mobile field, both seeded by bindData.
        val textEmailVerification: AppCompatButton =
            mBottomSheetDialog.findViewById(R.id.textEmailVerification)
        textEmailVerification!!.setOnClickListener {
            try {
                mBottomSheetDialog.dismiss()
                resendOtp(0)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        val textTelephoneVerification: AppCompatButton =
            mBottomSheetDialog.findViewById(R.id.textTelephoneVerification)
        textTelephoneVerification!!.setOnClickListener {
            try {
                mBottomSheetDialog.dismiss()
                resendOtp(1)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        val btnCancel: AppCompatButton = mBottomSheetDialog.findViewById(R.id.btnCancelDialog)
        // Cancel closes the dialog without sending any request.
        btnCancel!!.setOnClickListener(DismissDialogListener(mBottomSheetDialog))

        mBottomSheetDialog.show()
    }

    /**
     * Connects to XMPP as xmppUserId. The listener ends sign-up on onStart, treats a "conflict"
     * message the same way after recording the user, and asks XmppManager to create an account on
     * onEnd. Exceptions from connect are printed.
     */
    private fun connectXmpp() {
        try {
            XmppManager.getInstance().connect(false, xmppUserId, object : StatusListener{
                // Closes the progress dialog, saves the JID and opens TutorialScreen with
                // from_settings false. finishAffinity then closes this activity and those below it
                // in the task, so Back does not return to sign-up.
                override fun onStart() {
                    dismissProgressDialog()
                    saveJid(xmppUserId)
                    val intent = Intent(requireActivity(), TutorialScreen::class.java)
                    intent.putExtra("from_settings", false)
                    startActivity(intent)
                    requireActivity().finishAffinity()
                }

                // A message containing "conflict" stores the id under registerd_xmpp_user in the
                // activity's prefs, disconnects, and then runs onStart directly. Any other message
                // only closes the progress dialog and leaves the user on this screen.
                override fun onMessage(error: String) {
                    if (error.contains("conflict")) {
                        PrefsHelper.putValue(
                            (requireActivity() as BaseActivity).prefs,
                            "registerd_xmpp_user",
                            xmppUserId
                        )
                        XmppManager.getInstance().disconnect()
                        onStart()
                    } else {
                        dismissProgressDialog()
                    }
                }

                // onEnd only calls createAccount on XmppManager; nothing here closes the progress
                // dialog or navigates.
                override fun onEnd() {
                    XmppManager.getInstance().createAccount()
                }
            })

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Requests a new code on the given channel: 0 sends to the email field, and any other value
     * sends to the mobile field. When offline it returns before the progress dialog is shown.
     */
    private fun resendOtp(mobileType: Int) {
        val activity: Any = requireActivity()
        if (!AppUtils.checkNetworkConnected((activity as Context?)!!, true)
        ) {
            return
        }

        showProgressDialog((activity as Context?)!!)
        val service = ApiClient().createService(AuthenticationApi::class.java)
        val call: Call<SuccessResponse>
        // The type comes in as a parameter, so the change-option dialog can pick a channel; once
        // the code is sent, sharedFormData takes it. The address or number still comes from the
        // email and mobile fields.
        if (mobileType == 0) {
            val nonce = RequestSigner.instance.getNonce()
            val timestamp = RequestSigner.instance.getTimestamp()
            val signature = RequestSigner.instance.getSignature()

            call =
                service.oauthResendOtpPost(nonce, timestamp, signature, null, email, language)
        } else {
            val nonce = RequestSigner.instance.getNonce()
            val timestamp = RequestSigner.instance.getTimestamp()
            val signature = RequestSigner.instance.getSignature()
            call =
                service.oauthResendOtpPost(nonce, timestamp, signature, mobile, null, language)
        }

        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, throwable: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(
                responseCall: Call<SuccessResponse>,
                response: Response<SuccessResponse>,
            ) {
                // As in updateMobileNumber, the dialog closes first. An HTTP error status shows
                // nothing, and mobileType stays unchanged unless responseCode is 200.
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()
                    if (successResponse!!.responseCode == null || successResponse.responseCode != 200) {
                        SnackbarHelper.showErrorSnackbar(
                            requireView().findViewById(R.id.llVpRoot), successResponse.responseMessage!!, 2000
                        )
                    } else {
                        // The code is checked on the channel it was sent by.
                        SignUpActivity.sharedFormData.mobileType = mobileType
                        SnackbarHelper.showPrimarySnackbar(
                            requireView().findViewById(R.id.llVpRoot), successResponse.responseMessage!!, 2000
                        )
                    }
                }
            }
        })
    }

    /**
     * Public entry that fills the screen. It needs the view to exist, since requireView throws
     * before onCreateView has returned one. It replaces SignUpActivity.sharedFormData with mData,
     * so every later mobileType check reads the new data.
     */
    fun bindData(mData: SignUpData) {
        SignUpActivity.sharedFormData = mData

        // Type 0 shows the email with an empty country-code text; other types show countryCode and
        // phoneNumber.
        if (mData.mobileType == 0) {
            requireView().findViewById<AppCompatTextView>(R.id.txtVerifyCode).text = ""

            requireView().findViewById<AppCompatTextView>(R.id.txtVerifyNumber).text =
                mData.email

        } else {
            requireView().findViewById<AppCompatTextView>(R.id.txtVerifyCode).text =
                mData.countryCode

            requireView().findViewById<AppCompatTextView>(R.id.txtVerifyNumber).text =
                mData.phoneNumber
        }
        // Both fields are copied whatever the type, so a later change of channel can send to the
        // other address without another bindData.
        email = mData.email
        mobile = mData.phoneNumber
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AuthListener) {
            val authListener: AuthListener = context
        }
    }

    /**
     * Keeps the soft keyboard hidden when the window gains focus, then inflates the sign-up code
     * layout without attaching it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (requireActivity()).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        return inflater.inflate(R.layout.fragment_signup_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Writes the JID to a separate preferences file named "XMPP", not to the fragment's
     * preferences; apply saves asynchronously.
     */
    private fun saveJid(jid: String) {
        val sp = requireActivity().getSharedPreferences("XMPP", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("JID", jid)
        editor.apply()
    }

    /**
     * Opens a dialog to correct the address the code went to. When mobileType is 0 it is titled
     * and typed for email; otherwise it is titled for a phone number and takes digits.
     */
    private fun showEditMobileDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so Back and outside taps leave it open; only Cancel or an accepted
        // Submit closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_edit_mobile)
        val window = dialog.window
        val wlp = window!!.attributes
        dialog.window?.attributes = wlp
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (SignUpActivity.sharedFormData.mobileType == 0) {
            val textDTitle: AppCompatTextView = dialog.findViewById(R.id.textDTitle)
            textDTitle.text = getString(R.string.lbl_edit_email_address)
            val editMobileNumber: AppCompatEditText = dialog.findViewById(R.id.editMobileNumber)
            editMobileNumber.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        } else {
            val textDTitle: AppCompatTextView = dialog.findViewById(R.id.textDTitle)
            textDTitle.text = getString(R.string.lbl_edit_mobile_number)
            val editMobileNumber: AppCompatEditText = dialog.findViewById(R.id.editMobileNumber)
            editMobileNumber.inputType = InputType.TYPE_CLASS_NUMBER
        }
        val btnCancel: AppCompatTextView = dialog.findViewById(R.id.btnCancelEditDialog)
        btnCancel.setOnClickListener(CancelEditListener(dialog))
        val btnSubmit: AppCompatTextView = dialog.findViewById(R.id.btnSubmitDialog)
        // Submit trims the input. An empty result shows an alert and keeps the dialog open, so "
        // " becomes "" and is refused. Otherwise the dialog closes and updateMobileNumber sends
        // the trimmed text, with no further format check.
        btnSubmit.setOnClickListener(View.OnClickListener {
            if (SignUpActivity.sharedFormData.mobileType == 0) {
                val editMobileNumber: AppCompatEditText = dialog.findViewById(R.id.editMobileNumber)
                val strPhoneNumber = editMobileNumber.text.toString().trim()
                if (strPhoneNumber.isEmpty()) {
                    AppUtils.showSimpleAlert(requireActivity(), getString(R.string.app_name), getString(R.string.please_enter_email))
                    return@OnClickListener
                }
                dialog.dismiss()
                val editNumber: AppCompatEditText = dialog.findViewById(R.id.editMobileNumber)
                updateMobileNumber(editNumber.text.toString().trim())
            } else {
                val editMobileNumberD: AppCompatEditText = dialog.findViewById(R.id.editMobileNumber)
                val strPhoneNumberD = editMobileNumberD.text.toString().trim()
                if (strPhoneNumberD.isEmpty()) {
                    AppUtils.showSimpleAlert(requireActivity(), getString(R.string.app_name), getString(R.string.enter_number))
                    return@OnClickListener
                }
                dialog.dismiss()
                val editMobileNumberd: AppCompatEditText = dialog.findViewById(R.id.editMobileNumber)
                updateMobileNumber(editMobileNumberd.text.toString().trim())
            }
        })
        // Pre-fills the input with the value now shown on screen, which is the one last set by
        // bindData or by a successful update.
        val editMobileNumber: AppCompatEditText = dialog.findViewById(R.id.editMobileNumber)
        val txtVerifyNumber: AppCompatTextView = requireView().findViewById(R.id.txtVerifyNumber)
        editMobileNumber.setText(txtVerifyNumber.text.toString().trim())
        dialog.show()
    }
}
