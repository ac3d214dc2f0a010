/*
 * Collects an email, checks it, and sends a signed forgot-password request, then shows a dialog
 * whose button closes the screen. The button click runs validateEmail first and calls
 * sendResetLink only if it passes. sendResetLink shows a progress dialog, and both Retrofit
 * callbacks dismiss it. The dialog field keeps the success dialog so that its own click listener
 * can dismiss it before finishing the activity.
 */
package com.jallavia.authentication

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.AuthenticationApi
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * ForgotPasswordActivity
 *
 * This screen allows the user to enter their email
 * to receive a password reset link. After a successful request,
 * a dialog is displayed.
 *
 * Features:
 * - Validates email before sending request
 * - Calls forgot-password API
 * - Shows success dialog
 *
 * No additional arguments are required to open this screen.
 */
class ForgotPasswordActivity : BaseActivity(), View.OnClickListener {

    //region region Variables
    private var dialog: Dialog? = null
    //endregion

    //region region Send reset link
    private fun sendResetLink() {
        // Returns before the progress dialog is shown, so when there is no network there is no
        // spinner left to dismiss.
        if (!AppUtils.checkNetworkConnected(this, true)) return
        showProgressDialog(this)
        val apiService = ApiClient().createService(AuthenticationApi::class.java)
        // Reads the field again instead of taking a value from validateEmail, trimmed the same
        // way, so surrounding spaces are never sent.
        val email = findViewById<AppCompatEditText>(ViewIds.editEmail).text.toString().trim()

        // Nonce, timestamp and signature come from RequestSigner in that argument order, followed
        // by the email and the current language code.
        val call = apiService.oauthForgotPasswordPost(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            email,
            getLanguage()
        )

        // Retrofit runs the call in the background and on Android delivers these callbacks on the
        // main thread, so they can touch views directly.
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                // Dismissed first so the spinner closes on every response, including
                // non-successful HTTP statuses, which show nothing else.
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val result = response.body()!!
                    // An HTTP success still carries an app-level code; only 200 counts as sent,
                    // and any other code shows the server's message.
                    when (result.responseCode) {
                        200 -> {
                            //Link Sent popup
                            dialog = AppUtils.showForgotPasswordDialog(this@ForgotPasswordActivity, object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // Closes the dialog before finish() so it does not outlive the
                                    // activity's window.
                                    dialog?.dismiss()
                                    finish()
                                }
                            })
                        }

                        else -> {
                            // Shows the server's message on the root layout with the same 2000
                            // duration used for the validation errors.
                            SnackbarHelper.showErrorSnackbar(
                                findViewById<LinearLayout>(ViewIds.llFpRoot), result.responseMessage!!, 2000
                            )
                        }
                    }
                }
            }

            // Transport errors only close the spinner and log the stack trace.
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable?) {
                dismissProgressDialog()
                if (t != null) {
                    t.printStackTrace()
                }
            }
        })
    }

    //endregion region

    //region region onClick
    override fun onClick(v: View?) {
        // Compares view identity with the button looked up by id, so other views that use this
        // listener do nothing.
        if (v == findViewById<AppCompatButton>(ViewIds.btnGetLink)) {
            if (validateEmail()) {
                // Hides the keyboard before the request so the snackbar or dialog is not covered.
                AppUtils.hideKeyboard(this, findViewById<AppCompatButton>(ViewIds.btnGetLink))
                sendResetLink()
            }
        }
    }

    //endregion

    //region region onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        setToolbarTitle(getString(R.string.forgot_password), true, true)
        findViewById<AppCompatButton>(ViewIds.btnGetLink).setOnClickListener(this)
        AppUtils.attachFontWatcher(findViewById<AppCompatEditText>(ViewIds.editEmail), this)
    }
    //endregion

    //region region onValidation
    /**
     * Validates the entered email.
     *
     * @return true if the email is valid, otherwise shows error and returns false.
     */
    fun validateEmail(): Boolean {
        // Checks run in order, so an empty field gets the "enter email" message rather than the
        // format message.
        when {
            findViewById<AppCompatEditText>(ViewIds.editEmail).text.toString().trim().isEmpty() -> {
                SnackbarHelper.showErrorSnackbar(
                    findViewById<LinearLayout>(ViewIds.llFpRoot),
                    getString(R.string.please_enter_email), 2000
                )
                return false
            }

            // The format check gets the view itself, not the trimmed text used above.
            !AppUtils.isValidEmailView(findViewById<AppCompatEditText>(ViewIds.editEmail)) -> {
                SnackbarHelper.showErrorSnackbar(
                    findViewById<LinearLayout>(ViewIds.llFpRoot),
                    getString(R.string.please_enter_valid_email), 2000
                )
                return false
            }

            else -> {
                return true
            }
        }
    }
    //endregion
}
