/*
 * Runs the first sign-up step: it collects name, email, password, phone, birth year, gender,
 * country, city and a cropped profile photo, validates them, and copies them into
 * SignUpActivity.sharedFormData before moving the pager to page 1. onViewCreated wires the views
 * and then calls setupForm. setupForm builds the gender list, prefills the form from a stored
 * social profile when the intent carries FROM_SOCIAL, and starts loadCountries. Choosing a country
 * then runs loadCities through the country spinner listener. countries and cities hold the server
 * lists in the same order as their spinners, so a spinner position indexes them directly. The
 * photo goes through a permission request, the image picker and UCrop, and onActivityResult shows
 * and records the result.
 */
package com.jallavia.authentication

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ids.ViewIds.btnNext
import app.ids.ViewIds.ccp
import app.ids.ViewIds.editEmail
import app.ids.ViewIds.editName
import app.ids.ViewIds.editNumber
import app.ids.ViewIds.editPassword
import app.ids.ViewIds.editYearBirth
import app.ids.ViewIds.flSupRoot
import app.ids.ViewIds.ilEmail
import app.ids.ViewIds.ilPassword
import app.ids.ViewIds.imgChangeProfile
import app.ids.ViewIds.imgSelector
import app.ids.ViewIds.imgUserProfile
import app.ids.ViewIds.spinnerCity
import app.ids.ViewIds.spinnerCountry
import app.ids.ViewIds.spinnerGender
import app.ids.ViewIds.textGender
import app.ids.ViewIds.textTitle
import app.ids.ViewIds.vpSignUp
import app.callbacks.AuthListener
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.other.CustomViewPager
import com.jallavia.utils.AppUtils
import com.jallavia.utils.AppUtils.attachFontWatcher
import com.jallavia.utils.AppUtils.clearSpinnerPadding
import com.jallavia.utils.AppUtils.isValidEmailView
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.SnackbarHelper.showErrorSnackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.network.ApiClient
import com.network.api.AuthenticationApi
import com.network.model.CityListResponse
import com.network.model.CityResponseFields
import com.network.model.CountryListResponse
import com.network.model.CountryResponseFields
import com.network.model.UserMasterResponseFields
import com.yalantis.ucrop.UCrop
import net.alhazmy13.mediapicker.Image.ImagePicker
import java.io.File
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host must be a SignUpActivity, because the code casts activity to it when advancing. The
 * listener is taken from the context in onAttach only when that context implements AuthListener.
 */
class SignUpStep1Fragment : BaseFragment() {

    /**
     * Created in setupForm, so onRequestPermissionsResult depends on setupForm having run in
     * onViewCreated.
     */
    private lateinit var mRunTimePermission: RunTimePermission
    /**
     * Crop settings passed to UCrop in startCrop. The field is null until setupForm assigns it,
     * and startCrop asserts it is non-null.
     */
    private var pickerOptions: com.miguelbcr.ui.rx_paparazzo2.entities.Options? = null
    /**
     * Whether the password is shown as plain text. Only the touch listener and setPasswordVisible
     * change it.
     */
    private var passwordVisible = false
    private var listener: AuthListener? = null
    /**
     * Replaced by loadCountries. Row i of both spinnerCountry and ccp is countries[i].
     */
    private var countries = ArrayList<CountryResponseFields>()
    /**
     * Replaced by loadCities for the selected country. Row i of spinnerCity is cities[i].
     */
    private var cities = ArrayList<CityResponseFields>()
    /**
     * Set only when the form is prefilled after a social login. The list callbacks use it to
     * reselect the user's ISD code and city once each list arrives.
     */
    private var socialUser: UserMasterResponseFields? = null
    /**
     * Year the picker opens on. It matches the "2000" written into the field in onViewCreated.
     */
    private var birthYear = 2000
    private var currentYear = Calendar.getInstance()[Calendar.YEAR]
    /**
     * currentYear is read once, when the fragment is created. The picker allows years from
     * currentYear minus 100 up to currentYear minus 13, so the latest selectable birth year is 13
     * years back.
     */
    private var maxBirthYear = currentYear - 13
    private var minBirthYear = currentYear - 100

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.signup_fragment1, container, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Hands the result to RunTimePermission, which calls the PermissionCallback registered in
        // setupForm.
        mRunTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        clearSpinnerPadding(view.findViewById<AppCompatSpinner>(spinnerGender))
        clearSpinnerPadding(view.findViewById<AppCompatSpinner>(spinnerCity))

        attachFontWatcher(view.findViewById<AppCompatEditText>(editName), activity as Context)
        attachFontWatcher(view.findViewById<AppCompatEditText>(editEmail), activity as Context)
        attachFontWatcher(view.findViewById<AppCompatEditText>(editPassword), activity as Context)
        attachFontWatcher(view.findViewById<AppCompatEditText>(editNumber), activity as Context)

        // Keeps the code spinner and the city list in step with the chosen country.
        view.findViewById<AppCompatSpinner>(spinnerCountry).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (view != null)
                    view.setPadding(0, 0, 0, 0)
                // ccp is moved to the same position, which works because loadCountries fills both
                // adapters from countries in one order. For example, picking row 3 selects the
                // fourth ISD code and requests cities for countries[3].iCountryId.
                if (countries.size > 0)
                    requireView().findViewById<AppCompatSpinner>(ccp).setSelection(position)
                loadCities(countries[position].iCountryId.toString())
            }
        }

        // A tap on the right-hand drawable toggles the password visibility
        view.findViewById<AppCompatEditText>(editPassword).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // compoundDrawables is ordered left, top, right, bottom, so index 2 is the
                // right-hand icon.
                val drawableRight = 2
                // The hit area is the icon's width measured from the right edge. With a 600 px
                // wide field and a 48 px icon, a tap at x of 552 or more toggles.
                if (event.x >= (view.findViewById<AppCompatEditText>(editPassword).width - view.findViewById<AppCompatEditText>(editPassword).compoundDrawables[drawableRight].bounds.width())) {
                    if (isPasswordVisible()) {
                        passwordVisible = false
                        view.findViewById<AppCompatEditText>(editPassword).transformationMethod = PasswordTransformationMethod()
                        view.findViewById<AppCompatEditText>(editPassword).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.view_password, 0)
                    } else {
                        passwordVisible = true
                        view.findViewById<AppCompatEditText>(editPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
                        view.findViewById<AppCompatEditText>(editPassword).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_visible, 0)
                    }
                    // Puts the cursor at the end of the text after the transformation method is
                    // swapped.
                    view.findViewById<AppCompatEditText>(editPassword).setSelection(view.findViewById<AppCompatEditText>(editPassword).text!!.length)
                }
            }
            // Returning false lets the EditText still process the touch, so focus and cursor
            // placement behave as usual.
            false
        }

        // Shown before any pick. It equals the birthYear default the picker opens on.
        view.findViewById<AppCompatTextView>(editYearBirth).text = "2000"

        view.findViewById<AppCompatTextView>(editYearBirth).setOnClickListener {
            showYearPicker()
        }

        // setupForm calls requireView(), so it has to run here, after the view exists and the
        // country listener is attached.
        setupForm()
    }

    /**
     * Fetches the cities of one country asynchronously. Only a reply with HTTP success and a
     * responseCode of 200 in the body replaces cities and the city spinner adapter.
     */
    private fun loadCities(countryId: String) {
        AppUtils.checkNetworkConnected(activity as Context, true)
        ApiClient().createService(AuthenticationApi::class.java).oauthCitiesIdGet(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), countryId, language).enqueue(object : Callback<CityListResponse> {
            override fun onResponse(call: Call<CityListResponse>, response: Response<CityListResponse>) {
                // Skips the update when the fragment's view is already gone by the time the reply
                // arrives.
                if (response.isSuccessful && view != null) {
                    val responseData = response.body()
                    if (responseData?.responseCode != null && responseData.responseCode == 200) {
                        cities = responseData.responseData as ArrayList<CityResponseFields>
                        val spinnerArray = ArrayList<String>()
                        // Names are added in list order, so spinner row i shows cities[i].
                        cities.forEach {
                            spinnerArray.add(it.vCityName!!)
                        }
                        if (activity != null) {
                            val spinnerArrayAdapter = ArrayAdapter(activity!!, R.layout.item_spinner, spinnerArray)
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            requireView().findViewById<AppCompatSpinner>(spinnerCity).adapter = spinnerArrayAdapter
                            // For a social sign-up, selects the city whose trimmed name equals the
                            // stored vCity. With no match the index is -1, and the adapter's first
                            // row stays selected.
                            socialUser?.let { user ->
                                val index = cities.indexOfFirst { it.vCityName!!.trim() == user.vCity }
                                if (index >= 0) requireView().findViewById<AppCompatSpinner>(spinnerCity).setSelection(index)
                            }
                        }
                    }
                }
            }

            // On failure nothing changes: the previous city list stays. If there was none,
            // validateInput stops at please_select_city.
            override fun onFailure(call: Call<CityListResponse>, t: Throwable) {}
        })
    }

    /**
     * Fills the country-name spinner and the ISD code spinner from one request, with the same
     * success conditions as loadCities.
     */
    private fun loadCountries() {
        AppUtils.checkNetworkConnected(activity as Context, true)
        ApiClient().createService(AuthenticationApi::class.java).oauthCountriesGet(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), language).enqueue(object : Callback<CountryListResponse> {
            override fun onResponse(call: Call<CountryListResponse>, response: Response<CountryListResponse>) {
                if (response.isSuccessful && view != null) {
                    val responseData = response.body()
                    if (responseData?.responseCode != null && responseData.responseCode == 200) {
                        countries = responseData.responseData as ArrayList<CountryResponseFields>
                        val spinnerArray = ArrayList<String>()
                        val codeArray = ArrayList<String>()
                        countries.forEach {
                            spinnerArray.add(it.vCountryName!!)
                            // Every country gets a row in the code spinner, so both spinners share indices.
                            codeArray.add(it.vISDCode!!)
                        }
                        // The adapters need the activity, so nothing is shown once the fragment is
                        // detached.
                        if (activity != null) {
                            val spinnerArrayAdapter = ArrayAdapter(activity!!, R.layout.item_spinner, spinnerArray)
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            // Once the adapter is set, the spinner selects a row and reports it to
                            // the listener from onViewCreated, which then calls loadCities.
                            requireView().findViewById<AppCompatSpinner>(spinnerCountry).adapter = spinnerArrayAdapter
                            val spinnerArrayAdapter1 = ArrayAdapter(activity!!, R.layout.item_spinner, codeArray)
                            spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            requireView().findViewById<AppCompatSpinner>(ccp).adapter = spinnerArrayAdapter1
                            // For a social sign-up, selects the row whose trimmed ISD code equals
                            // the stored one in both spinners. Through the country listener, that
                            // also loads that country's cities.
                            socialUser?.let { user ->
                                val index = countries.indexOfFirst { it.vISDCode!!.trim() == user.vISDCode }
                                if (index >= 0) {
                                    requireView().findViewById<AppCompatSpinner>(ccp).setSelection(index)
                                    requireView().findViewById<AppCompatSpinner>(spinnerCountry).setSelection(index)
                                }
                            }
                        }
                    }
                }
            }

            // On failure both spinners stay as they were. If they are empty, validateInput rejects
            // with please_select_country.
            override fun onFailure(call: Call<CountryListResponse>, t: Throwable) {}
        })
    }

    private fun setupForm() {
        // Created before any click handler can request permissions.
        mRunTimePermission = RunTimePermission(activity as Context)

        pickerOptions = com.miguelbcr.ui.rx_paparazzo2.entities.Options().apply {
            setToolbarColor(ContextCompat.getColor(activity as Context, R.color.colorPrimary))
            setStatusBarColor(ContextCompat.getColor(activity as Context, R.color.colorPrimaryDark))
            setActiveWidgetColor(ContextCompat.getColor(activity as Context, R.color.colorPrimaryDark))
            // The 1:1 ratio makes the crop square for the profile picture.
            setAspectRatio(1F, 1F)
        }

        requireView().findViewById<AppCompatImageView>(imgChangeProfile).setOnClickListener {
            // Camera and storage are requested together. The picker opens only once they are
            // granted; a denial does nothing.
            mRunTimePermission.requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : RunTimePermission.PermissionCallback {
                override fun onPermissionGranted() {
                    openImagePicker()
                }

                override fun onPermissionDenied() {

                }
            })
        }

        // The order of the rows matters. Positions 0, 1 and 2 are what validateInput stores as
        // gender and what the social prefill maps tiGender onto.
        val spinnerArray = ArrayList<String>()
        spinnerArray.add(getString(R.string.male))
        spinnerArray.add(getString(R.string.female))
        spinnerArray.add(getString(R.string.other))
        val spinnerArrayAdapter = ArrayAdapter(activity!!, R.layout.item_spinner, spinnerArray)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(spinnerGender).adapter = spinnerArrayAdapter

        requireView().findViewById<AppCompatEditText>(editPassword).transformationMethod = PasswordTransformationMethod()
        // These are the gender label's live layout params. The branches below edit them, and
        // requestLayout applies the change.
        val layoutParams = requireView().findViewById<AppCompatTextView>(textGender).layoutParams as ConstraintLayout.LayoutParams
        if (activity!!.intent.hasExtra("FROM_SOCIAL")) {
            // Prefill the form with the profile stored after the social login
            val preferences = (activity as BaseActivity).prefs
            // The profile saved as JSON under USER_PREF, decoded into the type that the country
            // and city matching read.
            val userInfo = Gson().fromJson(PrefsHelper.get(preferences, "USER_PREF", ""), UserMasterResponseFields::class.java)
            socialUser = userInfo
            requireView().findViewById<AppCompatEditText>(editName).setText(userInfo.vName)
            requireView().findViewById<AppCompatEditText>(editEmail).setText(userInfo.vEmailId)
            requireView().findViewById<AppCompatEditText>(editNumber).setText(userInfo.vMobileNumber)
            requireView().findViewById<AppCompatEditText>(editPassword).visibility = View.GONE
            // its frame goes too: a frame around a hidden field lays itself out again and again
            requireView().findViewById<TextInputLayout>(ilPassword).visibility = View.GONE
            // Finds the first row whose trimmed ISD code equals the stored one. The result is 0
            // when there is no match or the list is still empty; loadCountries repeats the
            // matching through socialUser when its reply arrives.
            var selectionCode = 0
            for (i in 0 until countries.size) {
                if (countries[i].vISDCode!!.trim() == userInfo.vISDCode!!) {
                    selectionCode = i
                    break
                }
            }
            requireView().findViewById<AppCompatSpinner>(ccp).setSelection(selectionCode)
            requireView().findViewById<AppCompatSpinner>(spinnerCountry).setSelection(selectionCode)
            // The birth year text comes from dDOB as it is stored. The birthYear field keeps its
            // default, so the picker still opens on it.
            requireView().findViewById<AppCompatTextView>(editYearBirth).text = userInfo.dDOB
            AppUtils.loadImageFromUrl(context!!, userInfo.vProfilePic!!, requireView().findViewById<RoundedImageView>(imgUserProfile), true)
            var selectionId = 0
            // Same first-match search for the city by trimmed name, with 0 when nothing matches or
            // the list is empty.
            for (i in 0 until cities.size) {
                if (cities[i].vCityName!!.trim() == userInfo.vCity) {
                    selectionId = i
                    break
                }
            }
            requireView().findViewById<AppCompatSpinner>(spinnerCity).setSelection(selectionId)
            // tiGender 1 selects row 0 (male), 2 selects row 1 (female), and any other value
            // selects row 2 (other).
            when {
                userInfo.tiGender == 1 -> requireView().findViewById<AppCompatSpinner>(spinnerGender).setSelection(0)
                userInfo.tiGender == 2 -> requireView().findViewById<AppCompatSpinner>(spinnerGender).setSelection(1)
                else -> requireView().findViewById<AppCompatSpinner>(spinnerGender).setSelection(2)
            }
            // The password frame is hidden, so the gender label is anchored below the email frame
            // instead.
            layoutParams.topToBottom = requireView().findViewById<TextInputLayout>(ilEmail).id
        } else {
            requireView().findViewById<AppCompatEditText>(editPassword).visibility = View.VISIBLE
            // For a password sign-up, the label stays anchored below the password frame.
            layoutParams.topToBottom = requireView().findViewById<TextInputLayout>(ilPassword).id
        }

        requireView().findViewById<AppCompatTextView>(textGender).requestLayout()

        // Started last, after socialUser has been set above, so the reply's matching can already
        // use it.
        loadCountries()

        // Hides the keyboard, then runs validateInput, which calls showNextStep on success. The
        // lines after it set the same page 1, title and marker background.
        requireView().findViewById<AppCompatButton>(btnNext).setOnClickListener {
            AppUtils.hideKeyboard(activity!!, requireView().findViewById<AppCompatButton>(btnNext))
            if (validateInput()) {
                (activity as SignUpActivity).findViewById<CustomViewPager>(vpSignUp).currentItem = 1
                (activity as SignUpActivity).findViewById<AppCompatTextView>(textTitle).text = getString(R.string.title_activity_sign_up)
                (activity as SignUpActivity).findViewById<AppCompatImageView>(imgSelector).setBackgroundResource(R.drawable.bg_circle_white)
            }
        }
    }

    private fun startCrop(uri: Uri) {
        // Source and destination are the same URI, so the cropped image is written over the picked
        // file. The crop returns with UCrop.REQUEST_CROP.
        UCrop.of(uri, uri).withOptions(pickerOptions!!).start(activity!!)
    }

    private fun showYearPicker() {
        // Year-only dialog that opens on birthYear. A pick writes both the field text and
        // birthYear, so the next opening starts at the chosen year.
        val builder = com.whiteelephant.monthpicker.MonthPickerDialog.Builder(activity, com.whiteelephant.monthpicker.MonthPickerDialog.OnDateSetListener { _, year ->
            requireView().findViewById<AppCompatTextView>(editYearBirth).text = year.toString()
            setBirthYear(year)
        }, birthYear, 0)
        builder.showYearOnly()
        // Limits choices to the range computed from currentYear.
        builder.setYearRange(minBirthYear, maxBirthYear)
        builder.build().show()
    }

    /**
     * Checks run in order, and the first failure shows a 2000 ms snackbar and returns false. When
     * all pass, the fields are copied into sharedFormData, showNextStep runs, and the result is
     * true.
     */
    fun validateInput(): Boolean {
        // Read before the checks because both password checks are skipped for a social sign-up.
        SignUpActivity.sharedFormData.isSocial = activity!!.intent.getBooleanExtra("FROM_SOCIAL", false)
        if (requireView().findViewById<AppCompatEditText>(editName).text.toString().trim().isEmpty())
            showErrorSnackbar(requireView().findViewById<FrameLayout>(flSupRoot), getString(R.string.please_enter_name), 2000)
        else if (requireView().findViewById<AppCompatEditText>(editEmail).text.toString().trim().isEmpty())
            showErrorSnackbar(requireView().findViewById<FrameLayout>(flSupRoot), getString(R.string.please_enter_email), 2000)
        else if (!isValidEmailView(requireView().findViewById<AppCompatEditText>(editEmail)))
            showErrorSnackbar(requireView().findViewById<FrameLayout>(flSupRoot), getString(R.string.please_enter_valid_email), 2000)
        else if (requireView().findViewById<AppCompatEditText>(editPassword).text.toString().trim().isEmpty() && !SignUpActivity.sharedFormData.isSocial)
            showErrorSnackbar(requireView().findViewById<FrameLayout>(flSupRoot), getString(R.string.please_enter_password), 2000)
        else if (requireView().findViewById<AppCompatEditText>(editPassword).text.toString().trim().length < 8 && !SignUpActivity.sharedFormData.isSocial)
            showErrorSnackbar(requireView().findViewById<FrameLayout>(flSupRoot), getString(R.string.please_enter_valid_password), 2000)
        else if (requireView().findViewById<AppCompatTextView>(editYearBirth).text.toString().trim().isEmpty())
            showErrorSnackbar(requireView().findViewById<FrameLayout>(flSupRoot), getString(R.string.please_choose_birth_year), 2000)
        else if (requireView().findViewById<AppCompatSpinner>(spinnerCountry).selectedItem == null)
            showErrorSnackbar(requireView().findViewById<FrameLayout>(flSupRoot), getString(R.string.please_select_country), 2000)
        else if (requireView().findViewById<AppCompatSpinner>(spinnerCity).selectedItem == null)
            showErrorSnackbar(requireView().findViewById<FrameLayout>(flSupRoot), getString(R.string.please_select_city), 2000)
        else {
            // Name and email are stored as typed, without trimming.
            SignUpActivity.sharedFormData.firstName = requireView().findViewById<AppCompatEditText>(editName).text.toString()
            SignUpActivity.sharedFormData.email = requireView().findViewById<AppCompatEditText>(editEmail).text.toString()
            if (!SignUpActivity.sharedFormData.isSocial)
                SignUpActivity.sharedFormData.password = requireView().findViewById<AppCompatEditText>(editPassword).text.toString()
            else
                SignUpActivity.sharedFormData.password = ""
            SignUpActivity.sharedFormData.phoneNumber = requireView().findViewById<AppCompatEditText>(editNumber).text.toString()
            // The code comes from the ccp row text, while country below is the spinnerCountry row
            // text.
            SignUpActivity.sharedFormData.countryCode = requireView().findViewById<AppCompatSpinner>(ccp).selectedItem.toString()
            SignUpActivity.sharedFormData.yearOfBirth = requireView().findViewById<AppCompatTextView>(editYearBirth).text.toString()
            SignUpActivity.sharedFormData.city = requireView().findViewById<AppCompatSpinner>(spinnerCity).selectedItem.toString()
            // Gender is stored as the row position in text form: male is "0", female "1", other
            // "2".
            SignUpActivity.sharedFormData.gender = requireView().findViewById<AppCompatSpinner>(spinnerGender).selectedItemPosition.toString()
            SignUpActivity.sharedFormData.country = requireView().findViewById<AppCompatSpinner>(spinnerCountry).selectedItem.toString()

            showNextStep()
            return true
        }
        return false
    }

    fun openImagePicker() {
        // Offers camera and gallery with PNG output. The chosen file comes back to
        // onActivityResult under IMAGE_PICKER_REQUEST_CODE.
        val picker = ImagePicker.Builder(activity)
        picker.mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
        picker.directory(ImagePicker.Directory.DEFAULT)
        picker.extension(ImagePicker.Extension.PNG)
        picker.enableDebuggingMode(false)
        picker.build()
    }

    fun showNextStep() {
        // Requires listener, which onAttach sets only when the host implements AuthListener. It
        // hands sharedFormData over, then switches the pager to page 1 and updates the title and
        // step marker.
        listener!!.onAuthenticated(SignUpActivity.sharedFormData)
        (activity as SignUpActivity).findViewById<CustomViewPager>(vpSignUp).currentItem = 1
        (activity as SignUpActivity).findViewById<AppCompatTextView>(textTitle).text = getString(R.string.title_activity_sign_up)
        (activity as SignUpActivity).findViewById<AppCompatImageView>(imgSelector).setBackgroundResource(R.drawable.bg_circle_white)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Returns at once unless userVisibleHint is true, so only the page marked visible acts on
        // a result.
        if (!userVisibleHint)
            return
        // 42141: image picked, then cropped
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picker returns a File under EXTRA_IMAGE_FILE. Its file URI is passed on for
            // cropping.
            val mFile = intent!!.extras!!["EXTRA_IMAGE_FILE"] as File
            val uri = Uri.fromFile(mFile)
            startCrop(uri)
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = UCrop.getOutput(intent!!)
            // Shows the cropped image circle-cropped and stores its absolute path as profilePic
            // for the later steps.
            ImageLoader.with(activity as Context)
                    .load(File(resultUri!!.path))
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(requireView().findViewById<RoundedImageView>(imgUserProfile))
            SignUpActivity.sharedFormData.profilePic = File(resultUri.path).absolutePath
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement AuthListener, listener stays null.
        if (context is AuthListener)
            listener = context
    }

    /**
     * Changes only the flag, not the field's transformation or icon.
     */
    fun setPasswordVisible(isVisible: Boolean) {
        this.passwordVisible = isVisible
    }

    /**
     * Sets the year the next picker opens on. It does not change the text shown in the field.
     */
    fun setBirthYear(birthYear: Int) {
        this.birthYear = birthYear
    }

    /**
     * Read by the touch listener to decide which way to toggle.
     */
    fun isPasswordVisible(): Boolean {
        return passwordVisible
    }
}
