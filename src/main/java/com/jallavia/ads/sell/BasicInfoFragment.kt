/*
 * Collects the first step of a sale listing, either a car or a car part, with the mode fixed by
 * the "is_car_Sell" argument. onCreateView inflates the matching layout, and onViewCreated wires
 * that mode's spinners and Next button. bindItem later fills the shared lists from a
 * VehicleInfoAdsResponseFields and rebuilds the spinners. Choosing a manufacturer calls
 * loadModels, which fetches that brand's models over the network. On Next, the chosen values are
 * copied into the host's sellCarDetails, and openFragment("additional") moves on.
 */
package com.jallavia.ads.sell

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseFragment
import com.jallavia.utils.AppUtils
import com.jallavia.utils.AppUtils.getTrimText
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.google.android.material.textfield.TextInputEditText
import com.network.ApiClient
import com.network.api.VehicleInfoApi
import com.network.model.VehicleBrandResponseFields
import com.network.model.VehicleInfoAdsResponseFields
import com.network.model.VehicleModelListResponse
import com.network.model.VehicleModelResponseFields
import com.network.model.VehicleYearResponseFields
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BasicInfoFragment : BaseFragment(), View.OnClickListener {

    /**
     * Chooses between car and part mode in onCreate, onCreateView, onViewCreated and bindItem;
     * read once from the arguments in onCreate.
     */
    private var isCarSell: Boolean = false
    /**
     * The host activity, set in onAttach and cleared in onDetach; the listener?.run calls in
     * onClick do nothing while it is null.
     */
    private var listener: SaleInfoCallback? = null

    /**
     * Backs the model spinner over modelNames; loadModels uses it, so setupCarSpinners must have
     * run before any model response arrives.
     */
    private lateinit var modelAdapter: ArrayAdapter<String>

    /**
     * Index i here matches spinner position i in the manufacturer spinner, because
     * setupCarSpinners builds the names in this order.
     */
    private var vehicleBrands = ArrayList<VehicleBrandResponseFields>()
    private val modelNames = ArrayList<String>()
    /**
     * Kept parallel to modelYears (same order, one entry each), so a match at index i here is also
     * spinner position i in the year spinner.
     */
    private var vehicleYears = ArrayList<VehicleYearResponseFields>()

    private var modelYears = ArrayList<String>()
    private var engineTypes = ArrayList<String>()
    private var partTypes = ArrayList<String>()

    private var isFromGarage = false

    companion object {
        /**
         * Packs both flags under the keys that onCreate reads back; the keys must stay identical
         * on both sides.
         */
        fun newInstance(isCarSell: Boolean, isFromGarage: Boolean): BasicInfoFragment {
            val basicInfoFragment = BasicInfoFragment()
            val b = Bundle()
            b.putBoolean("is_car_Sell", isCarSell)
            b.putBoolean("is_from_garage", isFromGarage)
            basicInfoFragment.arguments = b
            return basicInfoFragment
        }
    }

    private fun setupManufacturerSpinner() {
        val spinManufacturer = requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerManufacturer)
        // Attached before setupCarSpinners sets the adapter, so the first selection after binding
        // already triggers a model load.
        spinManufacturer
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                view?.setPadding(0, 0, 0, 0)
                // Guards the lookup while no brands are bound; otherwise the spinner position
                // indexes vehicleBrands directly, e.g. position 2 loads the models of
                // vehicleBrands[2].
                if (vehicleBrands.size > 0) {
                    loadModels(vehicleBrands[position].iVehicleBrandId.toString())
                }
            }
        }
    }

    /**
     * Replaces the car lists with the response contents; vehicleBrands, vehicleYears and
     * engineTypes must be non-null, or the !! throws before anything is added.
     */
    private fun bindCarInfo(response: VehicleInfoAdsResponseFields) {
        vehicleBrands.clear()
        modelNames.clear()
        modelYears.clear()
        engineTypes.clear()
        vehicleYears.clear()

        vehicleBrands.addAll(response.vehicleBrands!!)
        // Builds the year labels from the same vehicleYears list added below, which keeps the two
        // lists index-aligned.
        response.vehicleYears!!.map { modelYears.add((it.iManufactureYears.toString())) }
        engineTypes.addAll(response.engineTypes!!)
        vehicleYears.addAll(response.vehicleYears!!)
    }

    /**
     * Refreshes only the part lists and years; the car lists keep whatever they held before.
     */
    private fun bindPartInfo(response: VehicleInfoAdsResponseFields) {
        partTypes.clear()
        modelYears.clear()

        partTypes.addAll(response.partTypes!!)
        response.vehicleYears!!.map { modelYears.add(it.iManufactureYears.toString()) }
    }

    private fun setupCarSpinners() {

        // Converts brands to their names in the same order, so spinner positions map back onto
        // vehicleBrands.
        var manufacturers = ArrayList<String>()
        for (i in vehicleBrands.indices) {
            manufacturers.add(vehicleBrands[i].vVehicleBrandName!!)
        }

        val manufacturersAdapter = ArrayAdapter<String>(
            context!!,
            R.layout.item_spinner,
            manufacturers
        )

        manufacturersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinManufacturer = requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerManufacturer)
        spinManufacturer.adapter = manufacturersAdapter

        modelAdapter = ArrayAdapter(context!!, R.layout.item_spinner, modelNames)

        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinModel = requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerModel)
        spinModel.adapter = modelAdapter
        modelAdapter.notifyDataSetChanged()

        val modelsYearAdapter =
            ArrayAdapter<String>(context!!, R.layout.item_spinner, modelYears)
        modelsYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val modelYear = requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerModelYear)
        modelYear.adapter = modelsYearAdapter

        // Requires the engine RecyclerView adapter to exist already, which is why onViewCreated
        // calls setupEngineList before this method.
        requireView().findViewById<RecyclerView>(ViewIds.rvEngineType).adapter!!.notifyDataSetChanged()

        // When editing a car from the garage, preselect and lock its known values
        if (isFromGarage) {
            // Scans every brand. A match selects it, starts its model load, and locks the spinner
            // so a garage car keeps its brand.
            for (i in vehicleBrands.indices) {
                if (vehicleBrands[i].iVehicleBrandId == listener!!.garageResponse.iVehicleBrandId) {
                    requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerManufacturer).setSelection(i)
                    loadModels(vehicleBrands[i].iVehicleBrandId.toString())
                    requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerManufacturer).isEnabled = false
                }
            }

            for (i in vehicleYears.indices) {
                // Any exception while matching a year is swallowed, so the year spinner then stays
                // unlocked at its current position.
                try {
                    if (vehicleYears[i].iManufactureYearId == listener!!.garageResponse.iManufactureYearId) {
                        requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerModelYear).setSelection(i)
                        requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerModelYear).isEnabled = false
                    }
                } catch (e: Exception) {

                }
            }

            // A tiAutomaticShift of 1 turns the switch on; any other value leaves it off.
            requireView().findViewById<SwitchCompat>(ViewIds.swShift).isChecked =
                listener!!.garageResponse.tiAutomaticShift == 1
        }
    }

    private fun setupPartSpinners() {

        // Part mode needs only the part type and year adapters; both read the lists that
        // bindPartInfo fills.
        val partTypesAdapter =
            ArrayAdapter<String>(context!!, R.layout.item_spinner, partTypes)
        partTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        var spinPartTypes = requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerPartType)
        spinPartTypes.adapter = partTypesAdapter

        val modelsYearAdapter =
            ArrayAdapter<String>(context!!, R.layout.item_spinner, modelYears)
        modelsYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val modelYear = requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerModelYearParts)
        modelYear.adapter = modelsYearAdapter
    }

    /**
     * Returns an empty string when the title is acceptable, or the alert text otherwise; callers
     * treat the empty result as "valid".
     */
    fun validatePartTitle(): String {
        var error = ""
        val etPartTitle = requireView().findViewById<TextInputEditText>(ViewIds.etPartTitle)
        if (etPartTitle.getTrimText().isEmpty()) {
            error = getString(R.string.alert_part_title)
        }
        return error
    }

    fun loadModels(brandId: String) {

        // Runs the connectivity check before the request is built; the request below is sent
        // either way.
        AppUtils.checkNetworkConnected((activity as Context?)!!, true)
        val authService = ApiClient().createService(
            VehicleInfoApi::class.java)

        // Signs each request with a fresh nonce, timestamp and signature from RequestSigner, then
        // passes the brand id and the fragment's language.
        authService.vehicleInfoModelsIdGet(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            brandId,
            language
        )
            .enqueue(object : Callback<VehicleModelListResponse?> {
                override fun onResponse(
                    call: Call<VehicleModelListResponse?>?,
                    response: Response<VehicleModelListResponse?>?
                ) {
                    if (response!!.isSuccessful) {
                        // A response is applied only when the HTTP call succeeded and the
                        // fragment is visible to the user; the previous brand's models go at once,
                        // and the new ones come only with responseCode 200 (a brand without models
                        // answers 204). A network failure reaches the empty onFailure and leaves
                        // the list as it was.
                        if (userVisibleHint) {
                            val responseBody = response.body()
                            modelNames.clear()
                            modelAdapter.notifyDataSetChanged()
                            if (responseBody?.responseCode == 200) {
                                try {
                                    for (model: VehicleModelResponseFields in responseBody.responseData!!) {
                                        modelNames.add(model.vVehicleModelName!!)
                                    }
                                    modelAdapter.notifyDataSetChanged()
                                    // Starts at the first model; for a garage car, the loop below
                                    // moves the selection to the stored model and locks it.
                                    requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerModel).setSelection(0)

                                    if (isFromGarage) {
                                        for ((i, model) in responseBody.responseData!!.withIndex()) {
                                            if (model.iVehicleModelId == listener!!.garageResponse.iVehicleModelId) {
                                                requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerModel).setSelection(i)
                                                requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerModel).isEnabled = false
                                            }
                                        }
                                    }

                                } catch (e: Exception) {
                                    // A failure part way through the loop can leave modelNames
                                    // partly filled, since the list was cleared before it.
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<VehicleModelListResponse?>?, t: Throwable?) {}
            })
    }

    /**
     * Shows engine types in a three-column grid. The EngineTypeAdapter instance is later read back
     * in onClick for its selectedItem.
     */
    fun setupEngineList() {

        val engineAdapter = EngineTypeAdapter(engineTypes)
        requireView().findViewById<RecyclerView>(ViewIds.rvEngineType).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(ViewIds.rvEngineType).adapter = engineAdapter

    }

    /**
     * Updates the data lists even without a view; the spinners are rebuilt only when a view
     * exists, through view?.apply.
     */
    fun bindItem(item: VehicleInfoAdsResponseFields) {

        if (isCarSell) {
            bindCarInfo(item)
            view?.apply {
                setupCarSpinners()
            }
        } else {
            bindPartInfo(item)
            view?.apply {
                setupPartSpinners()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement SaleInfoCallback; any other host makes attaching fail with a
        // RuntimeException.
        if (context is SaleInfoCallback) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }


    override fun onClick(v: View?) {
        when {
            // Buttons are told apart by comparing the clicked view with the view found by its id.
            v == requireView().findViewById<AppCompatButton>(ViewIds.btnNext) -> {
                try {

                    listener?.run {
                        sellCarDetails.apply {
                            brandName = (requireView().findViewById<AppCompatSpinner>(
                                ViewIds.spinnerManufacturer).selectedItem as String)
                            modelName = (requireView().findViewById<AppCompatSpinner>(
                                ViewIds.spinnerModel).selectedItem as String)
                            // The year spinner holds strings, so "2015" becomes 2015 here.
                            modelYear = (Integer.parseInt(
                                requireView().findViewById<AppCompatSpinner>(
                                    ViewIds.spinnerModelYear).selectedItem as String))
                            engineType = ((requireView().findViewById<RecyclerView>(
                                ViewIds.rvEngineType).adapter as EngineTypeAdapter).selectedItem)
                            autoMaticShif = (requireView().findViewById<SwitchCompat>(
                                ViewIds.swShift).isChecked)
                        }
                        // Sits after the field copy inside the try, so any failed cast or parse
                        // skips navigation and only prints the stack trace.
                        openFragment("additional")
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            v == requireView().findViewById<AppCompatButton>(ViewIds.btnCarPartsNext) -> {
                listener?.run {
                    // The title is checked first; only a valid title lets the part fields be
                    // copied and the next step open.
                    if (validatePartTitle().isEmpty()) {
                        try {
                            sellCarDetails.apply {
                                partType = ((requireView().findViewById<AppCompatSpinner>(
                                    ViewIds.spinnerPartType)
                                    .selectedItem as String?)!!)
                                modelYear = ((Integer.parseInt(
                                    requireView().findViewById<AppCompatSpinner>(ViewIds.spinnerModelYearParts)
                                        .selectedItem as String)))
                                isNew = (requireView().findViewById<SwitchCompat>(ViewIds.swNew).isChecked)
                                partTitle = (requireView().findViewById<TextInputEditText>(ViewIds.etPartTitle).getTrimText())
                            }
                            openFragment("additional")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Calls validatePartTitle again to get the message, then shows it for 2000
                        // milliseconds.
                        SnackbarHelper.showErrorSnackbar(requireView().findViewById<ScrollView>(ViewIds.scrollView), validatePartTitle(), 2000)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave both flags false, which means part mode and no garage
        // preselection.
        arguments?.apply {
            isCarSell = getBoolean("is_car_Sell")
            isFromGarage = getBoolean("is_from_garage")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must match isCarSell, because onViewCreated and onClick look up the views of
        // that mode only.
        return if (isCarSell) {
            inflater.inflate(R.layout.fragment_basic_car, container, false)
        } else {
            inflater.inflate(R.layout.fragment_basic_car_parts, container, false)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so the fragment holds no detached activity.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters in car mode: the selection listener and the engine adapter must exist
        // before setupCarSpinners uses them.
        if (isCarSell) {
            setupManufacturerSpinner()
            setupEngineList()
            requireView().findViewById<AppCompatButton>(ViewIds.btnNext).setOnClickListener(this)
            setupCarSpinners()

        } else {
            requireView().findViewById<AppCompatButton>(ViewIds.btnCarPartsNext).setOnClickListener(this)
            setupPartSpinners()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
