/*
 * Lets the user build a vehicle-ad filter and hands it back to the calling screen as an activity
 * result. On create it reads the previous FilterData from the launching intent and requests the
 * option lists (brands, years, car, body, fuel and part types, colors) from the vehicle-info API.
 * When they arrive, it fills each MultiSpinnerSearch and restores the earlier selections and
 * ranges from that FilterData. The type spinner decides which sections are visible, and choosing
 * brands triggers a second request whose models fill the model spinner. Apply reads the fields
 * that belong to the chosen type into a fresh FilterData and returns it under "filter_data"; Clear
 * resets the inputs without leaving the screen.
 */
package com.jallavia.ads.sortfilterads

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.AppUtils.getTrimText
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.google.android.material.textfield.TextInputEditText
import com.network.ApiClient
import com.network.api.VehicleInfoApi
import com.network.model.VehicleAdsColorResponseFields
import com.network.model.VehicleBrandResponseFields
import com.network.model.VehicleInfoAdsResponse
import com.network.model.VehicleModelListResponse
import com.network.model.VehicleModelResponseFields
import com.network.model.VehicleYearResponseFields
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale
import kotlin.reflect.KClass

class FilterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set from the launching intent in onCreate before anything reads it. setupTypeSpinner,
     * populateSearchFields and showModelSearch read it to restore earlier choices, and applyFilter
     * replaces it with a new instance when the selected type matches one of its three branches.
     */
    private lateinit var filterData: FilterData

    /**
     * Option lists filled by the success path of loadVehicleInfoAds, which appends to them without
     * clearing first. populateSearchFields then turns them into FilterItem rows.
     */
    private var brands: ArrayList<VehicleBrandResponseFields> =
        java.util.ArrayList<VehicleBrandResponseFields>()
    /**
     * Unlike the other lists, models is cleared and refilled on each loadModels response with code
     * 200, so it holds the models from the latest successful brand request.
     */
    private var models: ArrayList<VehicleModelResponseFields> =
        java.util.ArrayList<VehicleModelResponseFields>()
    private var years: ArrayList<VehicleYearResponseFields> =
        java.util.ArrayList<VehicleYearResponseFields>()
    private var fuelTypes: ArrayList<String> = java.util.ArrayList<String>()
    private var carTypes: ArrayList<String> = java.util.ArrayList<String>()
    private var bodyTypes: ArrayList<String> = java.util.ArrayList<String>()
    private var partTypes: ArrayList<String> = java.util.ArrayList<String>()
    /**
     * Filled from the transmissionItems string array inside populateSearchFields rather than from
     * the API response.
     */
    private var transmissionTypes: ArrayList<String> = java.util.ArrayList<String>()
    private var colors: ArrayList<VehicleAdsColorResponseFields> =
        java.util.ArrayList<VehicleAdsColorResponseFields>()

    /**
     * Shared scratch buffer for joinIds, joinNames and joinYears. Each resets it to length zero
     * before appending and returns a new String, so a later join does not change text already
     * handed to a TextView or request.
     */
    private val joinBuilder = StringBuilder()


    /**
     * Builds the result from the current widgets, picking a branch by comparing the type spinner's
     * text with localized strings. All or Select gives type 0 with only years and price. Car gives
     * type 1 with brand, model, year, fuel, car type, color, body type, transmission, price and
     * mileage. Car parts gives type 2 with years, part types and price.
     */
    private fun applyFilter() {
        val typeSpin = findViewById<AppCompatSpinner>(R.id.spinType)
        val selectedType = typeSpin.getSelectedItem() as String
        if (selectedType == getString(R.string.all) ||
            selectedType == getString(R.string.select)
        ) {
            // Starting from a new instance means selections hidden by a type change, such as
            // brands left chosen before switching to All, are not carried into the result.
            this.filterData = FilterData()
            this.filterData.type = 0
            val searchYear = findViewById<MultiSpinnerSearch>(R.id.searchYear)
            this.filterData.modelYearList = searchYear!!.getSelectedYearItems()
            this.filterData.priceData.min = this.getMinPrice()
            this.filterData.priceData.max = this.getMaxPrice()
        } else if (selectedType == getString(R.string.car)) {
            this.filterData = FilterData()
            this.filterData.type = 1
            val searchBrand = findViewById<MultiSpinnerSearch>(R.id.searchBrand)
            this.filterData.brandList = searchBrand!!.getSelectedItems()

            val searchModel = findViewById<MultiSpinnerSearch>(R.id.searchModel)
            this.filterData.modelNameList = searchModel!!.getSelectedItems()

            val searchYear = findViewById<MultiSpinnerSearch>(R.id.searchYear)
            this.filterData.modelYearList = searchYear.selectedYearItems

            val searchFuelType = findViewById<MultiSpinnerSearch>(R.id.searchFuelType)
            this.filterData.engineTypeList = searchFuelType!!.getSelectedItems()

            val searchCarType = findViewById<MultiSpinnerSearch>(R.id.searchCarType)
            this.filterData.carTypeList = searchCarType!!.getSelectedItems()


            val searchColor = findViewById<MultiSpinnerSearch>(R.id.searchColor)
            this.filterData.colorCodeList = searchColor!!.getSelectedColorCodes()

            val searchBodyType = findViewById<MultiSpinnerSearch>(R.id.searchBodyType)
            this.filterData.bodyTypeList = searchBodyType!!.getSelectedItems()


            val searchTransmissionType =
                findViewById<MultiSpinnerSearch>(R.id.searchTransmissionType)
            this.filterData.transmissionListString =
                searchTransmissionType!!.getSelectedItems()

            // Transmission is also sent as numbers: each selected name equal to the
            // automatic_shift string adds 1, and any other name adds 0. If getSelectedItems
            // returns the automatic name followed by one other name, transmissionList becomes [1,
            // 0].
            for (value in searchTransmissionType.getSelectedItems()) {
                if (value == getString(R.string.automatic_shift)) {
                    this.filterData.transmissionList.add(1)
                } else {
                    this.filterData.transmissionList.add(0)
                }
            }
            // Empty range boxes come back as 0 from the getters below, so 0 here means no bound
            // was typed.
            this.filterData.priceData.min = this.getMinPrice()
            this.filterData.priceData.max = this.getMaxPrice()
            this.filterData.mileageData.min = this.getMinMileage()
            this.filterData.mileageData.max = this.getMaxMileage()
        } else if (selectedType == getString(R.string.car_parts)) {
            this.filterData = FilterData()
            this.filterData.type = 2
            val searchYear = findViewById<MultiSpinnerSearch>(R.id.searchYear)
            this.filterData.modelYearList = searchYear!!.getSelectedYearItems()

            val searchPartType = findViewById<MultiSpinnerSearch>(R.id.searchPartType)
            this.filterData.partTypeList = searchPartType!!.getSelectedItems()
            this.filterData.priceData.min = this.getMinPrice()
            this.filterData.priceData.max = this.getMaxPrice()
        }

        // If the selected text matched none of the branches, filterData is still the instance read
        // from the intent, and only its filterType changes here. The stored display text is what
        // setupTypeSpinner matches on the next launch to reselect the same entry.
        this.filterData.filterType = typeSpin!!.getSelectedItem() as String

        // The filter goes back to the launching activity under filter_data, the same key
        // readFilterFromIntent reads, with RESULT_OK, and finish closes this screen right after.
        val resultIntent = Intent()
        resultIntent.putExtra("filter_data", this.filterData)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Resets the type spinner to its first entry and empties every selection and text box,
     * including the location field. It leaves filterData untouched and the screen open, so nothing
     * is returned until Apply is pressed.
     */
    private fun clearFilters() {
        val spinnerFilterType = findViewById<AppCompatSpinner>(R.id.spinType)
        // When the position actually changes, the spinner's listener runs updateSectionVisibility
        // for the first entry.
        spinnerFilterType.setSelection(0)
        val searchBrand = findViewById<MultiSpinnerSearch>(R.id.searchBrand)
        searchBrand.clearSelection()
        val searchModel = findViewById<MultiSpinnerSearch>(R.id.searchModel)
        searchModel.clearSelection()
        val searchYear = findViewById<MultiSpinnerSearch>(R.id.searchYear)
        searchYear.clearSelection()
        val searchFuelType = findViewById<MultiSpinnerSearch>(R.id.searchFuelType)
        searchFuelType.clearSelection()
        val searchCarType = findViewById<MultiSpinnerSearch>(R.id.searchCarType)
        searchCarType.clearSelection()
        val searchBodyType = findViewById<MultiSpinnerSearch>(R.id.searchBodyType)
        searchBodyType.clearSelection()
        val searchColor = findViewById<MultiSpinnerSearch>(R.id.searchColor)
        searchColor.clearSelection()
        val searchTransmissionType = findViewById<MultiSpinnerSearch>(R.id.searchTransmissionType)
        searchTransmissionType.clearSelection()
        val searchPartType = findViewById<MultiSpinnerSearch>(R.id.searchPartType)
        searchPartType.clearSelection()
        val etMinPrice = findViewById<AppCompatEditText>(R.id.etMinPrice)
        etMinPrice.setText("")
        val etMaxPrice = findViewById<AppCompatEditText>(R.id.etMaxPrice)
        etMaxPrice.setText("")
        val etLocation = findViewById<TextInputEditText>(R.id.etLocation)
        etLocation.setText("")
        val etMinMileage = findViewById<AppCompatEditText>(R.id.etMinMileage)
        etMinMileage.setText("")
        val etMaxMileage = findViewById<AppCompatEditText>(R.id.etMaxMileage)
        etMaxMileage.setText("")
    }


    /**
     * Returns 0 when the trimmed text is empty; otherwise it parses with toInt, which throws
     * NumberFormatException for text such as "12a" or for a value beyond Int range such as
     * "3000000000". The other three range getters follow the same rule for their own boxes.
     */
    private fun getMaxMileage(): Int {
        return if (findViewById<AppCompatEditText>(R.id.etMaxMileage).getTrimText()
                .length != 0
        ) findViewById<AppCompatEditText>(R.id.etMaxMileage).getTrimText()
            .toInt()
        else 0
    }


    private fun getMaxPrice(): Int {
        return if (findViewById<AppCompatEditText>(R.id.etMaxPrice).getTrimText()
                .length != 0
        ) findViewById<AppCompatEditText>(R.id.etMaxPrice).getTrimText()
            .toInt()
        else 0
    }

    private fun getMinMileage(): Int {
        return if (findViewById<AppCompatEditText>(R.id.etMinMileage).getTrimText()
                .length != 0
        ) findViewById<AppCompatEditText>(R.id.etMinMileage).getTrimText()
            .toInt()
        else 0
    }

    private fun getMinPrice(): Int {
        return if (findViewById<AppCompatEditText>(R.id.etMinPrice).getTrimText()
                .length != 0
        ) findViewById<AppCompatEditText>(R.id.etMinPrice).getTrimText()
            .toInt()
        else 0
    }

    /**
     * Requires the launching intent to carry a FilterData under filter_data. If the extra is
     * absent, casting null to the non-null type throws, and onCreate fails at this point.
     */
    private fun readFilterFromIntent() {
        this.filterData =
            getIntent().getParcelableExtra<Parcelable?>("filter_data") as FilterData
    }


    /**
     * brandIds is the comma-separated id string from joinIds, for example "4,9". The method
     * returns without sending a request when checkNetworkConnected reports no connection.
     */
    private fun loadModels(brandIds: String) {
        if (!AppUtils.checkNetworkConnected(this@FilterActivity, true)) {
            return
        }
        // The request is signed with a nonce, timestamp and signature from RequestSigner and
        // carries the language from getLanguage. It is enqueued, so the result arrives later in
        // the callback below.
        ApiClient().createService(VehicleInfoApi::class.java)
            .vehicleInfoModelsIdGet(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                brandIds,
                getLanguage()
            )
            .enqueue(object : Callback<VehicleModelListResponse?> {
                override fun onResponse(
                    call: Call<VehicleModelListResponse?>?,
                    response: Response<VehicleModelListResponse?>?
                ) {
                    // Only code 200 updates the model list. Any other code or a missing body
                    // leaves models and the model spinner unchanged and shows no message.
                    if (response?.body()?.responseCode == 200) {
                        val modelList = response?.body()?.responseData
                        models.clear()
                        // responseData is asserted non-null, so a 200 response without data throws
                        // here.
                        models.addAll(modelList!!)
                        // Rebuilds the model spinner and reveals its section; showModelSearch does
                        // nothing if the list came back empty.
                        this@FilterActivity.showModelSearch()
                    }
                }

                // Failures of the model request are only logged; the user sees no error.
                override fun onFailure(call: Call<VehicleModelListResponse?>, t: Throwable) {
                    t.printStackTrace()
                }
            })
    }


    /**
     * Fetches every option list in one request, authorised with the stored token, and on success
     * fills the field lists and calls populateSearchFields. With no connection it skips the
     * request, and the spinners stay empty.
     */
    private fun loadVehicleInfoAds() {
        if (!AppUtils.checkNetworkConnected(this@FilterActivity, true)) {
            return
        }
        // The stored auth token is read through a lookup that dispatches on the value type
        val valueClass: KClass<*> = String::class
        val defaultValue = ""
        // With valueClass fixed to String::class, the String branch runs: the AUTHORIZATION
        // preference string is read and sent after the "Bearer " prefix, together with the signing
        // values and the language.
        ApiClient().createService(VehicleInfoApi::class.java).vehicleInfoAds(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + (when (valueClass) {
                String::class -> prefs.getString("AUTHORIZATION", defaultValue)
                Int::class -> prefs.getInt(
                    "AUTHORIZATION", (defaultValue as? Int) ?: -1
                ) as String?
                Boolean::class -> prefs.getBoolean(
                    "AUTHORIZATION", (defaultValue as? Boolean) ?: false
                ) as String?
                Float::class -> prefs.getFloat(
                    "AUTHORIZATION", (defaultValue as? Float) ?: -1.0f
                ) as String?
                Long::class -> prefs.getLong(
                    "AUTHORIZATION", (defaultValue as? Long) ?: -1L
                ) as String?
                else -> throw UnsupportedOperationException("Not yet implemented")
            })!!,
            getLanguage()
        ).enqueue(object : Callback<VehicleInfoAdsResponse?> {
            override fun onResponse(
                call: Call<VehicleInfoAdsResponse?>?,
                response: Response<VehicleInfoAdsResponse?>?
            ) {
                // A missing body, a missing code or any code other than 200 counts as an error.
                // Each of these shows a snackbar with duration value 2000, using the server's
                // responseMessage when present and the generic api_error_msg otherwise.
                if (response?.body()?.responseCode == null ||
                    response?.body()?.responseCode != 200
                ) {
                    if (response?.body()?.responseMessage != null) {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById<View>(android.R.id.content), response?.body()?.responseMessage!!, 2000
                        )
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById<View>(android.R.id.content), getString(R.string.api_error_msg), 2000
                        )
                    }
                } else {
                        // Each list inside responseData is asserted non-null, so a 200 response
                        // missing any one of them throws before the spinners are built. Entries
                        // are appended to whatever the fields already hold.
                        carTypes.addAll(
                            (response?.body()?.responseData!!.carTypes!!)
                        )
                        brands.addAll(
                            response?.body()?.responseData!!.vehicleBrands!!
                        )
                        colors.addAll(
                            response?.body()?.responseData!!.vehicleColors!!
                        )
                        years.addAll(
                            response?.body()?.responseData!!.vehicleYears!!
                        )
                        fuelTypes.addAll(
                            (response?.body()?.responseData!!.engineTypes!!)
                        )
                        bodyTypes.addAll(response?.body()?.responseData!!.bodyTypes!!)
                        partTypes.addAll(response?.body()?.responseData!!.partTypes!!)
                        // The spinners are built only after every list is filled, so
                        // populateSearchFields works from complete data.
                        this@FilterActivity.populateSearchFields()
                }
            }

            // Unlike loadModels, a failure here is both logged and reported to the user with the
            // generic error snackbar.
            override fun onFailure(
                call: Call<VehicleInfoAdsResponse?>,
                t: Throwable
            ) {
                t.printStackTrace()

                SnackbarHelper.showErrorSnackbar(
                    findViewById<View>(android.R.id.content), getString(R.string.api_error_msg), 2000
                )
            }
        })
    }

    /**
     * The data request is only enqueued, so the click listeners are attached before any response
     * arrives. The spinners they open stay empty until populateSearchFields runs.
     */
    private fun loadInitialData() {
        this.loadVehicleInfoAds()
        this.setClickListeners()
    }

    /**
     * Each row layout is a tap target that onClick forwards to the matching MultiSpinnerSearch,
     * while tvRightNav and btnApply lead to clearFilters and applyFilter.
     */
    private fun setClickListeners() {
        findViewById<LinearLayout>(R.id.llBrand).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llModel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCarType).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llColor).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llFuelType).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llYear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBodyType).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llTransmissionType).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPartType).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvRightNav).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btnApply).setOnClickListener(this)
    }

    /**
     * Fills the type spinner from the filterItems string array and makes each selection refresh
     * section visibility. It then selects the entry that matches the incoming filterType.
     */
    private fun setupTypeSpinner() {
        val adapter = ArrayAdapter<String?>(
            this@FilterActivity,
            R.layout.textview_for_spinner,
            resources.getStringArray(R.array.filterItems)
        )
        findViewById<AppCompatSpinner>(R.id.spinType).setAdapter(adapter)
        findViewById<AppCompatSpinner>(R.id.spinType).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selected = findViewById<AppCompatSpinner>(R.id.spinType).selectedItem as String
                updateSectionVisibility(selected)
            }


            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
        // Matching is case-insensitive in the default locale. A stored filterType equal to the all
        // string picks position 1, car picks 2 and car parts picks 3. Any other value leaves the
        // spinner at its initial position 0.
        val value = filterData.filterType.lowercase(Locale.getDefault())
        if (value == getString(R.string.all).lowercase(Locale.getDefault())) {
            findViewById<AppCompatSpinner>(R.id.spinType).setSelection(1)
        } else if (value == getString(R.string.car).lowercase(Locale.getDefault())) {
            findViewById<AppCompatSpinner>(R.id.spinType).setSelection(2)
        } else if (value == getString(R.string.car_parts).lowercase(Locale.getDefault())) {
            findViewById<AppCompatSpinner>(R.id.spinType).setSelection(3)
        }
    }

    /**
     * Sets the back icon, labels the right-hand action with lbl_clear and sets the lbl_filter
     * title. Clicks on the right-hand action go to onClick, which calls clearFilters.
     */
    private fun setupToolbar() {
        findViewById<AppCompatImageView>(R.id.imgBack).setImageDrawable(
            ContextCompat.getDrawable(
                this@FilterActivity,
                R.drawable.angle_left
            )
        )
        findViewById<AppCompatTextView>(R.id.tvRightNav).setText(
            getString(R.string.lbl_clear)
        )
        setToolbarTitle(getString(R.string.lbl_filter), true, true)
        findViewById<AppCompatTextView>(R.id.tvRightNav).setOnClickListener(this)
    }

    /**
     * Shows or hides sections by comparing type with the localized strings, and an unrecognized
     * type changes nothing. The car branch leaves llModel alone: showModelSearch reveals it once
     * models exist, and the brand and model callbacks hide it when their selection is emptied.
     */
    private fun updateSectionVisibility(type: String) {
        if ((type == getString(R.string.all)) || (type == getString(R.string.select))) {
            findViewById<LinearLayout>(R.id.llBrand).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.llModel).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.llCarDetails).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.llMileageKmRange).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.llPartType).setVisibility(View.GONE)
        } else if ((type == getString(R.string.car))) {
            findViewById<LinearLayout>(R.id.llBrand).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.llCarDetails).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.llMileageKmRange).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.llPartType).setVisibility(View.GONE)
        } else if ((type == getString(R.string.car_parts))) {
            findViewById<LinearLayout>(R.id.llBrand).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.llModel).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.llCarDetails).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.llMileageKmRange).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.llPartType).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Runs once option data has arrived. For each field it builds FilterItem rows, gives the
     * spinner a callback that mirrors the chosen entries into a summary TextView, and then
     * reapplies the selection saved in filterData when that saved list is not empty.
     */
    private fun populateSearchFields() {
        val items = ArrayList<FilterItem>()
        for (i in brands.indices) {
            val brandItem = FilterItem()
            // Brand rows use the server's brand id, asserted non-null, because joinIds sends these
            // ids to loadModels. The lists below use position-based ids instead, so the third car
            // type, for example, gets id 3.
            brandItem.id = brands[i].iVehicleBrandId!!
            brandItem.name = brands.get(i).vVehicleBrandName
            brandItem.isSelected = false
            items.add(brandItem)
        }

        val searchBrand = findViewById<MultiSpinnerSearch>(R.id.searchBrand)
        searchBrand.setItems(items, -1, false, object : FilterCallback {
            override fun onResult(selectedItems: List<FilterItem>) {
                if (!selectedItems.isEmpty()) {
                    findViewById<AppCompatTextView>(R.id.tvBrands)
                        .setText(joinNames(selectedItems))
                    findViewById<AppCompatTextView>(R.id.tvBrands).setVisibility(
                        View.VISIBLE
                    )
                    // A non-empty brand selection requests the models for those brand ids; the
                    // model spinner is rebuilt when that response arrives.
                    loadModels(joinIds(selectedItems))
                } else {
                    findViewById<AppCompatTextView>(R.id.tvBrands).setVisibility(
                        View.GONE
                    )
                    // An empty brand selection also empties the model summary and selection and
                    // hides the model section, so no models stay chosen without a brand.
                    findViewById<AppCompatTextView>(R.id.tvModel).setText("")
                    findViewById<MultiSpinnerSearch>(R.id.searchModel).clearSelection()
                    findViewById<AppCompatTextView>(R.id.tvModel).setVisibility(
                        View.GONE
                    )
                    findViewById<LinearLayout>(R.id.llModel).setVisibility(View.GONE)
                }
            }
        })

        // Saved brands come from brandList, the same list applyFilter fills from getSelectedItems
        // on this spinner.
        if (!filterData.brandList.isEmpty()) {
            searchBrand!!.setSelectedItems(filterData.brandList)
        }


        //year
        val modelYear = ArrayList<FilterItem>()
        for (i in years.indices) {
            val brandItem = FilterItem()
            // Year rows carry the year value instead of a name. For that reason their summary uses
            // joinYears, and their saved state goes through the year-specific getter and setter.
            brandItem.id = i + 1L
            brandItem.year = years[i].iManufactureYears
            brandItem.isSelected = false
            modelYear.add(brandItem)
        }


        // This spinner alone passes true as the third argument; every other setItems call in this
        // class passes false, and all of them pass -1 as the second.
        findViewById<MultiSpinnerSearch>(R.id.searchYear).setItems(
            modelYear,
            -1,
            true,
            object : FilterCallback {
                override fun onResult(selectedItems: List<FilterItem>) {
                    if (selectedItems.isNotEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tvYear).text =
                            joinYears(selectedItems)
                        findViewById<AppCompatTextView>(R.id.tvYear).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvYear).visibility = View.GONE
                    }
                }
            })

        if (filterData.modelYearList.isNotEmpty()) {
            findViewById<MultiSpinnerSearch>(R.id.searchYear)!!.setSelectedYearItems(
                filterData.modelYearList
            )
        }


        //car type
        val carTypeItems = ArrayList<FilterItem>()
        for (i in carTypes.indices) {
            val brandItem = FilterItem()
            brandItem.id = i + 1L
            brandItem.name = carTypes[i]
            brandItem.isSelected = false
            carTypeItems.add(brandItem)
        }

        findViewById<MultiSpinnerSearch>(R.id.searchCarType).setItems(
            carTypeItems,
            -1,
            false,
            object : FilterCallback {
                override fun onResult(selectedItems: List<FilterItem>) {
                    if (!selectedItems.isEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tvCarType).setText(
                            joinNames(
                                selectedItems
                            )
                        )

                        findViewById<AppCompatTextView>(R.id.tvCarType).setVisibility(
                            View.VISIBLE
                        )
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvCarType).setVisibility(
                            View.GONE
                        )
                    }
                }
            })

        if (!filterData.carTypeList.isEmpty()) {
            findViewById<MultiSpinnerSearch>(R.id.searchCarType)!!.setSelectedItems(
                filterData.carTypeList
            )
        }


        //body type
        val bodyTypeItems = ArrayList<FilterItem>()
        for (i in bodyTypes.indices) {
            val brandItem = FilterItem()
            brandItem.id = i + 1L
            brandItem.name = bodyTypes[i]
            brandItem.isSelected = false
            bodyTypeItems.add(brandItem)
        }

        findViewById<MultiSpinnerSearch>(R.id.searchBodyType).setItems(
            bodyTypeItems,
            -1,
            false,
            object : FilterCallback {
                override fun onResult(selectedItems: List<FilterItem>) {
                    if (!selectedItems.isEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tvBodyType).setText(
                            joinNames(
                                selectedItems
                            )
                        )
                        findViewById<AppCompatTextView>(R.id.tvBodyType).setVisibility(
                            View.VISIBLE
                        )
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvBodyType).setVisibility(
                            View.GONE
                        )
                    }
                }
            })

        if (!filterData.bodyTypeList.isEmpty()) {
            findViewById<MultiSpinnerSearch>(R.id.searchBodyType)!!.setSelectedItems(
                filterData.bodyTypeList
            )
        }


        //engine type
        val fuelTypeItems = ArrayList<FilterItem>()
        for (i in fuelTypes.indices) {
            val brandItem = FilterItem()
            brandItem.id = i + 1L
            brandItem.name = fuelTypes[i]
            brandItem.isSelected = false
            fuelTypeItems.add(brandItem)
        }

        findViewById<MultiSpinnerSearch>(R.id.searchFuelType).setItems(
            fuelTypeItems,
            -1,
            false,
            object : FilterCallback {
                override fun onResult(selectedItems: List<FilterItem>) {
                    if (!selectedItems.isEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tvFuelType).setText(
                            joinNames(
                                selectedItems
                            )
                        )
                        findViewById<AppCompatTextView>(R.id.tvFuelType).setVisibility(
                            View.VISIBLE
                        )
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvFuelType).setVisibility(
                            View.GONE
                        )
                    }
                }
            })
        if (!filterData.engineTypeList.isEmpty()) {
            findViewById<MultiSpinnerSearch>(R.id.searchFuelType)!!.setSelectedItems(
                filterData.engineTypeList
            )
        }

        //color
        val colorCodeItems = ArrayList<FilterItem>()
        for (i in colors.indices) {
            val brandItem = FilterItem()
            brandItem.id = i + 1L
            brandItem.name = colors[i].vVehicleColorName
            // Color rows keep both the name, shown in the summary, and the color code, which
            // applyFilter saves through getSelectedColorCodes and setSelectedColorCodes restores.
            brandItem.setColorCode(colors[i].vVehicleColorCode)
            brandItem.isSelected = false
            colorCodeItems.add(brandItem)
        }

        findViewById<MultiSpinnerSearch>(R.id.searchColor).setItems(
            colorCodeItems,
            -1,
            false,
            object : FilterCallback {
                override fun onResult(selectedItems: List<FilterItem>) {
                    if (selectedItems.isNotEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tvColor).setText(
                            joinNames(
                                selectedItems
                            )
                        )
                        findViewById<AppCompatTextView>(R.id.tvColor).setVisibility(
                            View.VISIBLE
                        )
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvColor).setVisibility(
                            View.GONE
                        )
                    }
                }
            })
        if (filterData.colorCodeList.isNotEmpty()) {
            findViewById<MultiSpinnerSearch>(R.id.searchColor)!!.setSelectedColorCodes(
                filterData.colorCodeList
            )
        }

        //transmission
        transmissionTypes.addAll(listOf(*resources.getStringArray(R.array.transmissionItems)))


        // The transmission names come from the array appended just above. applyFilter later maps
        // them to 0 or 1 by comparing each one with the automatic_shift string.
        val transmissionItems = ArrayList<FilterItem>()
        for (i in transmissionTypes.indices) {
            val brandItem = FilterItem()
            brandItem.id = i + 1L
            brandItem.name = transmissionTypes.get(i)
            brandItem.isSelected = false
            transmissionItems.add(brandItem)
        }

        findViewById<MultiSpinnerSearch>(R.id.searchTransmissionType).setItems(
            transmissionItems,
            -1,
            false,
            object : FilterCallback {
                override fun onResult(selectedItems: List<FilterItem>) {
                    if (!selectedItems.isEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tvTransmissionType).setText(
                            joinNames(
                                selectedItems
                            )
                        )
                        findViewById<AppCompatTextView>(R.id.tvTransmissionType).setVisibility(
                            View.VISIBLE
                        )
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvTransmissionType).setVisibility(
                            View.GONE
                        )
                    }
                }
            })
        // Restored from the saved string list, not from the numeric transmissionList.
        if (filterData.transmissionListString.isNotEmpty()) {
            findViewById<MultiSpinnerSearch>(R.id.searchTransmissionType)!!.setSelectedItems(
                filterData.transmissionListString
            )
        }


        //part type
        val partTypeItems = ArrayList<FilterItem>()
        for (i in partTypes.indices) {
            val brandItem = FilterItem()
            brandItem.id = i + 1L
            brandItem.name = partTypes.get(i)
            brandItem.isSelected = false
            partTypeItems.add(brandItem)
        }

        findViewById<MultiSpinnerSearch>(R.id.searchPartType).setItems(
            partTypeItems,
            -1,
            false,
            object : FilterCallback {
                override fun onResult(selectedItems: List<FilterItem>) {
                    if (!selectedItems.isEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tvPartType).setText(
                            joinNames(
                                selectedItems
                            )
                        )
                        findViewById<AppCompatTextView>(R.id.tvPartType).setVisibility(
                            View.VISIBLE
                        )
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvPartType).setVisibility(
                            View.GONE
                        )
                    }
                }
            })
        if (filterData.partTypeList.isNotEmpty()) {
            findViewById<MultiSpinnerSearch>(R.id.searchPartType)!!.setSelectedItems(
                filterData.partTypeList
            )
        }


        // Prefill price range
        if (filterData.priceData.min > 0)
            // Only positive saved bounds are written back, so a 0 that came from an empty box
            // leaves the field empty again instead of showing 0. The mileage bounds below follow
            // the same rule.
            findViewById<AppCompatEditText>(R.id.etMinPrice).setText(
                filterData.priceData.min.toString()
            )
        if (filterData.priceData.max > 0)
            findViewById<AppCompatEditText>(R.id.etMaxPrice).setText(
                filterData.priceData.max.toString()
            )

        if (filterData.mileageData.min > 0)
            findViewById<AppCompatEditText>(R.id.etMinMileage).setText(
                filterData.mileageData.min.toString()
            )
        if (filterData.mileageData.max > 0)
            findViewById<AppCompatEditText>(R.id.etMaxMileage).setText(
                filterData.mileageData.max.toString()
            )
    }


    /**
     * Joins item ids with commas and no spaces, so ids 4 and 9 give "4,9", the form loadModels
     * sends.
     */
    fun joinIds(ids: List<FilterItem>): String {
        joinBuilder.setLength(0)
        var sep = ""
        for (id in ids) {
            joinBuilder.append(sep).append(id.id)
            sep = ","
        }
        return joinBuilder.toString()
    }


    /**
     * Joins display names the same way, so Sedan and SUV give "Sedan,SUV".
     */
    fun joinNames(itemList: List<FilterItem>): String {
        joinBuilder.setLength(0)
        var sep = ""
        for (id in itemList) {
            joinBuilder.append(sep).append(id.name)
            sep = ","
        }
        return joinBuilder.toString()
    }

    /**
     * Joins the year field of each item the same way to build the year summary text.
     */
    fun joinYears(itemList: List<FilterItem>): String {
        joinBuilder.setLength(0)
        var sep = ""
        for (id in itemList) {
            joinBuilder.append(sep).append(id.year)
            sep = ","
        }
        return joinBuilder.toString()
    }

    /**
     * Builds the model spinner from models after a successful loadModels response. With an empty
     * list it returns before touching the layout, so the model section stays as it was.
     */
    fun showModelSearch() {
        if (!(models.size > 0)) {
            return
        }
        val modelItems = ArrayList<FilterItem>()
        findViewById<LinearLayout>(R.id.llModel).setVisibility(View.VISIBLE)

        for (i in models.indices) {
            val brandItem = FilterItem()
            // Model rows use server model ids, asserted non-null.
            brandItem.id = models[i].iVehicleModelId!!
            brandItem.name = models[i].vVehicleModelName
            brandItem.isSelected = false
            modelItems.add(brandItem)
        }

        findViewById<MultiSpinnerSearch>(R.id.searchModel).setItems(
            modelItems,
            -1,
            false,
            object : FilterCallback {
                override fun onResult(selectedItems: List<FilterItem>) {
                    if (!selectedItems.isEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tvModel).setText(
                            joinNames(
                                selectedItems
                            )
                        )
                        findViewById<LinearLayout>(R.id.llModel).setVisibility(View.VISIBLE)
                        findViewById<AppCompatTextView>(R.id.tvModel).setVisibility(
                            View.VISIBLE
                        )
                    } else {
                        findViewById<LinearLayout>(R.id.llModel).setVisibility(View.GONE)
                        findViewById<AppCompatTextView>(R.id.tvModel).setVisibility(
                            View.GONE
                        )
                    }
                }
            })
        // Saved model names from filterData are reapplied on every rebuild, including rebuilds
        // caused by later brand changes.
        if (filterData.modelNameList.isNotEmpty()) {
            findViewById<MultiSpinnerSearch>(R.id.searchModel)!!.setSelectedItems(
                filterData.modelNameList
            )
        }
    }

    /**
     * Matches the clicked view's id against the ids of the known views. A row tap calls
     * performClick on the matching MultiSpinnerSearch, so a tap anywhere on the row acts as a tap
     * on that spinner.
     */
    override fun onClick(view: View?) {
        val id = view!!.getId()

        if (id == findViewById<LinearLayout>(R.id.llBrand).getId()) {
            findViewById<MultiSpinnerSearch>(R.id.searchBrand)!!.performClick()
        } else if (id == findViewById<LinearLayout>(R.id.llModel).getId()) {
            findViewById<MultiSpinnerSearch>(R.id.searchModel)!!.performClick()
        } else if (id == findViewById<LinearLayout>(R.id.llCarType).getId()) {
            findViewById<MultiSpinnerSearch>(R.id.searchCarType)!!.performClick()
        } else if (id == findViewById<LinearLayout>(R.id.llColor).getId()) {
            findViewById<MultiSpinnerSearch>(R.id.searchColor)!!.performClick()
        } else if (id == findViewById<LinearLayout>(R.id.llFuelType).getId()) {
            findViewById<MultiSpinnerSearch>(R.id.searchFuelType)!!.performClick()
        } else if (id == findViewById<LinearLayout>(R.id.llYear).getId()) {
            findViewById<MultiSpinnerSearch>(R.id.searchYear)!!.performClick()
        } else if (id == findViewById<LinearLayout>(R.id.llBodyType).getId()) {
            findViewById<MultiSpinnerSearch>(R.id.searchBodyType)!!.performClick()
        } else if (id == findViewById<LinearLayout>(R.id.llPartType).getId()) {
            findViewById<MultiSpinnerSearch>(R.id.searchPartType)!!.performClick()
        } else if (id == findViewById<LinearLayout>(R.id.llTransmissionType).getId()) {
            findViewById<MultiSpinnerSearch>(R.id.searchTransmissionType)!!.performClick()
        } else if (id == findViewById<AppCompatTextView>(R.id.tvRightNav).getId()) {
            this.clearFilters()
        } else if (id == findViewById<AppCompatButton>(R.id.btnApply).getId()) {
            this.applyFilter()
        }
    }

    /**
     * The order of these calls matters. readFilterFromIntent must run first, because
     * setupTypeSpinner and the final visibility call read filterData, and populateSearchFields
     * reads it when the enqueued response arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        this.readFilterFromIntent()
        this.loadInitialData()
        this.setupToolbar()
        this.setupTypeSpinner()
        // Applies visibility for the stored filterType at once, and an unrecognized value changes
        // nothing here. The spinner's listener then applies the rule for whatever entry it shows.
        this.updateSectionVisibility(filterData.filterType)
    }
}
