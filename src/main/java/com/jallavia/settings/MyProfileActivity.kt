/*
 * Shows the signed-in user's stored profile in an edit form and saves changes to the server.
 * initViews reads the profile JSON from prefs. loadCountries fills the country and ISD-code
 * spinners, then calls loadProfileData, whose country listener fetches cities through loadCities.
 * Saving validates the input, may delete the old picture from S3 and upload the new cropped one,
 * then sends the update with updateProfile. On success the stored profile is rewritten and the
 * result is returned to the caller. Picking an image goes through a permission request, the image
 * picker, a square crop and onActivityResult.
 */
package com.jallavia.settings

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.callbacks.DataSender
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.home.AllBuddyListActivity
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.google.gson.Gson
import com.miguelbcr.ui.rx_paparazzo2.entities.Options
import com.network.ApiClient
import com.network.api.AuthenticationApi
import com.network.api.UserApi
import com.network.model.CityListResponse
import com.network.model.CityResponseFields
import com.network.model.CountryListResponse
import com.network.model.CountryResponseFields
import com.network.model.UserMasterResponse
import com.network.model.UserMasterResponseFields
import com.whiteelephant.monthpicker.MonthPickerDialog
import com.yalantis.ucrop.UCrop
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_my_profile.*
import net.alhazmy13.mediapicker.Image.ImagePicker
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements DataSender so that the S3 upload helper can report back here; the progress dialog
 * opened for a save stays up until updateProfile or a failure callback closes it.
 */
class MyProfileActivity : BaseActivity(), DataSender {
    /**
     * Year the picker opens on; setSelectedYear updates it, so reopening the picker starts at the
     * last chosen year.
     */
    private var selectedYear = 2000
    /**
     * Built in initViews; cropImage dereferences it with !!, so cropping must only start after
     * initViews has run.
     */
    private var cropOptions: Options? = null
    private lateinit var mRunTimePermission: RunTimePermission
    /**
     * Index-aligned with spinnerCountry's adapter, so a spinner position picks the country at the
     * same index; it does not line up with ccp, which skips empty ISD codes.
     */
    private val countries = arrayListOf<CountryResponseFields>()
    /**
     * Index-aligned with spinnerCity's adapter; updateProfile reads the chosen city by spinner
     * position.
     */
    private val cities = arrayListOf<CityResponseFields>()
    /**
     * Empty means no new picture has been cropped; set after a crop in onActivityResult, and both
     * save branches depend on it.
     */
    private var profilePicPath = ""
    /**
     * Replaced in initViews by the profile stored in prefs; used to preselect spinners, fill the
     * form and supply fallback city and country names.
     */
    private var userProfile: UserMasterResponseFields = UserMasterResponseFields()
    private var userJson: String?=null
    /**
     * Reached from the upload helper or from uploadProfile's catch block; it closes the dialog
     * that uploadProfile opened, and no profile update is sent.
     */
    override fun onUploadFailed(mData: String) { dismissProgressDialog(); showApiError() }
    /**
     * The upload result string becomes the new picture URL, so the profile update is sent only
     * after the upload has finished.
     */
    override fun onDataReceived(mData: String) {
        updateProfile(mData)
    }
    /**
     * Progress is ignored; the dialog simply stays up until the update ends.
     */
    override fun onUploadProgress(percent: Int) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        setToolbarTitle(getString(R.string.edit_profile), true, true)

        initViews()
    }

    /**
     * Fetches the cities of one country and fills spinnerCity. It opens no dialog of its own but
     * closes the one loadCountries left open.
     */
    private fun loadCities(countryID: String) {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        ApiClient().createService(AuthenticationApi::class.java).oauthCitiesIdGet(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            countryID,
            getLanguage()
        ).enqueue(object : Callback<CityListResponse> {
            override fun onFailure(call: Call<CityListResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<CityListResponse>,
                response: Response<CityListResponse>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val responseData = response.body()
                    // A non-200 body leaves the previous cities list and adapter as they were.
                    if (responseData != null && responseData.responseCode == 200) {
                        cities.clear()
                        cities.addAll(responseData.responseData as ArrayList<CityResponseFields>)
                        val cityItems = arrayListOf<String>()
                        for (city in cities) {
                            // Every city name must be non-null here.
                            cityItems.add(city.vCityName!!)
                        }
                        val adapterCity =
                            ArrayAdapter(this@MyProfileActivity, R.layout.item_spinner, cityItems)
                        adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinnerCity.adapter = adapterCity
                        // Despite its name this holds a city index; it stays 0 when the stored
                        // city is not found, so the first city is shown.
                        var selectedCountryPos = 0
                        for (position in 0 until cities.size) {
                            // Both sides are trimmed, so a stored city with a trailing space still
                            // matches; userProfile.vCity must be non-null.
                            if (cities[position].vCityName!!.trim() == userProfile.vCity!!.trim()) {
                                selectedCountryPos = position
                                break
                            }
                        }
                        spinnerCity.setSelection(selectedCountryPos)
                    }

                }
            }
        })
    }

    /**
     * Fetches countries, fills the country and ISD-code spinners, preselects the user's entries
     * and then fills the form.
     */
    private fun loadCountries() {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        // On the success path this dialog is not closed here; the city callbacks or the error
        // branches close it.
        showProgressDialog(this)
        ApiClient().createService(AuthenticationApi::class.java).oauthCountriesGet(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            getLanguage()
        ).enqueue(object : Callback<CountryListResponse> {
            override fun onFailure(call: Call<CountryListResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<CountryListResponse>,
                response: Response<CountryListResponse>
            ) {
                if (response.isSuccessful) {
                    val responseData = response.body()
                    if (responseData != null && responseData.responseCode == 200) {
                        countries.clear()
                        countries.addAll(responseData.responseData as ArrayList<CountryResponseFields>)
                        val countryItems = arrayListOf<String>()
                        val countryCodes = arrayListOf<String>()
                        for (country in countries) {
                            countryItems.add(country.vCountryName!!)

                            // Empty ISD codes are skipped, so ccp can hold fewer items than
                            // spinnerCountry.
                            if (country.vISDCode!!.isNotEmpty())
                                countryCodes.add(country.vISDCode!!)
                        }
                        val adapterCountry =
                            ArrayAdapter(this@MyProfileActivity, R.layout.item_spinner, countryItems)
                        adapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinnerCountry.adapter = adapterCountry
                        val adapterCountryCodes = ArrayAdapter(
                            this@MyProfileActivity,
                            R.layout.item_spinner,
                            countryCodes
                        )
                        adapterCountryCodes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        ccp.adapter = adapterCountryCodes

                        var selectedCountryPos = 0
                        // There is no break, so the last matching name wins; the comparison is
                        // exact, with no trimming, unlike the city match.
                        countryItems.forEachIndexed { index, country ->
                            if (country == userProfile.vCountry)
                                selectedCountryPos = index
                        }
                        spinnerCountry.setSelection(selectedCountryPos)

                        // The match runs over the non-empty ISD codes held by the ccp adapter, so
                        // the position found here fits that adapter.
                        var selectedCountryCOdePos = 0
                        for (position in 0 until countryCodes.size) {
                            if (countryCodes[position].trim() == userProfile.vISDCode!!) {
                                selectedCountryCOdePos = position
                                break
                            }
                        }
                        ccp.setSelection(selectedCountryCOdePos)


                        // Runs after the selections are made, so the country listener is attached
                        // only once the spinners hold their initial positions.
                        loadProfileData()

                    } else dismissProgressDialog()

                } else dismissProgressDialog()
            }
        })
    }

    /**
     * Wires up the form. The stored profile must be parsed first, because the gender selection,
     * loadCountries and the save handler all read userProfile.
     */
    private fun initViews() {
        val userPref = PrefsHelper
        userJson = userPref.get<String>(prefs, "USER_PREF", "")
        // Relies on USER_PREF holding the profile JSON; updateProfile rewrites this key after a
        // successful save.
        userProfile = Gson().fromJson(userJson, UserMasterResponseFields::class.java)

        editYearBirth.setOnClickListener {
            showYearPicker()
        }

        imgBack.setOnClickListener {
            finish()
        }

        tvRightNav.visibility = View.GONE

        imgRightFavorite.visibility = View.VISIBLE
        imgRightFavorite.setImageResource(R.drawable.ic_star_normal)
        imgRightFavorite.setOnClickListener {
            val intent = Intent(this, AllBuddyListActivity::class.java)
            startActivity(intent)
        }
        val genderItems = arrayListOf<String>()
        genderItems.add(getString(R.string.male))
        genderItems.add(getString(R.string.female))
        genderItems.add(getString(R.string.other))
        val adapterGender = ArrayAdapter(this, R.layout.item_spinner, genderItems)
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerGender.adapter = adapterGender
        // Maps the stored gender code to a spinner position: 1 gives 0 (male), 2 gives 1 (female),
        // and 3 or any other value gives 2 (other). updateProfile reverses this.
        when (userProfile!!.tiGender) {
            1 -> spinnerGender.setSelection(0)
            2 -> spinnerGender.setSelection(1)
            else -> spinnerGender.setSelection(2)
        }
        loadCountries()
        // Save flow: validate, check the network, optionally delete the old S3 picture, then
        // upload and update.
        btnSave.setOnClickListener {
            if (isInputValid()) {
                if (!AppUtils.checkNetworkConnected(this, true)) {
                    return@setOnClickListener
                }
                // With no stored picture, or no new one picked, nothing is deleted, so the save goes straight to
                // upload or update.
                if (userProfile.vProfilePic!!.isEmpty() || profilePicPath.isEmpty()) {
                    uploadProfile()
                } else {
                    showProgressDialog(this)
                    deleteOldProfilePic()
                }
            }
        }
        mRunTimePermission = RunTimePermission(this)
        cropOptions = Options()
        cropOptions?.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        cropOptions?.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        cropOptions?.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        // A 1:1 ratio makes the crop square, which suits the circular crop used for display.
        cropOptions?.setAspectRatio(1f, 1f)

        // Both camera and storage permission are requested; if they are denied, nothing happens.
        imgChangeProfile.setOnClickListener {
            mRunTimePermission.requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), object : RunTimePermission.PermissionCallback {
                    override fun onPermissionGranted() {
                        openImagePicker()
                    }

                    override fun onPermissionDenied() {

                    }
                })

        }
    }

    /**
     * The when stops at the first failing check, so only one error snackbar shows, e.g. an empty
     * name hides a missing birth year. The website is optional.
     */
    private fun isInputValid(): Boolean {
        var flag = true
        when {
            TextUtils.isEmpty(editName.text.toString()) -> {
                flag = false
                SnackbarHelper.showErrorSnackbar(flMyProfRoot, getString(R.string.please_enter_name), 2000)
            }
            editYearBirth.text.toString().trim().isEmpty() -> {
                flag = false
                SnackbarHelper.showErrorSnackbar(flMyProfRoot, getString(R.string.please_choose_birth_year), 2000)
            }
            // A website is checked only when text is present, and the URL check uses the trimmed
            // text.
            editWebsite.text.toString().isNotEmpty() && !AppUtils.isValidUrl(editWebsite.text.toString().trim()) -> {
                flag = false
                SnackbarHelper.showErrorSnackbar(flMyProfRoot, getString(R.string.lbl_please_enter_valid_link), 2000)
            }
        }
        return flag
    }

    // Removes the current profile picture from S3 before the new one is uploaded
    private fun deleteOldProfilePic() {
        // The S3 delete is a blocking network call, so it runs on the io scheduler and the result
        // is observed on the main thread.
        Observable.create<Boolean> {
            try {
                val awsMobileClient = AWSMobileClient.getInstance()
                val credentialsProvider = awsMobileClient.credentialsProvider
                val s3Client = AmazonS3Client(credentialsProvider)
                s3Client.setRegion(Region.getRegion("eu-west-1"))
                // The bucket comes from the user's path for their id, and the key is the stored
                // picture URL with its bucket prefix removed.
                s3Client.deleteObject(S3PathBuilder().getUserPath(userProfile.iUserId.toString()), S3PathBuilder().stripBucketPrefix(userProfile.vProfilePic!!))

                // A single value is emitted; its consumer calls uploadProfile, which opens the
                // progress dialog again.
                it.onNext(true)
            } catch (e: Exception) {
                LogUtils.logError("doInBackground: Exception",e.message+"")
                it.onError(e)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                override fun accept(flag: Boolean) {
                    uploadProfile()
                }
            }, object : Consumer<Throwable> {
                // A failed delete ends the save here; the new picture is not uploaded and the
                // profile is not updated.
                override fun accept(throwable: Throwable) {
                    dismissProgressDialog()
                    SnackbarHelper.showErrorSnackbar(flMyProfRoot, getString(R.string.api_error_msg), 2000)
                }
            })

    }

    /**
     * Fills the form from userProfile and attaches the listener that reloads cities whenever the
     * country changes.
     */
    private fun loadProfileData() {

        // The spinning drawable is shown as a placeholder while the picture loads;
        // R.drawable.placeholder replaces it if loading fails.
        val circularProgress = CircularProgressDrawable(this)
        circularProgress.setStrokeWidth(5f)
        circularProgress.setCenterRadius(30f)
        circularProgress.start()

        ImageLoader.with(this).load(userProfile.vProfilePic)
            .apply(RequestOptions.circleCropTransform().placeholder(circularProgress).error(R.drawable.placeholder))
            .into(imgUserProfile)
        editName.setText(userProfile!!.vName)
        editTelephone.setText(userProfile!!.vMobileNumber)
        editEmail.setText(userProfile!!.vEmailId)
        editWebsite.setText(userProfile!!.vWebSite)
        editYearBirth.text = userProfile.dDOB



        spinnerCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                selectedItemView?.setPadding(0, 0, 0, 0)
                // The guard avoids indexing an empty list before the countries have been loaded.
                if (countries.size > 0)
                    loadCities(countries[position].iCountryId.toString())
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }
    }

    /**
     * Opens a year-only picker at selectedYear with month 0; the chosen year fills the field and
     * becomes the next starting year.
     */
    private fun showYearPicker() {
        val builder = MonthPickerDialog.Builder(this, { selectedMonth, selectedYear ->
            editYearBirth.text = selectedYear.toString()

            setSelectedYear(selectedYear)
        }, selectedYear, 0)
        builder.showYearOnly()
        // If the current year is Y, the selectable years run from Y-100 to Y-13.
        builder.setYearRange(minYear, maxYear)
        builder.build().show()
    }

    /**
     * Sends the form to the server. An empty profileUrl, the default when no new picture was
     * uploaded, is sent as null.
     */
    private fun updateProfile(profileUrl: String = "") {
        // Reverse of the mapping in initViews: position 0 gives 1, position 1 gives 2, anything
        // else gives 3.
        val iGender = when {
            spinnerGender.selectedItemPosition == 0 -> 1 //male
            spinnerGender.selectedItemPosition == 1 -> 2 //female
            else -> 3 //other
        }

        val strWeb = if(editWebsite.text.toString().isNotEmpty()) {
            if (!editWebsite.text.toString().trim().startsWith("http")) {
                "http://" + editWebsite.text.toString()
            } else {
                editWebsite.text.toString()
            }
        } else {
            ""
        }
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        val userApi = ApiClient().createService(UserApi::class.java)
        // The header carries "Bearer " plus the stored token; the user id comes from prefs with a
        // default of 0L, and the proximity flag defaults to 1 when it is null.
        userApi.userIUserIdPut(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(
                prefs,
                "AUTHORIZATION",
                ""
            ),
            PrefsHelper.get<Long>(
                prefs,
                "USER_ID",
                0L
            )!!,
            (userProfile.tiIsProxomity ?: 1).toLong(),
            editName.text.toString(),
            cities.getOrNull(spinnerCity.selectedItemPosition)?.vCityName ?: userProfile.vCity.orEmpty(),
            countries.getOrNull(spinnerCountry.selectedItemPosition)?.vCountryName ?: userProfile.vCountry.orEmpty(),
            editEmail.text.toString(),
            ccp.selectedItem.toString(),
            editTelephone.text.toString(),
            iGender,
            editYearBirth.text.toString(),
            strWeb,
            null,
            if (profileUrl.isNotEmpty()) profileUrl else null,
            getLanguage()
        ).enqueue(object : Callback<UserMasterResponse> {
            override fun onFailure(call: Call<UserMasterResponse>, t: Throwable) {
                dismissProgressDialog()
                SnackbarHelper.showErrorSnackbar(flMyProfRoot, getString(R.string.something_went_wrong), 2000)
            }

            override fun onResponse(
                call: Call<UserMasterResponse>,
                response: Response<UserMasterResponse>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val responseData = response.body()!!
                    if (responseData.responseCode == 200) {
                        val profileData = responseData.responseData
                        val loginPojo = Gson().toJson(profileData)
                        // Picture URL, full profile JSON and name are all stored, so a later
                        // initViews shows the saved values.
                        PrefsHelper.putValue(
                            prefs,
                            "USER_PROFILE",
                            responseData.responseData!!.vProfilePic
                        )
                        PrefsHelper
                            .putValue(prefs, "USER_PREF", loginPojo)
                        PrefsHelper.putValue(
                            prefs,
                            "USER_NAME",
                            responseData.responseData!!.vName
                        )
                        // Returns the updated profile to the caller under "RESPONSE" and closes
                        // the screen.
                        val intent = Intent()
                        intent.putExtra("RESPONSE", profileData)
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        // The server's message is shown and the activity stays open, so the user
                        // can retry.
                        SnackbarHelper.showPrimarySnackbar(
                            flMyProfRoot,
                            responseData.responseMessage!!,
                            2000
                        )
                    }
                }


            }

        })
    }

    /**
     * The crop output URI is the same as the input, so the cropped image overwrites the picked
     * file.
     */
    fun cropImage(mUri: Uri) {
        UCrop.of(mUri, mUri).apply {
            withOptions(cropOptions!!)
            start(this@MyProfileActivity)
        }
    }

    /**
     * Launches the camera or gallery picker with PNG output; the chosen file comes back through
     * onActivityResult with IMAGE_PICKER_REQUEST_CODE.
     */
    fun openImagePicker() {
        val builder = ImagePicker.Builder(this)
        builder.mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
        builder.directory(ImagePicker.Directory.DEFAULT)
        builder.extension(ImagePicker.Extension.PNG)
        builder.enableDebuggingMode(false)
        builder.build()
    }



    fun setSelectedYear(year: Int) {
        selectedYear = year
    }

    /**
     * Property initializers run in declaration order during construction, so currentYear is set
     * before maxYear and minYear, and all three are fixed for the life of the activity.
     */
    private val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    private val maxYear = currentYear - 13
    private val minYear = currentYear - 100


    /**
     * Entry point of a save once any old picture is gone: with a new picture it uploads to S3,
     * otherwise it updates the profile at once.
     */
    fun uploadProfile() {
        showProgressDialog(this)
        if (profilePicPath.isNotEmpty()) {
            try {

                val f = File(profilePicPath)
                S3PathBuilder().resolveFile(f)
                // The activity is passed both as the Context and as the DataSender, so the result
                // arrives in onDataReceived or onUploadFailed.
                AppUtils.uploadFileToS3(
                    this,
                    f,
                    this,
                    S3PathBuilder().getUsersPath()
                )
            } catch (ex: Exception) {
                if (LogUtils.isLogEnabled()) {
                    ex.printStackTrace()
                }
                // A failure thrown here is routed through the same callback as a failed upload, so
                // the dialog closes and an error shows.
                onUploadFailed(ex.toString())
            }
        } else {
            updateProfile()
        }
    }

    /**
     * Handles the two-step image flow: a picked file is sent on to cropping, and the crop result
     * is shown and kept for the next save.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // Any problem, such as missing extras or a wrong type, is swallowed, and no crop
                // starts.
                val file = data!!.extras!!.get("EXTRA_IMAGE_FILE") as File
                val imageFile = Uri.fromFile(file)
                cropImage(imageFile)
            } catch (e: Exception) {
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            val resultUri = UCrop.getOutput(data!!)

            ImageLoader.with(this).loadFile(File(resultUri!!.path)).apply(RequestOptions.circleCropTransform())
                .into(imgUserProfile)
            // The picture is only stored here; it is uploaded when the user saves.
            profilePicPath = File(resultUri.path).absolutePath
        }
    }
}
