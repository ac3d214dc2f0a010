package com.jallavia.authentication

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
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
 * Sign in with e-mail and password, or go on as a guest. A signed-in user's session is saved in
 * the preferences and the chat connection is opened before the home screen.
 */
class LoginActivity : BaseActivity() {

    companion object Launcher {
        /** Opens sign-in as a new task, from any context. */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }

        val launcher get() = Launcher
    }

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
                val user = response.body()?.responseData
                if (response.body()?.responseCode != 200 || user == null) {
                    dismissProgressDialog()
                    showError(response.body()?.responseMessage ?: getString(R.string.api_error_msg))
                    return
                }
                saveSession(user)
                requestPermissions()
                connectXmpp(user.iUserId.toString())
            }

            override fun onFailure(call: Call<UserMasterResponse>, t: Throwable) {
                dismissProgressDialog()
                showApiError()
            }
        })
    }

    /** The same session values as the verification step stores. */
    private fun saveSession(user: UserMasterResponseFields) {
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
            "vQrCodeImg" to user.vQrCodeImg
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
