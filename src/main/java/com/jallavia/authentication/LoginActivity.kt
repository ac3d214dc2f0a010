package com.jallavia.authentication

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.chat.xmpp.StatusListener
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.home.HomeActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.AuthenticationApi
import com.network.model.UserMasterResponse
import com.network.model.UserMasterResponseFields
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sign in with e-mail and password or with Facebook, or go on as a guest. A signed-in user's
 * session is saved in the preferences and the chat connection is opened before the home screen.
 * From here the user also reaches sign-up and forgot password. An account that has not entered
 * its verification code yet goes to the code screen (an emergency vehicle without a licence
 * picture uploads it first), and a Facebook account that has not finished sign-up goes to
 * sign-up with its Facebook profile filled in.
 */
class LoginActivity : BaseActivity() {

    companion object Launcher {
        /** Opens sign-in as a new task, from any context. */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }

        val launcher get() = Launcher

        /** The server's answer for a right password whose account has not entered its code yet. */
        private const val NOT_VERIFIED = 202
        /** The server's answer for a Facebook account that has not finished sign-up. */
        private const val SOCIAL_SIGNUP_NEEDED = 201
    }

    private val facebookLoginHelper by lazy { FacebookLoginHelper(this) }
    private var facebookToken: String? = null

    private val email get() = findViewById<AppCompatEditText>(ViewIds.editEmail).text.toString().trim()
    private val password get() = findViewById<AppCompatEditText>(ViewIds.editPassword).text.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<AppCompatButton>(ViewIds.btnLogin).setOnClickListener {
            if (validate()) signIn()
        }
        findViewById<AppCompatTextView>(ViewIds.txtSkipNow).setOnClickListener {
            PrefsHelper.putValue(prefs, "IS_GUEST", true)
            startActivity(Intent(this, HomeActivity::class.java))
            finishAffinity()
        }
        findViewById<AppCompatTextView>(ViewIds.txtForgotPass).setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        findViewById<LinearLayout>(ViewIds.llSignUp).setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        }
        findViewById<AppCompatButton>(ViewIds.btnFbLogin).setOnClickListener {
            signInWithFacebook()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Facebook's login screen answers here; the helper hands the result to its callback.
        facebookLoginHelper.onActivityResult(requestCode, resultCode, data)
    }

    private fun showError(message: String) {
        SnackbarHelper.showErrorSnackbar(findViewById<View>(ViewIds.rlLoginRoot), message, 2000)
    }

    private fun validate(): Boolean {
        when {
            email.isEmpty() -> showError(getString(R.string.please_enter_email))
            !AppUtils.isValidEmail(email) -> showError(getString(R.string.please_enter_valid_email))
            password.isEmpty() -> showError(getString(R.string.please_enter_password))
            else -> return true
        }
        return false
    }

    private fun signIn() {
        if (!AppUtils.checkNetworkConnected(this, true)) return
        showProgressDialog(this)
        ApiClient().createService(AuthenticationApi::class.java).oauthSigninPost(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            email,
            password,
            prefs.getString("pref_fcm_token", ""),
            2,
            Build.VERSION.RELEASE,
            Build.MODEL,
            getLanguage()
        ).enqueue(object : Callback<UserMasterResponse> {
            override fun onResponse(call: Call<UserMasterResponse>, response: Response<UserMasterResponse>) {
                onSignInResponse(response.body(), false)
            }

            override fun onFailure(call: Call<UserMasterResponse>, t: Throwable) {
                dismissProgressDialog()
                showApiError()
            }
        })
    }

    /**
     * A signed-in user opens home; an unverified one is sent to enter the code; anything else
     * shows the server's message.
     */
    private fun onSignInResponse(body: UserMasterResponse?, social: Boolean) {
        val user = body?.responseData
        when {
            body?.responseCode == 200 && user != null -> {
                saveSession(user, social)
                requestPermissions()
                connectXmpp(user.iUserId.toString())
            }
            body?.responseCode == NOT_VERIFIED && user != null -> {
                dismissProgressDialog()
                openVerification(user, social)
            }
            else -> {
                dismissProgressDialog()
                showError(body?.responseMessage ?: getString(R.string.api_error_msg))
            }
        }
    }

    /**
     * The code screen needs the account's token and id (to edit the address or number and to
     * upload a licence) but the user is not signed in until the code is entered. The code was
     * sent to the e-mail address the user signs in with.
     */
    private fun openVerification(user: UserMasterResponseFields, social: Boolean) {
        PrefsHelper.putValue(prefs, "AUTHORIZATION", user.vAccessToken)
        PrefsHelper.putValue(prefs, "USER_ID", user.iUserId)
        PrefsHelper.putValue(prefs, "IS_SOCIAL", social)
        val target = if (user.tiUserType == 2 && user.tiIsAddedProfId != 1)
            AccountVerificationActivity::class.java else VerifyPhoneNumberActivity::class.java
        startActivity(Intent(this, target)
            .putExtra("tiIsMobile", 0)
            .putExtra("email", user.vEmailId ?: email)
            .putExtra("MOB_NO", user.vMobileNumber ?: "")
            .putExtra("code", user.vISDCode ?: ""))
    }

    private fun signInWithFacebook() {
        if (!AppUtils.checkNetworkConnected(this, true)) return
        try {
            facebookLoginHelper.logIn(object : FacebookLoginHelper.LoginCallback {
                override fun onLoginSuccess(loginResult: LoginResult) {
                    facebookToken = loginResult.accessToken.token
                }

                override fun onProfileReceived(bundle: Bundle) {
                    facebookToken?.let { signInSocial(it, bundle) }
                }

                override fun onError(exception: FacebookException) {
                    showError(getString(R.string.msg_facebook_login_failed))
                }
            })
        } catch (e: FacebookException) {
            showError(getString(R.string.msg_facebook_login_failed))
        }
    }

    /** Signs in with the Facebook token; the profile fills what sign-up asks for a new account. */
    private fun signInSocial(accessToken: String, profile: Bundle) {
        val name = listOfNotNull(profile.getString("first_name"), profile.getString("last_name"))
            .joinToString(" ").ifEmpty { null }
        showProgressDialog(this)
        ApiClient().createService(AuthenticationApi::class.java).oauthSocialSigninPost(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "facebook",
            accessToken,
            getLanguage(),
            profile.getString("email"),
            name,
            prefs.getString("pref_fcm_token", ""),
            2,
            Build.VERSION.RELEASE,
            Build.MODEL
        ).enqueue(object : Callback<UserMasterResponse> {
            override fun onResponse(call: Call<UserMasterResponse>, response: Response<UserMasterResponse>) {
                val body = response.body()
                if (body?.responseCode == SOCIAL_SIGNUP_NEEDED) {
                    dismissProgressDialog()
                    openSocialSignUp(body.responseData, name, profile)
                } else {
                    onSignInResponse(body, true)
                }
            }

            override fun onFailure(call: Call<UserMasterResponse>, t: Throwable) {
                dismissProgressDialog()
                showApiError()
            }
        })
    }

    /**
     * Sign-up reads the Facebook profile from USER_PREF and sends the token kept in AUTHORIZATION,
     * so that the server completes this account.
     */
    private fun openSocialSignUp(user: UserMasterResponseFields?, name: String?, profile: Bundle) {
        val prefill = (user ?: UserMasterResponseFields()).apply {
            vName = vName.takeUnless { it.isNullOrEmpty() } ?: name
            vEmailId = vEmailId.takeUnless { it.isNullOrEmpty() } ?: profile.getString("email")
            vProfilePic = vProfilePic.takeUnless { it.isNullOrEmpty() } ?: profile.getString("profile_pic", "")
            tiGender = tiGender ?: when (profile.getString("gender")) {
                "male" -> 1
                "female" -> 2
                else -> 3
            }
        }
        PrefsHelper.putValue(prefs, "USER_PREF", Gson().toJson(prefill))
        PrefsHelper.putValue(prefs, "AUTHORIZATION", user?.vAccessToken)
        PrefsHelper.putValue(prefs, "IS_SOCIAL", true)
        startActivity(Intent(this, SignUpActivity::class.java).putExtra("FROM_SOCIAL", true))
    }

    /** The same session values as the verification step stores. */
    private fun saveSession(user: UserMasterResponseFields, social: Boolean) {
        mapOf(
            "IS_LOGGED" to true, "IS_GUEST" to false, "USER_PREF" to Gson().toJson(user),
            "IS_VERIFIED" to true, "USER_NAME" to user.vName, "AUTHORIZATION" to user.vAccessToken,
            "USER_ID" to user.iUserId, "is_licence_addded" to (user.tiIsAddedProfId == 1),
            "IS_EMERG" to (user.tiUserType == 2), "USER_PROFILE" to user.vProfilePic,
            "USE_CAR" to user.vehicle, "tiPedastrain" to user.tiPedastrain,
            "ADS_COUNT" to user.totalAdsCount, "OFFER_COUNT" to user.totalOfferCount,
            "VEHICLE_COUNT" to user.totalVehicleCount,
            "VEHICLE_TYPE" to if (getLanguage() == 1) user.vehicleTypeEn else user.vehicleTypeRu,
            "FRONT_LINE" to user.vFrontLine, "i_proximity" to user.iProximity,
            "vQrCodeImg" to user.vQrCodeImg, "IS_SOCIAL" to social
        ).forEach { (key, value) -> PrefsHelper.putValue(prefs, key, value) }
    }

    /** Opens home once the chat connection is up; an account that does not exist yet is created. */
    private fun connectXmpp(userId: String) {
        XmppManager.getInstance().connect(false, userId, object : StatusListener {
            override fun onStart() {
                getSharedPreferences("XMPP", Context.MODE_PRIVATE).edit().putString("JID", userId).apply()
                runOnUiThread {
                    dismissProgressDialog()
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                    finishAffinity()
                }
            }

            override fun onMessage(message: String) {
                if (message.contains("conflict")) {
                    PrefsHelper.putValue(prefs, "registerd_xmpp_user", userId)
                    XmppManager.getInstance().disconnect()
                    onStart()
                } else {
                    runOnUiThread { dismissProgressDialog() }
                }
            }

            override fun onEnd() {
                XmppManager.getInstance().createAccount()
            }
        })
    }
}
