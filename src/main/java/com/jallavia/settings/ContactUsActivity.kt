/*
 * Lets a signed-in user send a contact message made of a name, a title picked from a fixed spinner
 * list and a description. The submit button validates the form first, then submitContact posts it
 * with signed request headers, the stored bearer token, the email from the saved user profile and
 * the current language. A 200 code in the response body shows the server message and closes the
 * screen. A failed request or any other code leaves the form open with an error snackbar.
 */
package com.jallavia.settings

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.google.gson.Gson
import com.network.ApiClient
import com.network.api.ContactUsApi
import com.network.model.SuccessResponse
import com.network.model.UserMasterResponseFields
import kotlinx.android.synthetic.main.activity_contact_us.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactUsActivity : BaseActivity(), View.OnClickListener  {

    private fun setupToolbar() {
        imgBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.angle_left))
        setToolbarTitle(getString(R.string.contact_us), true, true)
    }

    private fun setupTitleSpinner() {
        AppUtils.clearSpinnerPadding(spinTitles)
        // The closed spinner draws items with item_spinner and the open list uses the platform
        // dropdown layout. Entries come from the contactUsTitles string array, which is why submit
        // can cast the selected item to String.
        val spinTitleAdapter = ArrayAdapter(this, R.layout.item_spinner, resources.getStringArray(R.array.contactUsTitles))
        spinTitleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinTitles.adapter = spinTitleAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        setupToolbar()
        setupTitleSpinner()
        // Only btnSubmit is registered, so onClick dispatches on that view's id.
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val one = v?.id
        when (one) {
            btnSubmit.id -> {
                // validateForm returns the first error message or null, and the else branch calls
                // it again to get the text for the snackbar.
                if (validateForm() == null) {
                    AppUtils.hideKeyboard(this, etDesc)
                    submitContact()
                } else {
                    SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content),
                            validateForm()!!, 2000)
                }
            }
        }
    }

    /**
     * Checks the name first, then the description, both after trimming. For example, a name of
     * three spaces yields alert_empty_title even when the description is also empty.
     */
    private fun validateForm(): String? {

        if (etName.text.toString().trim().isEmpty()) {
            return getString(R.string.alert_empty_title)
        }


        if (etDesc.text.toString().trim().isEmpty()) {
            return getString(R.string.alert_empty_description)
        }
        return null
    }

    private fun submitContact() {
        // Without a connection the method returns before the progress dialog is shown, so there is
        // nothing to dismiss.
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }

        showProgressDialog(this)
        val contactUsApi = ApiClient().createService(ContactUsApi::class.java)
        // Nonce, timestamp and signature come from the shared RequestSigner and are followed by
        // the bearer token read from the AUTHORIZATION preference. Name and description are
        // trimmed, matching what validateForm checked.
        contactUsApi.create(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", ""),
                etName.text.toString().trim(),
                getUserEmail(),
                spinTitles.selectedItem!! as String,
                etDesc.text.toString().trim(),
                getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>?, t: Throwable?) {
                dismissProgressDialog()
                t?.printStackTrace()
                // Falls back to the throwable's toString when it has no localized message.
                SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content),
                        t?.localizedMessage ?: t.toString(), 2000)
            }

            override fun onResponse(call: Call<SuccessResponse>?, response: Response<SuccessResponse>?) {
                dismissProgressDialog()
                if (response!!.isSuccessful) {
                    val res: SuccessResponse = response.body()!!
                    val responseCode = res.responseCode
                    // Success is judged by the responseCode in the body, not only by the HTTP
                    // status. A non-successful HTTP status just dismisses the dialog.
                    if (responseCode != null && responseCode == 200) {
                        try {
                            Toast.makeText(this@ContactUsActivity, response.body()!!.responseMessage, Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) { }
                        finish()
                    } else {
                        SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content),
                                res.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * Reads the user profile JSON saved under USER_PREF and returns its vEmailId. When nothing is
     * stored it returns an empty string without parsing.
     */
    private fun getUserEmail(): String {
        val strUserInfo = PrefsHelper.get(prefs, "USER_PREF", "")
        if (strUserInfo!!.isNotEmpty()) {
            val loginResponseFields = Gson().fromJson(strUserInfo, UserMasterResponseFields::class.java)
            return loginResponseFields.vEmailId!!
        }
        return ""
    }
}
