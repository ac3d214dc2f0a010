/*
 * Collects the user's choice of email or phone verification with its contact details and country
 * dialing code, then registers the account with the server. Creating the view runs setupListeners,
 * which wires the next button and calls loadCountries to fill the code spinner. A click runs
 * validateInput, then uploads a local avatar through uploadAvatar if there is one, and then calls
 * signUp. A 200 response from signUp stores tokens and ids in preferences, copies the entered
 * contact details into SignUpActivity.sharedFormData, notifies the AuthListener and moves the
 * activity's pager on. Every view is reached through findCachedViewById, whose cache is emptied in
 * onDestroyView.
 */
package com.jallavia.authentication

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import app.callbacks.AuthListener
import app.callbacks.DataSender
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.other.CustomViewPager
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.AuthenticationApi
import com.network.model.CountryListResponse
import com.network.model.CountryResponseFields
import com.network.model.UserMasterResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class SignUpTypeFragment : BaseFragment() {
    /**
     * Set only in onAttach, and only when the host context implements AuthListener; it stays null
     * otherwise.
     */
    private var listener: AuthListener? = null
    /**
     * Filled from the user id in a successful sign-up response.
     */
    private var registeredUserId: String? = null
    /**
     * Holds the full server list, including entries with empty ISD codes that the spinner leaves
     * out.
     */
    private var countryList: ArrayList<CountryResponseFields> = ArrayList()
    /**
     * Set by populateFields and compared against the trimmed spinner entries in loadCountries; it
     * stays empty until populateFields runs, so the first entry is selected.
     */
    private var countryCode: String = ""

    // Views are looked up once and kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Builds the sign-up request from SignUpActivity.sharedFormData and the on-screen fields, then
     * handles the reply asynchronously. profileImage is null when there is no avatar, so the image
     * argument is sent as null; any other value goes through uploadImage first.
     */
    private fun signUp(profileImage: String? = null) {
        AppUtils.checkNetworkConnected(activity as Context, true)
        showProgressDialog(activity as Context)
        val api = ApiClient().createService(AuthenticationApi::class.java)
        // Verification type is sent as 0 for email and 1 for phone. Gender maps the spinner position
        // to 1 for male, 2 for female and 3 for anything else. Social sign-ups send "Bearer " plus
        // the stored AUTHORIZATION token; other sign-ups send "Bearer " with nothing after it.
        api.oauthSignupPost(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            SignUpActivity.sharedFormData.firstName,
            (findCachedViewById(ViewIds.editEmailVerification) as AppCompatEditText?)!!.text.toString().trim(),
            SignUpActivity.sharedFormData.password,
            SignUpActivity.sharedFormData.city,
            SignUpActivity.sharedFormData.country,
            0,
            if ((findCachedViewById(ViewIds.rbEmailVerification) as AppCompatRadioButton?)!!.isChecked) 0 else 1,
            when (SignUpActivity.sharedFormData.gender) {
                "0" -> 1 //male
                "1" -> 2 //female
                else -> 3
            },
            SignUpActivity.sharedFormData.yearOfBirth,
            (findCachedViewById(ViewIds.ccp) as AppCompatSpinner?)!!.selectedItem.toString(),
            (findCachedViewById(ViewIds.editPhoneVerification) as AppCompatEditText?)!!.text.toString().trim(),
            profileImage?.let { uploadImage(it) }, null, null, null, null,
            null, null, null, null,
            "Bearer " + if (!SignUpActivity.sharedFormData.isSocial) "" else (activity as BaseActivity)
                .prefs.getString("AUTHORIZATION", "")!!,

            language
        ).enqueue(object : Callback<UserMasterResponse> {
            // A transport failure only closes the progress dialog; the user gets no message and
            // the form stays as it is.
            override fun onFailure(call: Call<UserMasterResponse>?, t: Throwable?) {
                t!!.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<UserMasterResponse>?,
                response: Response<UserMasterResponse>?
            ) {
                dismissProgressDialog()
                // A non-2xx HTTP reply does nothing beyond closing the dialog.
                if (response!!.isSuccessful) {
                    val res: UserMasterResponse = response.body()!!
                    if (res.responseCode == 200) {
                        // The view may already be destroyed when the response arrives; there is
                        // then no form to read or page to move on to.
                        if (view == null) return
                        SnackbarHelper.showPrimarySnackbar(
                            findCachedViewById(
                                ViewIds.rlCarType
                            ) as RelativeLayout,
                            res.responseMessage!!,
                            2000
                        )
                        // These preference writes take place before the page changes, so the next
                        // screens can read the new token, vehicle flag and user id from
                        // preferences.
                        registeredUserId = res.responseData!!.iUserId.toString()
                        PrefsHelper.putValue(
                            preferences,
                            "AUTHORIZATION",
                            res.responseData!!.vAccessToken
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "USE_CAR",
                            res.responseData!!.vehicle
                        )
                        PrefsHelper.putValue(
                            preferences,
                            "tiPedastrain", res.responseData!!.tiPedastrain
                        )

                        PrefsHelper.putValue(
                            preferences,
                            "USER_ID", res.responseData!!.iUserId
                        )
                        // Uses the same 0 for email, 1 for phone mapping as the request, so the
                        // stored mobileType matches what the server got.
                        SignUpActivity.sharedFormData.mobileType = if ((findCachedViewById(ViewIds.rbEmailVerification) as AppCompatRadioButton?)!!.isChecked) 0 else 1
                        SignUpActivity.sharedFormData.phoneNumber = (findCachedViewById(ViewIds.editPhoneVerification) as AppCompatEditText?)!!.text.toString().trim()
                        SignUpActivity.sharedFormData.email = (findCachedViewById(ViewIds.editEmailVerification) as AppCompatEditText?)!!.text.toString().trim()

                        // sharedFormData is updated just above so that the listener receives the
                        // verified email and phone along with the rest of the form.
                        notifySignUpData()
                        // Jumps straight to pager index 2, the third page, and then sets the
                        // activity title and the selector background for that step.
                        val vp: CustomViewPager = (activity as SignUpActivity).findViewById<View>(ViewIds.vpSignUp) as CustomViewPager
                        vp.currentItem = 2
                        ((activity as SignUpActivity).findViewById<View>(
                            ViewIds.textTitle
                        ) as AppCompatTextView).text = getString(R.string.title_activity_sign_up)
                        ((activity as SignUpActivity).findViewById<View>(
                            ViewIds.imgSelector
                        ) as AppCompatImageView).setBackgroundResource(R.drawable.bg_circle_white)
                    } else {
                        // findCachedViewById returns null once the view is gone, so the error
                        // message is skipped rather than cast from null.
                        if (findCachedViewById(ViewIds.rlCarType) != null)
                            SnackbarHelper.showErrorSnackbar(
                                findCachedViewById(
                                    ViewIds.rlCarType
                                ) as RelativeLayout, res.responseMessage!!, 3000
                            )
                    }
                }
            }
        })
    }

    /**
     * Fetches the country list and fills the dialing-code spinner. It is called from
     * setupListeners and again from populateFields, so the adapter is rebuilt each time with the
     * current countryCode.
     */
    private fun loadCountries() {
        AppUtils.checkNetworkConnected(activity as Context, true)
        showProgressDialog(activity as Context)
        val api = ApiClient().createService(AuthenticationApi::class.java)
        api.oauthCountriesGet(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(), language
        ).enqueue(object : Callback<CountryListResponse?> {
            override fun onFailure(call: Call<CountryListResponse?>?, t: Throwable?) {
                t?.printStackTrace()
                dismissProgressDialog()
            }
            override fun onResponse(
                call: Call<CountryListResponse?>?,
                response: Response<CountryListResponse?>?
            ) {
                dismissProgressDialog()
                if (response!!.isSuccessful) {
                    if (response.body()?.responseCode == 200) {
                        countryList = response.body()?.responseData as ArrayList<CountryResponseFields>
                        val countryNames: ArrayList<String> = ArrayList()
                        var i = 0
                        for (countryResponseFields in countryList) {
                            // Entries with an empty ISD code are skipped, so spinner positions
                            // index countryNames, not countryList. For example, codes "", "+1" and
                            // "+44" give the names "+1" and "+44", and "+44" sits at position 1.
                            if (countryResponseFields.vISDCode!!.isEmpty()) continue
                            countryNames.add(countryResponseFields.vISDCode!!)
                        }
                        // The adapter needs a Context, so it is only built while the fragment is
                        // attached to an activity.
                        if (getActivity() != null) {
                            val codeAdapter: ArrayAdapter<String> = ArrayAdapter(
                                getActivity()!!,
                                R.layout.item_spinner, countryNames
                            )
                            codeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            val spinner =
                                findCachedViewById(ViewIds.ccp) as AppCompatSpinner?
                            spinner!!.adapter = codeAdapter
                        }

                        // Select the stored country code, or the first entry when it is not found
                        for (z in countryNames.indices) {
                            val isdCode = countryNames[z]
                            if (isdCode.trim() == countryCode) {
                                i = z
                                break
                            }
                        }
                        (findCachedViewById(ViewIds.ccp) as AppCompatSpinner?)?.setSelection(i)
                    }
                }
            }
        })
    }

    /**
     * Returns any value that does not start with the bucket prefix unchanged. Otherwise it returns
     * the substring that begins at the first "/" in the string.
     */
    private fun uploadImage(_Url: String): String {
        var sImage = ""
        if (_Url.startsWith("https://files.example/bucket")) {
            val start = _Url.indexOf("/")
            val end = _Url.length
            sImage = _Url.subSequence(start, end).toString()
        } else
            sImage = _Url
        return sImage
    }

    /**
     * Must run after the view exists, because the button lookup is force-unwrapped.
     */
    private fun setupListeners() {
        (findCachedViewById(ViewIds.btnNextType) as AppCompatButton?)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (validateInput()) {
                    // There are three cases. A profilePic already under the bucket prefix is sent
                    // as it is. Any other non-empty value is treated as a local file path and
                    // uploaded first. An empty value signs up without an image.
                    if (SignUpActivity.sharedFormData.profilePic.startsWith("https://files.example/bucket")) {
                        signUp(SignUpActivity.sharedFormData.profilePic)
                    } else if (SignUpActivity.sharedFormData.profilePic.isNotEmpty()) {
                        uploadAvatar(File(SignUpActivity.sharedFormData.profilePic))
                    } else {
                        signUp()
                    }
                }
            }
        })
        loadCountries()
    }

    /**
     * Uploads the avatar file, then continues the sign-up with whatever path the upload callback
     * returns.
     */
    private fun uploadAvatar(avatarFile: File) {

        // Unlike signUp, this stops early when there is no network, so no dialog is shown and no
        // upload starts.
        if (!AppUtils.checkNetworkConnected(activity as Context, true)) return

        showProgressDialog(activity as Context)

        S3PathBuilder().resolveFile(avatarFile)
        AppUtils.uploadFileToS3(activity!!, avatarFile, object : DataSender {
            override fun onUploadProgress(_i: Int) {}
            // A failed upload arrives here: its dialog closes and the user is told.
            override fun onUploadFailed(mData: String) {
                dismissProgressDialog()
                if (findCachedViewById(ViewIds.rlCarType) != null)
                    SnackbarHelper.showErrorSnackbar(
                        findCachedViewById(ViewIds.rlCarType) as RelativeLayout,
                        getString(R.string.api_error_msg), 2000
                    )
            }

            // The progress dialog from this method stays open here. signUp shows its own dialog,
            // and that dialog is closed when the sign-up reply arrives.
            override fun onDataReceived(mData: String) {
                LogUtils.logDebug("mData==>>", "==>>$mData")
                signUp(mData)
            }
        }, S3PathBuilder().getUsersPath()
        )
    }

    /**
     * Replaces the shared form data entirely with mData and restores the email, phone and country
     * code fields. It must only be called while the view exists, or the force-unwrapped lookups
     * throw.
     */
    fun populateFields(mData: SignUpData) {
        SignUpActivity.sharedFormData = mData

        (findCachedViewById(ViewIds.editEmailVerification) as AppCompatEditText?)!!.setText(mData.email)
        (findCachedViewById(ViewIds.editPhoneVerification) as AppCompatEditText?)!!.setText(mData.phoneNumber)

        // This must be set before loadCountries runs, because that method's selection loop reads
        // it.
        countryCode = mData.countryCode
        loadCountries()
    }

    /**
     * Checks only the fields of the chosen verification method and shows the first problem in a
     * snackbar. If neither radio button is checked it passes without any check.
     */
    fun validateInput(): Boolean {
        if ((findCachedViewById(ViewIds.rbEmailVerification) as AppCompatRadioButton?)!!.isChecked) {
            if ((findCachedViewById(ViewIds.editEmailVerification) as AppCompatEditText?)!!.text.toString()
                    .trim().isEmpty()
            ) {
                SnackbarHelper.showErrorSnackbar(
                    findCachedViewById(ViewIds.rlCarType) as RelativeLayout,
                    getString(R.string.please_enter_email), 2000
                )
            } else if (!AppUtils.isValidEmailView(
                    findCachedViewById(
                        ViewIds.editEmailVerification
                    ) as AppCompatEditText
                )
            ) {
                SnackbarHelper.showErrorSnackbar(
                    findCachedViewById(ViewIds.rlCarType) as RelativeLayout,
                    getString(R.string.please_enter_valid_email), 2000
                )
            } else {
                return true
            }
        } else if ((findCachedViewById(ViewIds.rbTelephoneVerification) as AppCompatRadioButton?)!!.isChecked) {
            if ((findCachedViewById(ViewIds.editPhoneVerification) as AppCompatEditText?)!!.text.toString()
                    .trim().isEmpty()
            ) {
                SnackbarHelper.showErrorSnackbar(
                    findCachedViewById(ViewIds.rlCarType) as RelativeLayout,
                    getString(R.string.please_enter_number), 2000
                )
            } else if ((findCachedViewById(ViewIds.editPhoneVerification) as AppCompatEditText?)!!.text.toString()
                    .trim().length > 12
            ) {
                SnackbarHelper.showErrorSnackbar(
                    findCachedViewById(ViewIds.rlCarType) as RelativeLayout,
                    getString(R.string.please_enter_valid_number),
                    2000
                )
            } else {
                return true
            }
        } else {
            return true
        }
        // Reached only after one of the error snackbars has been shown.
        return false
    }

    /**
     * The host activity must implement AuthListener, because listener is force-unwrapped here.
     */
    fun notifySignUpData() {
        listener!!.onAuthenticated(SignUpActivity.sharedFormData)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AuthListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeps the soft keyboard hidden when this page's window gets focus.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        return inflater.inflate(R.layout.fragment_signup_type_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    /**
     * Creates the map on first use and returns a cached view when there is one. On a miss it looks
     * the id up under getView() and caches the result. A missing id is stored as null and looked
     * up again on the next call. With no root view it returns null and caches nothing.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache here keeps views from the destroyed layout from being returned after
        // the view is created again.
        clearCachedViews()
    }
}
