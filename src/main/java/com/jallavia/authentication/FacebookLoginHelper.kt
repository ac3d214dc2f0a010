/*
 * Runs a Facebook login through LoginManager, then fetches the user's profile with a Graph "me"
 * request and hands both results back through LoginCallback. logIn requests the public_profile and
 * email permissions and registers a FacebookCallback on the shared CallbackManager. The host
 * activity must forward its onActivityResult here so that callback fires. On success the login
 * result is reported first, then fetchProfile runs asynchronously and profileToBundle turns the
 * JSON reply into a Bundle for the stored listener, also keeping the values in the internal
 * properties.
 */
package com.jallavia.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jallavia.chat.jid.LogUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.util.Arrays

class FacebookLoginHelper(private val context: Context) {

    /**
     * Created once in init and used by both registerCallback and onActivityResult, so both must go
     * through the same instance.
     */
    private val callbackManager: CallbackManager
    /**
     * Only replaced by a non-null callback, so a profile reply goes to the last listener given to
     * logIn, or nowhere if none was.
     */
    private var listener: LoginCallback? = null
    private val logTag = FacebookLoginHelper::class.simpleName

    /**
     * Set only when profileToBundle finds the matching key; reading one whose key never arrived
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var emailAddress: String
    internal lateinit var facebookId: String
    internal lateinit var firstName: String
    internal lateinit var lastName: String
    internal lateinit var gender: String


    init {
        callbackManager = CallbackManager.Factory.create()
    }

    fun fetchProfile(accessToken: AccessToken) {
        val request = GraphRequest.newMeRequest(accessToken) { jsonObject, response ->
            if (listener != null) {
                listener!!.onProfileReceived(profileToBundle(jsonObject))
            }
        }
        val parameters = Bundle()
        // Email and gender may be missing from the reply, which is why profileToBundle checks each
        // optional key with has.
        parameters.putString("fields", "id,first_name,last_name,email,gender")
        request.parameters = parameters
        request.executeAsync()
    }


    /**
     * For {"id":"42","first_name":"Ann"} the result holds profile_pic ".../42/picture?type=large",
     * idFacebook "42" and first_name "Ann". A missing "id" makes getString throw, so the bundle
     * comes back empty.
     */
    private fun profileToBundle(obj: JSONObject): Bundle {
        val bundle = Bundle()
        try {
            facebookId = obj.getString("id")
            try {
                val profilePicURL = URL("https://graph.facebook.com/" + facebookId + "/picture?type=large")
                LogUtils.logInfo("profile_pic", profilePicURL.toString())

                bundle.putString("profile_pic", profilePicURL.toString())
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            bundle.putString("idFacebook", facebookId)
            if (obj.has("first_name")) {
                firstName = obj.getString("first_name")
                bundle.putString("first_name", firstName)
            }
            if (obj.has("last_name")) {
                lastName = obj.getString("last_name")
                bundle.putString("last_name", lastName)
            }
            if (obj.has("email")) {
                emailAddress = obj.getString("email")
                bundle.putString("email", emailAddress)
            }
            if (obj.has("gender")) {
                gender = obj.getString("gender")
                bundle.putString("gender", gender)
            }
        } catch (e: Exception) {
            // Filling stops at the first exception; the bundle keeps whatever keys were already
            // put.
            LogUtils.logDebug(logTag!!, "BUNDLE Exception : $e")
        }

        return bundle
    }


    fun logIn(callback: LoginCallback?) {
        if (callback != null) {
            listener = callback
        }
        // The cast throws ClassCastException unless the helper was built with an
        // AppCompatActivity.
        LoginManager.getInstance().logInWithReadPermissions(context as AppCompatActivity, Arrays.asList("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // Success is reported before the profile request starts, so onProfileReceived
                // always arrives later.
                callback?.onLoginSuccess(loginResult)
                val accessToken = loginResult.accessToken
                fetchProfile(accessToken)
            }

            override fun onCancel() {
                callback?.onCancel()
            }

            override fun onError(exception: FacebookException) {
                callback?.onError(exception)
            }
        })

    }

    interface LoginCallback {
        fun onLoginSuccess(loginResult: LoginResult)

        fun onProfileReceived(bundle: Bundle)

        /**
         * The empty default bodies let implementers handle only success and profile delivery.
         */
        fun onCancel() {

        }

        fun onError(exception: FacebookException) {

        }
    }

    /**
     * Without this call from the activity, no FacebookCallback method ever runs.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
