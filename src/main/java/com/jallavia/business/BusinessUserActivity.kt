/*
 * Runs the screen where a user creates or edits their business profile: company name, tax number,
 * address, country, city, contact details and a profile image. initViews starts two requests at
 * once, one for the saved business detail and one for the country list. The country list fills the
 * country and ISD spinners, and each country selection fetches that country's cities. The
 * responses can arrive in any order, so the three onXLoaded selectors are called from both sides
 * and do nothing until the saved detail is present. An image goes from the picker through UCrop
 * into feedFile. Save validates the form, then POSTs when no iBusinessDetailId is stored and PUTs
 * otherwise, starting the image upload alongside the request.
 */
package com.jallavia.business

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ids.ViewIds
import app.callbacks.DataSender
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.home.HomeActivity
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.longOrDefault
import com.jallavia.utils.stringOrDefault
import com.network.ApiClient
import com.network.api.AuthenticationApi
import com.network.api.BusinessDetailApi
import com.network.model.AddBusinessDetailField
import com.network.model.BusinessDetailResponse
import com.network.model.BusinessDetailResponseFields
import com.network.model.CityListResponse
import com.network.model.CityResponseFields
import com.network.model.CountryListResponse
import com.network.model.CountryResponseFields
import com.network.model.SuccessResponse
import com.network.model.UserBusinessDetailAddResponse
import com.yalantis.ucrop.UCrop
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Passes itself to AppUtils.uploadFileToS3 in both object positions, and implements DataSender so
 * that upload callbacks return to this activity.
 */
class BusinessUserActivity : BaseActivity(), DataSender {

    private val tag = BusinessUserActivity::class.java.simpleName

    /**
     * Holds the saved profile from fetchBusinessDetail. It stays null for a new profile or a
     * non-200 reply, and while it is null the three selectors return early, so the spinners keep
     * their default first entry.
     */
    private var businessUserDetail: BusinessDetailResponseFields? = null

    private lateinit var runTimePermission: RunTimePermission

    /**
     * Holds the crop options built in initViews, including the fixed 16:9 aspect ratio.
     * startCropping dereferences it with !!, so it must be set before a crop starts.
     */
    private var imageConfig: com.miguelbcr.ui.rx_paparazzo2.entities.Options? = null
    /**
     * Holds the image currently chosen. The picker result sets it, and a successful crop then
     * replaces it with the cropped file. While it is null, both save requests send width and
     * height as "0.0".
     */
    private var feedFile: File? = null

    /**
     * countries and cities have the same order as their spinner adapters, so a spinner's
     * selectedItemPosition indexes straight into the list.
     */
    private var countries: ArrayList<CountryResponseFields> = ArrayList()
    private var cities: ArrayList<CityResponseFields> = ArrayList()
    /**
     * Holds only non-empty ISD codes, so its positions can differ from country positions; for
     * example, if the second of three countries has an empty code, isdCodes has two entries. Only
     * the ccp spinner indexes into it.
     */
    private var isdCodes: ArrayList<String> = ArrayList()

    override fun onUploadProgress(percent: Int) {
        LogUtils.logDebug("Uploading", ">>$percent")
    }

    override fun onDataReceived(fileName: String) {
    }

    /**
     * Handles three results: request code 1 from the place picker, the image picker, and UCrop.
     * The picker branch starts the crop, so the crop result arrives later through this same
     * method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(this, data)
                findViewById<AppCompatTextView>(ViewIds.textAddLocation).text = place.name
            }
        } else if (requestCode == net.alhazmy13.mediapicker.Image.ImagePicker.IMAGE_PICKER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked file is stored before cropping. If the crop is cancelled, the crop
                // branch below is skipped and feedFile keeps this uncropped picker file.
                feedFile = data!!.extras!!.get("EXTRA_IMAGE_FILE") as File

                val sourceUri = Uri.fromFile(feedFile)
                startCropping(sourceUri)
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = UCrop.getOutput(data!!)
            feedFile = File(resultUri!!.path)
            // Shows only a local preview. The upload does not start until Save is pressed.
            ImageLoader.with(this)
                .load(feedFile)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(findViewById<AppCompatImageView>(ViewIds.imgUserProfile))
        }
    }

    /**
     * True only when the IS_EDIT extra exists and is true. It is read lazily, after intent is
     * available. It is only logged; the POST-or-PUT choice depends on the stored iBusinessDetailId
     * instead.
     */
    private val editFlag: Boolean by lazy {
        intent != null && intent.hasExtra("IS_EDIT") && intent.getBooleanExtra("IS_EDIT", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_user)
        setToolbarTitle(getString(R.string.business_user), true, true)
        Log.e(tag, "onCreate: $editFlag")

        // Wires all listeners and starts both initial requests. Everything after this point is
        // driven by callbacks.
        initViews()
    }

    // region private functions

    private fun postBusinessDetail() {
        var width = 0.0f
        var height = 0.0f
        if (feedFile != null) {
            // Index 0 is used as width and index 1 as height. A null entry makes !! throw before
            // the request is built.
            val imageSize = S3PathBuilder().getImageSize(feedFile!!)
            width = imageSize[0]!!.toFloat()
            height = imageSize[1]!!.toFloat()
        }
        showProgressDialog(this)

        AppUtils.checkNetworkConnected(this, true)

        // Arguments are positional and their order differs from businessDetailIUserIdPut. Here the
        // image name comes before language and ISD code, and width and height come last.
        // Reordering them sends values into the wrong fields. Country and city use getOrNull, so
        // an empty list yields null rather than an index exception.
        val map = ApiClient().createService(BusinessDetailApi::class.java)
            .businessDetailPost(
                (RequestSigner.instance.getNonce()),
                (RequestSigner.instance.getTimestamp()),
                (RequestSigner.instance.getSignature()),
                ("Bearer " + getPreferences().getString("AUTHORIZATION", "")),
                findViewById<AppCompatEditText>(ViewIds.editNameOfCompany)
                    .text.toString(),
                findViewById<AppCompatEditText>(ViewIds.editTaxNumber)
                    .text.toString(),
                findViewById<AppCompatEditText>(ViewIds.editAddressLine)
                    .text.toString(),
                countries.getOrNull(findViewById<AppCompatSpinner>(
                    ViewIds.spinnerCountry
                ).selectedItemPosition)?.vCountryName.stringOrDefault(),
                cities.getOrNull(findViewById<AppCompatSpinner>(
                    ViewIds.spinnerCity
                ).selectedItemPosition)?.vCityName.stringOrDefault(),
                findViewById<AppCompatEditText>(ViewIds.editPNumber)
                    .text.toString(),
                findViewById<AppCompatEditText>(ViewIds.editName)
                    .text.toString(),
                findViewById<AppCompatEditText>(ViewIds.editSurname)
                    .text.toString(),
                findViewById<AppCompatEditText>(ViewIds.editEmail)
                    .text.toString(),
                feedFile?.name.stringOrDefault(),
                (getLanguage()),
                isdCodes.getOrNull(findViewById<AppCompatSpinner>(ViewIds.ccp).selectedItemPosition),
                findViewById<AppCompatEditText>(ViewIds.editNumber)
                    .text.toString(),
                "",
                getSavedLatLng().longitude.toString(),
                getSavedLatLng().latitude.toString(),
                (width.toString()),
                (height.toString())
            )

        // Retrofit on Android runs these callbacks on the main thread, so they can touch views
        // directly.
        map.enqueue(object : Callback<UserBusinessDetailAddResponse> {
            // A network failure only dismisses the dialog and shows the user no message.
            override fun onFailure(call: Call<UserBusinessDetailAddResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<UserBusinessDetailAddResponse>,
                response: Response<UserBusinessDetailAddResponse>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    // A header value of exactly "false" logs the user out; the comparison is
                    // case-sensitive. A missing header gives null, equals returns false, and
                    // handling continues.
                    val header = response.headers()["X-Authenticated"]
                    if (header.equals("false", false)) {
                        AppUtils.logout(this@BusinessUserActivity)
                        return
                    }
                    // A successful HTTP reply with no body makes !! throw here.
                    val userDetailResponse: UserBusinessDetailAddResponse = response.body()!!
                    // Only a responseCode equal to 200 counts as success. A null or any other code
                    // shows the server's responseMessage, which must be non-null.
                    if (userDetailResponse.responseCode == null || userDetailResponse.responseCode!!.compareTo(
                            200
                        ) != 0
                    ) {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(ViewIds.llBUserRoot),
                            userDetailResponse.responseMessage!!,
                            2000
                        )
                    } else {
                        Toast.makeText(
                            this@BusinessUserActivity,
                            userDetailResponse.responseMessage,
                            Toast.LENGTH_SHORT
                        )
                            .show()

                        val data: AddBusinessDetailField =
                            userDetailResponse.responseData!!

                        // The id is written to preferences first and read back for the extra, so
                        // MyOfferActivity receives the value just stored.
                        PrefsHelper.putValue(
                            getPreferences(), "iBusinessDetailId",
                            data.iBusinessDetailId
                        )

                        val intent = Intent(this@BusinessUserActivity, MyOfferActivity::class.java)
                        intent.putExtra(
                            "iBusinessDetailId",
                            getPreferences().getLong("iBusinessDetailId", 0).longOrDefault()
                        )
                        intent.putExtra("isSwipable", true)
                        startActivity(intent)
                        // Finishing removes the form from the back stack. The PUT path does not do
                        // this.
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Loads the cities for one country id. On a 200 reply it replaces cities and the city adapter,
     * then reselects the saved city. Failures are only printed, and no progress dialog is
     * involved.
     */
    private fun fetchCities(iCountryId: String) {
        AppUtils.checkNetworkConnected(this, true)
        ApiClient().createService(AuthenticationApi::class.java)
            .oauthCitiesIdGet(
                (RequestSigner.instance.getNonce()),
                (RequestSigner.instance.getTimestamp()),
                (RequestSigner.instance.getSignature()),
                (iCountryId),
                (getLanguage())
            )
            .enqueue(object : Callback<CityListResponse> {
                override fun onFailure(call: Call<CityListResponse>?, t: Throwable?) {
                    t!!.printStackTrace()
                }

                override fun onResponse(
                    call: Call<CityListResponse>?,
                    response: Response<CityListResponse>?
                ) {
                    if (response!!.isSuccessful) {
                        val citiesListResponse: CityListResponse? = response.body()

                        if (citiesListResponse?.responseCode != null && citiesListResponse.responseCode!!.compareTo(
                                200
                            ) == 0
                        ) {

                            // The cast requires responseData to be an ArrayList; any other list
                            // type throws ClassCastException.
                            cities = citiesListResponse.responseData as ArrayList<CityResponseFields>
                            val selectCity = arrayListOf<String>()

                            for (i: CityResponseFields in cities) {
                                // A city with a null name makes !! throw, and the adapter is then
                                // left unchanged.
                                selectCity.add(i.vCityName!!)
                            }

                            val adapter = ArrayAdapter(
                                this@BusinessUserActivity,
                                R.layout.item_spinner, selectCity
                            )
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            findViewById<AppCompatSpinner>(ViewIds.spinnerCity).adapter = adapter

                            onCityListLoaded()
                        }
                    }
                }
            })

    }

    /**
     * Shows the progress dialog but none of its own callbacks dismiss it. Dismissal happens in
     * fetchBusinessDetail's callbacks, which run at the same time and share this dialog.
     */
    private fun fetchCountries() {
        showProgressDialog(this)

        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        ApiClient().createService(AuthenticationApi::class.java)
            .oauthCountriesGet(
                (RequestSigner.instance.getNonce()),
                (RequestSigner.instance.getTimestamp()),
                (RequestSigner.instance.getSignature()),
                (getLanguage())
            )
            .enqueue(object : Callback<CountryListResponse> {
                override fun onFailure(call: Call<CountryListResponse>?, t: Throwable?) {
                    t!!.printStackTrace()
                }

                override fun onResponse(
                    call: Call<CountryListResponse>?,
                    response: Response<CountryListResponse>?
                ) {
                    if (response!!.isSuccessful) {
                        val countryListResponse: CountryListResponse? = response.body()

                        if (countryListResponse?.responseCode != null && countryListResponse.responseCode!!.compareTo(
                                200
                            ) == 0
                        ) {

                            // Replacing the adapter makes the spinner report a selection, which
                            // reaches onItemSelected and starts fetchCities for that country.
                            countries =
                                countryListResponse.responseData as ArrayList<CountryResponseFields>
                            val selectCountry = arrayListOf<String>()

                            for (i: CountryResponseFields in countries) {
                                selectCountry.add(i.vCountryName!!)
                                // Every country must have a non-null name and a non-null ISD code,
                                // or !! throws partway through and the spinners are not filled.
                                if (i.vISDCode!!.isNotEmpty())
                                    isdCodes.add(i.vISDCode!!)
                            }

                            var adapter = ArrayAdapter(
                                this@BusinessUserActivity,
                                R.layout.item_spinner, selectCountry
                            )
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            findViewById<AppCompatSpinner>(ViewIds.spinnerCountry).adapter =
                                adapter

                            adapter =
                                ArrayAdapter(this@BusinessUserActivity, R.layout.item_spinner, isdCodes)
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            findViewById<AppCompatSpinner>(ViewIds.ccp).adapter = adapter

                            // The ISD selection is restored first. The country selection follows,
                            // and because setSelection to a different position fires
                            // onItemSelected, it starts another city fetch whose result then
                            // restores the saved city.
                            onIsdCodesLoaded()

                            onCountryDetailLoaded()
                        }
                    }
                }
            })

    }

    /**
     * Requests the saved business detail by USER_ID. On a 200 reply it fills the form; any other
     * reply leaves the form empty and businessUserDetail null.
     */
    private fun fetchBusinessDetail() {

        AppUtils.checkNetworkConnected(this, true)

        val map = ApiClient().createService(BusinessDetailApi::class.java)
            .businessDetailIUserIdGet(
                (RequestSigner.instance.getNonce()),
                (RequestSigner.instance.getTimestamp()),
                (RequestSigner.instance.getSignature()),
                ("Bearer " + getPreferences().getString("AUTHORIZATION", "")),
                (getPreferences().getLong("USER_ID", 0)),
                (getLanguage())
            )

        map.enqueue(object : Callback<BusinessDetailResponse> {
            override fun onFailure(call: Call<BusinessDetailResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<BusinessDetailResponse>,
                response: Response<BusinessDetailResponse>
            ) {
                // Also closes the dialog opened by fetchCountries, because both requests share one
                // progress dialog.
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val header = response.headers()["X-Authenticated"]
                    if (header.equals("false", false)) {
                        AppUtils.logout(this@BusinessUserActivity)
                        return
                    }
                    val userDetailResponse: BusinessDetailResponse = response.body()!!
                    // A non-200 code is ignored silently. The screen then behaves as a new profile
                    // unless an iBusinessDetailId is already stored.
                    if (userDetailResponse.responseCode != null) {
                        if (userDetailResponse.responseCode == 200) {
                            showBusinessDetail(userDetailResponse)
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds the crop options and permission helper before any listener can need them. It then
     * wires the country, back, save and image listeners and starts the two fetches.
     */
    private fun initViews() {
        imageConfig = com.miguelbcr.ui.rx_paparazzo2.entities.Options()
        imageConfig?.setToolbarColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )
        imageConfig?.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        imageConfig?.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        imageConfig?.setAspectRatio(16f, 9f)
        runTimePermission =
            RunTimePermission(this)

        val rightNav = findViewById<AppCompatImageView>(ViewIds.imgRightNav)
        rightNav.visibility = View.GONE

        AppUtils.attachFontWatcher(findViewById(ViewIds.editNameOfCompany), this)
        AppUtils.attachFontWatcher(findViewById(ViewIds.editTaxNumber), this)
        AppUtils.attachFontWatcher(findViewById(ViewIds.editAddressLine), this)
        AppUtils.attachFontWatcher(findViewById(ViewIds.editPNumber), this)
        AppUtils.attachFontWatcher(findViewById(ViewIds.editName), this)
        AppUtils.attachFontWatcher(findViewById(ViewIds.editSurname), this)
        AppUtils.attachFontWatcher(findViewById(ViewIds.editEmail), this)
        AppUtils.attachFontWatcher(findViewById(ViewIds.editNumber), this)
        AppUtils.attachFontWatcher(findViewById(ViewIds.editNameOfCompany), this)
        AppUtils.clearSpinnerPadding(findViewById(ViewIds.spinnerCity))

        findViewById<AppCompatSpinner>(ViewIds.spinnerCountry).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Clears the padding of the selected item view. view is null-safe because the
                    // spinner may report a selection without one.
                    view?.setPadding(0, 0, 0, 0)

                    // Guards against an empty list. position maps into countries because the
                    // country adapter was built from countries in the same order.
                    if (countries.size > 0) {
                        fetchCities(countries[position].iCountryId.toString())
                    }
                }
            }

        // Opens HomeActivity without finishing this screen, so back returns here.
        findViewById<AppCompatImageView>(ViewIds.imgBack).setOnClickListener {
            try {
                val intent = Intent(this@BusinessUserActivity, HomeActivity::class.java)
                startActivity(intent)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }

        findViewById<AppCompatButton>(ViewIds.btnSave).setOnClickListener {
            if (validateForm()) {
                // A stored id of 0 or less means no profile has been created yet, so the save is a
                // POST. Otherwise it is a PUT against USER_ID.
                val businessDetailId = getPreferences().getLong("iBusinessDetailId", 0)

                if (businessDetailId.longOrDefault() <= 0) {
                    // With no image chosen, feedFile!! inside uploadImageFile throws within its
                    // try and is caught, so only the POST goes out. The POST does not wait for the
                    // upload and sends only the file name.
                    uploadImageFile()
                    postBusinessDetail()
                } else {
                    // On the update path the upload runs only when a new image was picked during
                    // this visit.
                    if (feedFile != null) {
                        uploadImageFile()
                    }
                    putBusinessDetail()
                }
            }
        }
        findViewById<AppCompatImageView>(ViewIds.imgUserProfile).setOnClickListener {
            // The picker opens only when both camera and storage permissions are granted. Denial
            // does nothing.
            runTimePermission.requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                object : RunTimePermission.PermissionCallback {
                    override fun onPermissionGranted() {
                        openImagePicker()
                    }

                    override fun onPermissionDenied() {}
                })
        }

        // Both requests run at the same time and either may answer first. This is why
        // showBusinessDetail and the fetch callbacks each call the spinner selectors.
        fetchBusinessDetail()
        fetchCountries()
    }

    /**
     * Checks the fields in a fixed order and shows a snackbar only for the first failure. It
     * returns true only when every check passes. Country, city, ISD code and the phone number
     * field are not checked.
     */
    private fun validateForm(): Boolean {

        if (findViewById<AppCompatEditText>(ViewIds.editNameOfCompany).text.toString()
                .trim().isEmpty()
        ) {
            SnackbarHelper.showErrorSnackbar(
                findViewById(ViewIds.llBUserRoot),
                getString(R.string.company_name_cannot_be_blank),
                2000
            )
        } else if (findViewById<AppCompatEditText>(ViewIds.editTaxNumber).text.toString()
                .trim().isEmpty()
        ) {
            SnackbarHelper.showErrorSnackbar(
                findViewById(ViewIds.llBUserRoot),
                getString(R.string.tax_number_cannot_be_blank),
                2000
            )
        } else if (findViewById<AppCompatEditText>(ViewIds.editAddressLine).text.toString()
                .trim().isEmpty()
        ) {
            SnackbarHelper.showErrorSnackbar(
                findViewById(ViewIds.llBUserRoot),
                getString(R.string.address_cannot_be_blank),
                2000
            )
        }  else if (findViewById<AppCompatEditText>(ViewIds.editPNumber).text.toString()
                .trim().isEmpty()
        ) {
            SnackbarHelper.showErrorSnackbar(
                findViewById(ViewIds.llBUserRoot),
                getString(R.string.post_number_cannot_be_blank),
                2000
            )
        } else if (findViewById<AppCompatEditText>(ViewIds.editName).text.toString()
                .trim().isEmpty()
        ) {
            SnackbarHelper.showErrorSnackbar(
                findViewById(ViewIds.llBUserRoot),
                getString(R.string.please_enter_name),
                2000
            )
        } else if (findViewById<AppCompatEditText>(ViewIds.editSurname).text.toString()
                .trim().isEmpty()
        ) {
            SnackbarHelper.showErrorSnackbar(
                findViewById(ViewIds.llBUserRoot),
                getString(R.string.surname_cannot_be_blank),
                2000
            )
        } else if (findViewById<AppCompatEditText>(ViewIds.editEmail).text.toString()
                .trim().isEmpty()
        ) {
            SnackbarHelper.showErrorSnackbar(
                findViewById(ViewIds.llBUserRoot),
                getString(R.string.please_enter_email),
                2000
            )
        } else if (!AppUtils.isValidEmailView(
                findViewById<AppCompatEditText>(ViewIds.editEmail)
            )
        ) {
            SnackbarHelper.showErrorSnackbar(
                findViewById(ViewIds.llBUserRoot),
                getString(R.string.please_enter_valid_email),
                2000
            )
        } else {
            return true
        }
        return false

    }

    /**
     * Fills the form from the saved profile and selects the spinner entries that match it among
     * any lists already loaded. Lists that are still empty leave index 0 selected, and their fetch
     * callbacks apply the match later.
     */
    private fun showBusinessDetail(userDetailResponse: BusinessDetailResponse) {

        // Must be assigned before the selector calls below, because each selector returns early
        // while it is null.
        businessUserDetail = userDetailResponse.responseData!!

        findViewById<EditText>(ViewIds.editNameOfCompany).setText(
            userDetailResponse.responseData!!.vCompnayName
        )
        findViewById<EditText>(ViewIds.editTaxNumber).setText(
            userDetailResponse.responseData!!.vTaxNumber
        )

        findViewById<EditText>(ViewIds.editAddressLine).setText(
            userDetailResponse.responseData!!.txAddress
        )

        findViewById<EditText>(ViewIds.editPNumber).setText(
            userDetailResponse.responseData!!.vPostNumber
        )

        findViewById<EditText>(ViewIds.editName).setText(
            userDetailResponse.responseData!!.vFirstName
        )

        findViewById<EditText>(ViewIds.editSurname).setText(
            userDetailResponse.responseData!!.vSurName
        )

        findViewById<EditText>(ViewIds.editEmail).setText(
            userDetailResponse.responseData!!.vEmailId
        )

        findViewById<EditText>(ViewIds.editNumber).setText(
            userDetailResponse.responseData!!.vMobileNumber
        )

        // Loads the image from the stored value, with a placeholder on error, and replaces any
        // local preview already shown.
        ImageLoader.with(this)
            .load(userDetailResponse.responseData!!.vBusinessImage)
            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
            .error(R.drawable.placeholder)
            .into(findViewById<AppCompatImageView>(ViewIds.imgUserProfile))

        // Result is not used
        TextUtils.isEmpty(findViewById<AppCompatEditText>(ViewIds.editNameOfCompany).text.toString())

        onIsdCodesLoaded()

        onCountryDetailLoaded()

        onCityListLoaded()
    }

    /**
     * Updates the existing profile for USER_ID with the current form values. On a 200 reply it
     * opens MyOfferActivity but, unlike the POST path, leaves this screen open.
     */
    private fun putBusinessDetail() {
        var width = 0.0f
        var height = 0.0f
        if (feedFile != null) {
            val size = S3PathBuilder().getImageSize(feedFile!!)
            width = size[0]!!.toFloat()
            height = size[1]!!.toFloat()
        }
        showProgressDialog(this)

        AppUtils.checkNetworkConnected(this, true)

        // Sends an empty image name when no new image was picked.
        val feedImage = if (feedFile != null) feedFile?.name.stringOrDefault() else ""

        // Argument order differs from businessDetailPost: the ISD code and number come before the
        // image name and dimensions, then language and location. Keep it matched to
        // businessDetailIUserIdPut.
        ApiClient().createService(BusinessDetailApi::class.java).businessDetailIUserIdPut(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + getPreferences().getString("AUTHORIZATION", ""),
            getPreferences().getLong(
                "USER_ID",
                0
            ).toLong().longOrDefault(),
            findViewById<AppCompatEditText>(
                ViewIds.editNameOfCompany
            ).text.toString(),
            findViewById<AppCompatEditText>(ViewIds.editTaxNumber)
                .text.toString(),
            findViewById<AppCompatEditText>(
                ViewIds.editAddressLine
            ).text.toString(),
            countries.getOrNull(findViewById<AppCompatSpinner>(
                ViewIds.spinnerCountry
            ).selectedItemPosition)
                ?.vCountryName.stringOrDefault(),
            cities.getOrNull(findViewById<AppCompatSpinner>(ViewIds.spinnerCity)
                .selectedItemPosition)
                ?.vCityName.stringOrDefault(),
            findViewById<AppCompatEditText>(ViewIds.editPNumber)
                .text.toString(),
            findViewById<AppCompatEditText>(ViewIds.editName)
                .text.toString(),
            findViewById<AppCompatEditText>(ViewIds.editSurname)
                .text.toString(),
            findViewById<AppCompatEditText>(ViewIds.editEmail)
                .text.toString(),
            isdCodes.getOrNull(findViewById<AppCompatSpinner>(ViewIds.ccp)
                .selectedItemPosition).stringOrDefault(),
            findViewById<AppCompatEditText>(ViewIds.editNumber)
                .text.toString(),
            feedImage,
            width.toString(),
            height.toString(),
            getLanguage(),
            "",
            getSavedLatLng().longitude.toString(),
            getSavedLatLng().latitude.toString()
        )
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    dismissProgressDialog()
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {

                        val header = response.headers()["X-Authenticated"]
                        if (header.equals("false", false)) {
                            AppUtils.logout(this@BusinessUserActivity)
                            return
                        }

                        val success: SuccessResponse = response.body()!!
                        // Same rule as the POST: only responseCode 200 is success, and anything
                        // else shows the non-null server message.
                        if (success.responseCode == null || success.responseCode!!.compareTo(
                                200
                            ) != 0
                        ) {
                            SnackbarHelper.showErrorSnackbar(
                                findViewById(ViewIds.llBUserRoot),
                                success.responseMessage!!, 2000
                            )
                        } else {
                            val intent = Intent(this@BusinessUserActivity, MyOfferActivity::class.java)
                            intent.putExtra(
                                "iBusinessDetailId",
                                getPreferences().getLong("iBusinessDetailId", 0).longOrDefault()
                            )
                            intent.putExtra("isSwipable", true)
                            startActivity(intent)
                        }
                    }
                }
            })
    }

    /**
     * Selects the first ISD code equal to the saved one after trimming both, for example " +44"
     * and "+44 " match. No match selects index 0. A saved detail without vISDCode makes !! throw.
     */
    private fun onIsdCodesLoaded() {
        if (businessUserDetail == null)
            return

        var selectedIndex = 0

        for (i: Int in 0 until isdCodes.size) {
            if (isdCodes[i].trim() == businessUserDetail!!.vISDCode!!.trim()) {
                selectedIndex = i
                break
            }
        }

        findViewById<AppCompatSpinner>(ViewIds.ccp).setSelection(selectedIndex)
    }

    /**
     * Matches countries by trimmed name, not by id. Selecting a different position fires
     * onItemSelected, which fetches that country's cities.
     */
    private fun onCountryDetailLoaded() {
        if (businessUserDetail == null)
            return

        var selectedIndex = 0

        for (i: Int in 0 until countries.size) {
            if (countries[i].vCountryName!!.trim() == businessUserDetail!!.vCountry!!.trim()) {
                selectedIndex = i
                break
            }
        }

        findViewById<AppCompatSpinner>(ViewIds.spinnerCountry).setSelection(selectedIndex)
    }

    /**
     * Matches cities by trimmed name. No match selects the first city, and a null city name on
     * either side makes !! throw.
     */
    private fun onCityListLoaded() {
        if (businessUserDetail == null)
            return

        var selectedIndex = 0

        for (i: Int in 0 until cities.size) {
            if (cities[i].vCityName!!.trim() == businessUserDetail!!.vCity!!.trim()) {
                selectedIndex = i
                break
            }
        }

        findViewById<AppCompatSpinner>(ViewIds.spinnerCity).setSelection(selectedIndex)
    }

    // endregion

    fun startCropping(mUri: Uri) {
        val options = UCrop.of(mUri, mUri)
        options.withOptions(imageConfig!!)

        options.start(this)
    }

    /**
     * Shows the dialog, then resolves and uploads feedFile under the USER_ID path, named by its
     * name without extension. Any exception, including a null feedFile, is caught and printed only
     * when logging is enabled.
     */
    private fun uploadImageFile() {
        showProgressDialog(this)

        try {
            S3PathBuilder().resolveFile(feedFile!!)
            // Upload progress comes back through onUploadProgress, which only logs; errors through
            // onUploadFailed, which dismisses the dialog and shows the API error.
            AppUtils.uploadFileToS3(
                this, feedFile!!, this,
                S3PathBuilder().getUserPath(getPreferences().getLong("USER_ID", 0)).toString(),
                fileName = feedFile!!.nameWithoutExtension
            )
        } catch (ex: Exception) {
            if (LogUtils.isLogEnabled())
                ex.printStackTrace()
        }
    }

    /**
     * Opens the picker for camera or gallery with JPG and PNG extensions set. Its result returns
     * through onActivityResult under IMAGE_PICKER_REQUEST_CODE.
     */
    fun openImagePicker() {
        val builder = net.alhazmy13.mediapicker.Image.ImagePicker.Builder(this)
        builder.mode(net.alhazmy13.mediapicker.Image.ImagePicker.Mode.CAMERA_AND_GALLERY)
        builder.directory(net.alhazmy13.mediapicker.Image.ImagePicker.Directory.DEFAULT)
        builder.extension(net.alhazmy13.mediapicker.Image.ImagePicker.Extension.JPG)
        builder.extension(net.alhazmy13.mediapicker.Image.ImagePicker.Extension.PNG)
        builder.enableDebuggingMode(false)
        builder.build()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwards the result so the callback passed to runTimePermission.requestPermissions can
        // fire.
        runTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Closes the shared progress dialog and shows the generic API error. The save request that was
     * started alongside the upload is not cancelled.
     */
    override fun onUploadFailed(mData: String) {
        dismissProgressDialog()
        showApiError()
    }
}
