/*
 * Runs a change-password screen for a signed-in user. onCreate sets the layout and toolbar, then
 * setupListeners wires the reset button and a show/hide eye icon on each of the three password
 * fields. When the button is tapped, validateInputs returns either an error message or an empty
 * string. An empty string leads to callChangePasswordApi, which sends a signed Retrofit request
 * and handles its callbacks. The three visibility flags are shared only with the touch listeners,
 * and each flag tracks which state its own field is currently in.
 */
package com.jallavia.authentication

import android.content.Context
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.showToast
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.SuccessResponse
import kotlinx.android.synthetic.main.activity_change_password.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : BaseActivity() {

    /**
     * A value of false means the field is treated as masked. The touch listener reads this flag to
     * decide which way to toggle, then flips it.
     */
    private var currentPasswordVisible = false
    private var newPasswordVisible = false
    private var confirmPasswordVisible = false

    /**
     * Checks run in field order and the first failure wins, so the result is always a single
     * message; when every check passes it returns "". Each value is trimmed first, so a field
     * holding only "   " fails its emptiness check.
     */
    private fun validateInputs(): String {
        return when {

            TextUtils.isEmpty(editCurrentPassword.text.toString().trim()) -> {
                getString(R.string.error_current_password)
            }
            TextUtils.isEmpty(editNewPassword.text.toString().trim()) -> {
                getString(R.string.error_new_password)
            }
            TextUtils.isEmpty(editConfirmNewPass.text.toString().trim()) -> {
                getString(R.string.error_confirm_password)
            }
            // Runs only when all three fields are non-empty, and compares the trimmed texts, so
            // "abc " and "abc" count as a match.
            passwordsDiffer(
                editNewPassword.text.toString().trim(),
                editConfirmNewPass.text.toString().trim()
            ) -> {
                getString(R.string.error_password_not_match)
            }
            else -> ""
        }
    }

    private fun setupListeners() {
        btnReset.setOnClickListener {

            try {
                val inputMethodManager =
                    this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard so the snackbar or dialog is not covered. If nothing has
                // focus, currentFocus is null and a null token is passed.
                inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                val validationError = validateInputs()
                when {
                    // An empty message means validation passed. Anything else is shown for 2000 ms
                    // and no request is sent.
                    !TextUtils.isEmpty(validationError) -> {
                        SnackbarHelper.showErrorSnackbar(
                            llChangepwd,
                            validationError,
                            2000
                        )
                    }
                    else -> {
                        callChangePasswordApi()

                    }

                }
            } catch (e: Throwable) {
                // Any throwable from this handler is printed and not rethrown, so the click
                // handler returns normally.
                e.printStackTrace()
            }
        }

        editCurrentPassword.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                // Only the finger-lift action is handled. The event is force-unwrapped, so a null
                // event would throw here.
                if (event!!.action == MotionEvent.ACTION_UP) {
                    // compoundDrawables[2] is the right-hand drawable, and a tap counts when its x
                    // falls within that icon's width of the right edge. For example, with width
                    // 600 and icon width 48, any x >= 552 toggles. If no right drawable is set,
                    // the !! throws.
                    if (event.getX() >= (editCurrentPassword.width - editCurrentPassword.compoundDrawables[2]?.getBounds()
                            ?.width()!!)
                    ) {

                        if (currentPasswordVisible) {
                            currentPasswordVisible = false
                            editCurrentPassword.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.view_password, 0
                            )
                            editCurrentPassword.transformationMethod =
                                PasswordTransformationMethod()
                        } else {
                            currentPasswordVisible = true
                            editCurrentPassword.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.password_visible, 0
                            )
                            editCurrentPassword.transformationMethod =
                                HideReturnsTransformationMethod.getInstance()
                        }
                        // Moves the cursor back to the end of the text after the transformation
                        // change.
                        editCurrentPassword.setSelection(editCurrentPassword.text!!.length)
                        // Returning true consumes the lift, so the EditText does not also act on
                        // the tap. Returning false below leaves ordinary touches to the field.
                        return true
                    }
                }
                return false
            }
        })

        // Same hit test and toggle as the current-password field, driven by newPasswordVisible.
        editNewPassword.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                if (event!!.action == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (editNewPassword.width - editNewPassword.compoundDrawables[2]?.getBounds()
                            ?.width()!!)
                    ) {

                        if (newPasswordVisible) {
                            newPasswordVisible = false
                            editNewPassword.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.view_password,
                                0
                            )
                            editNewPassword.transformationMethod =
                                PasswordTransformationMethod()
                        } else {
                            newPasswordVisible = true
                            editNewPassword.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.password_visible,
                                0
                            )
                            editNewPassword.transformationMethod =
                                HideReturnsTransformationMethod.getInstance()
                        }
                        editNewPassword.setSelection(editNewPassword.text!!.length)
                        return true
                    }
                }
                return false
            }
        })

        // Same hit test and toggle again, driven by confirmPasswordVisible.
        editConfirmNewPass.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                if (event!!.action == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (editConfirmNewPass.width - editConfirmNewPass.compoundDrawables[2]?.getBounds()
                            ?.width()!!)
                    ) {

                        if (confirmPasswordVisible) {
                            confirmPasswordVisible = false
                            editConfirmNewPass.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.view_password,
                                0
                            )
                            editConfirmNewPass.transformationMethod =
                                PasswordTransformationMethod()
                        } else {
                            confirmPasswordVisible = true
                            editConfirmNewPass.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.password_visible,
                                0
                            )
                            editConfirmNewPass.transformationMethod =
                                HideReturnsTransformationMethod.getInstance()
                        }
                        editConfirmNewPass.setSelection(editConfirmNewPass.text!!.length)
                        return true
                    }
                }
                return false
            }
        })
    }

    private fun callChangePasswordApi() {
        AppUtils.checkNetworkConnected(this@ChangePasswordActivity,true)

        // Both onResponse and onFailure dismiss this dialog, so each outcome of the request closes
        // it.
        showProgressDialog(this@ChangePasswordActivity)

        val registerApi = ApiClient().createService(UserApi::class.java)

        // The nonce, timestamp and signature each come from the shared RequestSigner instance and
        // are passed as the first three arguments of changePassword.
        val nonce = RequestSigner.instance.getNonce()

        val timestamp = RequestSigner.instance.getTimestamp()

        val signature = RequestSigner.instance.getSignature()

        // Reads the saved token from getPreferences() under the key AUTHORIZATION and prefixes the
        // Bearer scheme.
        val authToken = "Bearer ${getPreferences().getString("AUTHORIZATION", "")!!}"

        // Sends the same trimmed values that validateInputs checked, together with the value of
        // getLanguage().
        val call = registerApi.changePassword(nonce, timestamp, signature,
            authToken,
            editCurrentPassword.text.toString().trim(),
            editNewPassword.text.toString().trim(),
            editConfirmNewPass.text.toString().trim(),
            getLanguage()
        )
        // enqueue returns at once. Retrofit on Android delivers these callbacks on the main
        // thread, which is why they can touch the views directly.
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>?, response: Response<SuccessResponse>?) {
                dismissProgressDialog()
                // There are two levels of success: the HTTP status must be successful, and the
                // body's responseCode must be 200. A 2xx reply with another responseCode shows the
                // server's own message; a non-2xx reply shows the generic message. A null body or
                // message is force-unwrapped and would throw.
                if (response!!.isSuccessful) {
                    if (response.body()!!.responseCode == 200) {
                        // Clears all three fields before the toast and finish.
                        editCurrentPassword.setText("")
                        editNewPassword.setText("")
                        editConfirmNewPass.setText("")
                        showToast(this,
                            this@ChangePasswordActivity,
                            response.body()!!.responseMessage!!,
                            Toast.LENGTH_SHORT)

                        // Closes the screen only after the server confirms the change; every other
                        // outcome leaves the user here to retry.
                        finish()
                    }
                    else {
                        SnackbarHelper.showErrorSnackbar(
                            llChangepwd,
                            response.body()!!.responseMessage!!,
                            2000
                        )
                    }
                } else {
                    SnackbarHelper.showErrorSnackbar(
                        llChangepwd,
                        getString(R.string.something_went_wrong),
                        2000
                    )
                }
            }

            // Reached when the request could not complete or its reply could not be handled; the
            // user sees the generic message.
            override fun onFailure(call: Call<SuccessResponse>?, t: Throwable?) {
                dismissProgressDialog()
                SnackbarHelper.showErrorSnackbar(
                    llChangepwd,
                    getString(R.string.something_went_wrong),
                    2000
                )
            }
        })

    }

    /**
     * Returns true when the two strings are not equal. The comparison is exact and case-sensitive,
     * so "Pass" and "pass" differ.
     */
    fun passwordsDiffer(newPassword: String, confirmNewPass: String): Boolean {
        return newPassword != confirmNewPass
    }

    /**
     * setContentView must come before setupListeners, because the synthetic view properties look
     * up their views in the content layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // Initialize shared toolbar from BaseActivity
        setToolbarTitle(getString(R.string.change_password), isShowAppLogo = true, isShowBackBtn = true)
        setupListeners()
    }

}
