/*
 * Lets the user add a vehicle to their garage or edit one, then send it to the server as a signed
 * request. Startup reads intent extras to pick add or edit mode, then loads the vehicle types,
 * colors, brands and years in one call and builds the spinners and a horizontal color strip from
 * them. Choosing a brand loads that brand's models. In edit mode the form is filled from a
 * GarageResponseFields parcel only after those lists arrive. Saving checks the plate number,
 * uploads a picked plate image first, then sends an add or an update call. The activity and its
 * ColorAdapter share the chosen color through selectedColorPosition and colorHex.
 */
package com.jallavia.garage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallavia.R
import com.jallavia.base.BaseActivity
import app.callbacks.DataSender
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.MyGarageApi
import com.network.api.VehicleInfoApi
import com.network.model.GarageResponseFields
import com.network.model.SuccessResponse
import com.network.model.VehicleBrandResponseFields
import com.network.model.VehicleColorResponseFields
import com.network.model.VehicleInfoListResponse
import com.network.model.VehicleModelListResponse
import com.network.model.VehicleModelResponseFields
import com.network.model.VehicleTypeResponseFields
import com.network.model.VehicleYearResponseFields

import kotlinx.android.synthetic.main.activity_add_vehicle.*

import net.alhazmy13.mediapicker.Image.ImagePicker

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Save and the plate-image label go through this class's onClick; the arrow buttons and color
 * items have their own listeners.
 */
class AddVehicleActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned only in the vehicle-info success callback; populateForm runs later in that same
     * callback, so the adapter exists by then.
     */
    private lateinit var colorAdapter: ColorAdapter
    /**
     * Index into vehicleColors used when no custom hex is set. It starts at 1 because position 0
     * of the color strip is the custom-picker entry, and it matches ColorAdapter's own starting
     * selection.
     */
    private var selectedColorPosition = 1
    /**
     * Set in setupViews from the presence of the "EDIT" extra; it decides between the update and
     * add calls and whether saved values are preselected.
     */
    private var isEdit = false
    /**
     * These lists are index-aligned with their spinners, because each spinner's labels are built
     * from its list in the same order; the submit methods look values up by selectedItemPosition.
     */
    private var vehicleTypes: ArrayList<VehicleTypeResponseFields> = ArrayList()
    private var vehicleColors: ArrayList<VehicleColorResponseFields> = ArrayList()
    private var vehicleBrands: ArrayList<VehicleBrandResponseFields> = ArrayList()
    private var vehicleYears: ArrayList<VehicleYearResponseFields> = ArrayList()
    private var vehicleModels: ArrayList<VehicleModelResponseFields> = ArrayList()
    /**
     * Replaced only in edit mode by the "vID" extra, and sent only by the update call.
     */
    private var vehicleId: String = "0"
    /**
     * Hex code from the custom color picker, without a leading "#". While it is empty the palette
     * selection is sent. Once it is set, the id of color entry 0 is sent together with "#" + hex,
     * so "FF112233" goes out as "#FF112233".
     */
    private var colorHex: String = ""
    /**
     * Filled from the "RESPONSE" extra; loadVehicleModels reads its model id to preselect the
     * saved model in edit mode.
     */
    private var garageFields = GarageResponseFields()
    /**
     * A newly picked file resets plateImageKey to null, and a non-null key marks the current file
     * as already uploaded.
     */
    private var plateImageFile: File? = null
    private var plateImageKey: String? = null

    /**
     * setupViews must run after setContentView, because it reaches the layout's views directly
     * through synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_vehicle)

        if (intent.hasExtra("EDIT")) {
            setToolbarTitle(getString(R.string.edit_vehicle), isShowAppLogo = true, isShowBackBtn = true)
        } else {
            setToolbarTitle(getString(R.string.add_vehicle), isShowAppLogo = true, isShowBackBtn = true)
        }

        setupViews()
    }

    private fun setupViews() {
        if (intent.hasExtra("EDIT")) {
            isEdit = true
            intent.getIntExtra("POS", 0)
            // Edit mode requires the "vID" extra; the non-null assertion throws if it is absent.
            vehicleId = intent.getStringExtra("vID")!!
        } else {
            isEdit = false
        }

        if (intent.hasExtra("RESPONSE")) {
            garageFields = intent.getParcelableExtra<GarageResponseFields>("RESPONSE")!!
        }

        AppUtils.clearSpinnerPadding(spinnerVType)
        AppUtils.clearSpinnerPadding(spinnerModelName)
        AppUtils.clearSpinnerPadding(spinnerManufacture)

        AppUtils.attachFontWatcher(editPlateNumber, this)

        // Setting the brand adapter and populateForm's setSelection both fire this listener, so
        // each brand change, including the automatic first one, requests that brand's models. The
        // size check prevents indexing an empty list.
        spinnerBrandName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // The selected view can be null, so it is padded only when present.
                view?.setPadding(0, 0, 0, 0)
                if (vehicleBrands.size > 0) {
                    loadVehicleModels(vehicleBrands.get(pos).iVehicleBrandId.toString())
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Keeps the arrow icons in step with scrolling. When the first item is fully visible the
        // left arrow is greyed and unclickable. When the last color is fully visible the right
        // arrow is. Otherwise both are active. The first-item check comes first, so when all
        // colors fit on screen the left arrow is disabled and the right stays enabled. With 10
        // colors and index 9 fully visible, the right arrow turns grey.
        recyclerColorItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val mLayoutManager = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?
                mLayoutManager!!.itemCount
                val firstVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition() + 5

                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 || mLayoutManager.findLastCompletelyVisibleItemPosition() == vehicleColors.size - 1) {
                    if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        imgLeft.setImageResource(R.drawable.angle_left_small)
                        imgLeft.isClickable = false
                        imgRight.setImageResource(R.drawable.angle_right)
                        imgRight.isClickable = true
                    } else if (mLayoutManager.findLastCompletelyVisibleItemPosition() == vehicleColors.size - 1) {
                        imgRight.setImageResource(R.drawable.angle_gray_right)
                        imgRight.isClickable = false
                        imgLeft.setImageResource(R.drawable.angle_black_left)
                        imgLeft.isClickable = true
                    }
                } else {
                    imgLeft.setImageResource(R.drawable.angle_black_left)
                    imgLeft.isClickable = true
                    imgRight.setImageResource(R.drawable.angle_right)
                    imgRight.isClickable = true
                }
            }
        })

        // Moves one item past the last visible position. For example, if items 0 to 4 are visible,
        // the list scrolls to item 5.
        imgRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                recyclerColorItems.smoothScrollToPosition((recyclerColorItems.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findLastVisibleItemPosition() + 1)
            }
        })

        // Moves one item before the first visible position; coerceAtLeast(0) keeps the target from
        // going to -1 at the start.
        imgLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                recyclerColorItems.smoothScrollToPosition(((recyclerColorItems.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition() - 1).coerceAtLeast(0))
            }
        })

        // Starts the async list load after every listener is attached, so the brand listener
        // catches the adapter's first selection.
        loadVehicleInfo()

        btnSave.setOnClickListener(this)
        textUploadPlateImage.setOnClickListener(this)
    }

    /**
     * The save lambda runs at once when no upload is needed, or later from the upload success
     * callback; isEdit decides whether it adds or updates.
     */
    override fun onClick(v: View) {
        when (v) {
            btnSave -> {
                if (validatePlateNumber()) {
                    uploadPlateImage { if (!isEdit) submitAddVehicle() else submitEditVehicle() }
                }
            }
            textUploadPlateImage -> {
                openImagePicker()
            }
        }
    }

    /**
     * The plate text is trimmed before the check, so "   " counts as empty and shows a 2000 ms
     * error snackbar instead of saving.
     */
    fun validatePlateNumber(): Boolean {
        if (editPlateNumber.text.toString().trim().isBlank()) {
            SnackbarHelper.showErrorSnackbar(
                llAdVehicleRoot, getString(R.string.please_enter_plate_number), 2000
            )
            return false
        }

        return true
    }

    /**
     * Offers both camera and gallery and asks for PNG output; the chosen file comes back in
     * onActivityResult under ImagePicker.IMAGE_PICKER_REQUEST_CODE.
     */
    fun openImagePicker() {
        val builder = ImagePicker.Builder(this)
        builder.mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
        builder.directory(ImagePicker.Directory.DEFAULT)
        builder.extension(ImagePicker.Extension.PNG)
        builder.enableDebuggingMode(false)
        builder.build()
    }

    /**
     * Handles two request codes. For request 0, a result code of 201 is passed on as 201 and any
     * other result becomes RESULT_OK, and then the activity finishes. For the image picker, only
     * RESULT_OK stores the file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 0) {
            var returnIntent = Intent()
            if (resultCode == 201) {
                setResult(201, returnIntent)
            } else {
                setResult(Activity.RESULT_OK, returnIntent)
            }
            finish()
        }

        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The file comes from the "EXTRA_IMAGE_FILE" extra; the non-null assertions throw if
            // the intent or its extras are missing.
            val imagePath = data!!.extras!!.get("EXTRA_IMAGE_FILE") as File
            plateImageFile = imagePath
            // Clearing the key makes the next save upload this new file, even after an earlier
            // image was uploaded.
            plateImageKey = null
        }
    }

    /**
     * A picked plate image is uploaded to the user's garage folder before saving; its key is then
     * sent as vVehicleImage. Without a picked image (or once it is uploaded) saving goes on at once.
     */
    private fun uploadPlateImage(onUploaded: () -> Unit) {
        val file = plateImageFile
        // A non-null key means this file is already uploaded, so retrying a failed save does not
        // upload it again.
        if (file == null || plateImageKey != null) {
            onUploaded()
            return
        }
        // Without a network connection, neither the upload nor the save goes ahead.
        if (!AppUtils.checkNetworkConnected(this, true))
            return
        showProgressDialog(this)
        AppUtils.uploadFileToS3(this, file, object : DataSender {
            override fun onUploadProgress(data: Int) {}

            // The returned file name becomes the key sent as vVehicleImage, and the pending save
            // then continues.
            override fun onDataReceived(fileName: String) {
                dismissProgressDialog()
                plateImageKey = fileName
                onUploaded()
            }

            // The key stays null, so the next save tap tries the upload again before saving.
            override fun onUploadFailed(mData: String) {
                dismissProgressDialog()
                showApiError()
            }
        }, S3PathBuilder().getGaragePath(prefs.getLong("USER_ID", 0)))
    }

    /**
     * Reads every value from the current form state at tap time and sends it as a new vehicle.
     */
    private fun submitAddVehicle() {

        if (!AppUtils.checkNetworkConnected(this, true))
            return

        showProgressDialog(this)
        val service = ApiClient().createService(MyGarageApi::class.java)
        // A nonce, timestamp and signature are fetched fresh for each request, and the bearer
        // token is read from prefs under "AUTHORIZATION".
        var nonce = RequestSigner.instance.getNonce()
        var timestamp = RequestSigner.instance.getTimestamp()
        var signature = RequestSigner.instance.getSignature()
        var token = "Bearer ${prefs.getString("AUTHORIZATION", "")!!}"

        // The spinner positions index the aligned lists built in loadVehicleInfo.
        val vehicleTypeId = vehicleTypes[spinnerVType.selectedItemPosition].iVehicleTypeId!!
        var licensePlate = editPlateNumber.text.toString().trim()
        var vehicleBrand = vehicleBrands[spinnerBrandName.selectedItemPosition].iVehicleBrandId!!
        // Like editing, adding sends 0 when the model list is empty.
        var vehicleModel = if (vehicleModels.isEmpty()) 0L else {
            vehicleModels[spinnerModelName.selectedItemPosition].iVehicleModelId!!
        }
        // A custom hex sends the id of entry 0; otherwise the tapped palette index is used.
        // Tapping item 3 clears colorHex and sends vehicleColors[3]'s id with an empty colorCode.
        var vehicleColorId = vehicleColors[if (colorHex.isNullOrEmpty()) selectedColorPosition else 0].iVehicleColorId!!
        var colorCode = if (colorHex.isNullOrEmpty()) "" else "#$colorHex"
        // Each switch is sent as 1 when on and 0 when off.
        var carPooling = if (swCarpooling.isChecked) 1 else 0
        var automaticTransmission = if (swShift.isChecked) 1 else 0
        var metallic = if (swMetalic.isChecked) 1 else 0
        var mileage = etMileage.text.toString()
        var mileageValue = 0f
        if (mileage.isEmpty()) {
            mileageValue = 0f
        } else {
            // Empty mileage, or text that is no number such as a lone ".", is sent as 0; "12500"
            // becomes 12500.0f.
            mileageValue = mileage.toFloatOrNull() ?: 0f
        }
        // Engine volume and power are sent as raw text, not parsed as numbers.
        var engineVolume = etEngineVolume.text.toString()
        var enginePower = etEnginePower.text.toString()
        val txDescription = etAdditionalDesc.text.toString().trim()
        val iManufactureYearId = vehicleYears[spinnerManufacture.selectedItemPosition].iManufactureYearId!!

        // the field after the description keeps its default
        service.addVehicle(
            nonce,
            timestamp,
            signature,
            token,
            vehicleTypeId.toInt(),
            vehicleBrand.toInt(),
            vehicleModel.toInt(),
            vehicleColorId.toInt(),
            iManufactureYearId.toInt(),
            0,
            carPooling,
            licensePlate,
            colorCode,
            vVehicleImage = plateImageKey,
            fMileage = mileageValue,
            vEngineVolume = engineVolume,
            vEnginePower = enginePower,
            tiAutomaticShift = automaticTransmission,
            tiMetallic = metallic,
            txDescription = txDescription,
            lang = getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            // A transport failure only closes the dialog; the form stays as it was for another
            // try.
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            // An HTTP success with a body code other than 200 shows the server's message. A code
            // of 200 returns RESULT_OK and finishes. A non-successful HTTP status only closes the
            // dialog.
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val wrapper = response.body()!!
                    if (wrapper.responseCode != 200) {
                        SnackbarHelper.showErrorSnackbar(
                            llAdVehicleRoot,
                            wrapper.responseMessage!!,
                            2000
                        )
                    } else {
                        var returnIntent = Intent()
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }
                }
            }

        })
    }

    /**
     * Builds the same values as submitAddVehicle, but calls updateVehicle with vehicleId in front
     * of them.
     */
    private fun submitEditVehicle() {
        // The model id is 0 when the selected brand has no models loaded.
        val vehicleModelId = if (vehicleModels.isEmpty()) 0L else {
            vehicleModels[spinnerModelName.selectedItemPosition].iVehicleModelId!!
        }

        if (!AppUtils.checkNetworkConnected(this, true))
            return

        showProgressDialog(this)
        val service = ApiClient().createService(MyGarageApi::class.java)
        var nonce = RequestSigner.instance.getNonce()
        var timestamp = RequestSigner.instance.getTimestamp()
        var signature = RequestSigner.instance.getSignature()
        var token = "Bearer ${prefs.getString("AUTHORIZATION", "")!!}"

        val vehicleTypeId = vehicleTypes[spinnerVType.selectedItemPosition].iVehicleTypeId!!
        var licensePlate = editPlateNumber.text.toString().trim()
        var vehicleBrand = vehicleBrands[spinnerBrandName.selectedItemPosition].iVehicleBrandId!!
        // Follows the same color rule as adding: a custom hex sends entry 0's id plus "#" + hex.
        var vehicleColorId = vehicleColors[if (colorHex.isNullOrEmpty()) selectedColorPosition else 0].iVehicleColorId!!
        var colorCode = if (colorHex.isNullOrEmpty()) "" else "#$colorHex"
        val iManufactureYearId = vehicleYears[spinnerManufacture.selectedItemPosition].iManufactureYearId!!

        var carPooling = if (swCarpooling.isChecked) 1 else 0
        var automaticTransmission = if (swShift.isChecked) 1 else 0
        var metallic = if (swMetalic.isChecked) 1 else 0
        var mileage = etMileage.text.toString()
        var mileageValue = 0f
        if (mileage.isEmpty()) {
            mileageValue = 0f
        } else {
            // Mileage that is not a number, such as ".", is sent as 0; "800.5" is sent as 800.5f.
            mileageValue = mileage.toFloatOrNull() ?: 0f
        }
        var engineVolume = etEngineVolume.text.toString()
        var enginePower = etEnginePower.text.toString()
        val txDescription = etAdditionalDesc.text.toString().trim()

        service.updateVehicle(
            nonce,
            timestamp,
            signature,
            token,
            vehicleId,
            vehicleTypeId.toInt(),
            vehicleBrand.toInt(),
            vehicleModelId.toInt(),
            vehicleColorId.toInt(),
            iManufactureYearId.toInt(),
            0,
            carPooling,
            licensePlate,
            colorCode,
            vVehicleImage = plateImageKey,
            fMileage = mileageValue,
            vEngineVolume = engineVolume,
            vEnginePower = enginePower,
            tiAutomaticShift = automaticTransmission,
            tiMetallic = metallic,
            txDescription = txDescription,
            lang = getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            // Only the dialog is closed, and the user stays on the form.
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
            }

            // The response handling matches adding: code 200 returns RESULT_OK and finishes, and
            // any other body code shows the server message.
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val wrapper = response.body()!!
                    if (wrapper.responseCode != 200) {
                        SnackbarHelper.showErrorSnackbar(
                            llAdVehicleRoot,
                            wrapper.responseMessage!!,
                            2000
                        )
                    } else {
                        var returnIntent = Intent()
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }
                }
            }

        })
    }

    /**
     * Fetches types, colors, brands and years in one signed call without the bearer token, then
     * builds every list-based control from the reply.
     */
    fun loadVehicleInfo() {
        AppUtils.checkNetworkConnected(this, true)
        val service = ApiClient().createService(VehicleInfoApi::class.java)
        service.vehicleInfoGet(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(), RequestSigner.instance.getSignature(), getLanguage()
        ).enqueue(object : Callback<VehicleInfoListResponse> {
            // Saving is turned off, because the submit methods look up the selected spinner
            // positions in lists that would stay empty.
            override fun onFailure(call: Call<VehicleInfoListResponse>, t: Throwable?) {
                t?.printStackTrace()
                btnSave.isEnabled = false
                showApiError()
            }

            override fun onResponse(
                call: Call<VehicleInfoListResponse>, response: Response<VehicleInfoListResponse>
            ) {
                if (response.isSuccessful) {
                    val wrapper = response.body()
                    // A missing body or any other response code leaves the lists and spinners
                    // unchanged.
                    if (wrapper?.responseCode == 200) {
                        // Each list is replaced as a whole by casting the response list to
                        // ArrayList.
                        vehicleTypes = wrapper.responseData?.vehicleTypes as ArrayList<VehicleTypeResponseFields>
                        vehicleColors = wrapper.responseData?.vehicleColors as ArrayList<VehicleColorResponseFields>
                        vehicleBrands = wrapper.responseData?.vehicleBrands as ArrayList<VehicleBrandResponseFields>
                        vehicleYears = wrapper.responseData?.vehicleYears as ArrayList<VehicleYearResponseFields>

                        // Labels are added in list order, so spinner position i always stands for
                        // list index i.
                        val types = ArrayList<String>()
                        val colorCodes = ArrayList<String>()
                        val brands = ArrayList<String>()
                        val years = ArrayList<String>()

                        for (type in vehicleTypes) {
                            types.add(type.vVehicleName!!)
                        }
                        // These codes are handed to ColorAdapter, which parses every entry except
                        // position 0 with Color.parseColor.
                        for (colorCode in vehicleColors) {
                            colorCodes.add(colorCode.vVehicleColorCode!!)
                        }
                        for (brand in vehicleBrands) {
                            brands.add(brand.vVehicleBrandName!!)
                        }
                        for (year in vehicleYears) {
                            years.add(year.iManufactureYears.toString())
                        }

                        val typeAdapter: ArrayAdapter<String> = ArrayAdapter(
                            this@AddVehicleActivity, R.layout.item_spinner, types
                        )
                        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinnerVType.adapter = typeAdapter

                        val brandAdapter: ArrayAdapter<String> = ArrayAdapter(
                            this@AddVehicleActivity, R.layout.item_spinner, brands
                        )
                        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        // Attaching this adapter selects the first brand, which fires the brand
                        // listener and loads that brand's models.
                        spinnerBrandName.adapter = brandAdapter

                        val yearAdapter: ArrayAdapter<String> = ArrayAdapter(
                            this@AddVehicleActivity, R.layout.item_spinner, years
                        )
                        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinnerManufacture.adapter = yearAdapter

                        // The adapter is created here, before populateForm, which calls
                        // selectColor on it.
                        colorAdapter = ColorAdapter(colorCodes)
                        recyclerColorItems.setLayoutManager(LinearLayoutManager(this@AddVehicleActivity, LinearLayoutManager.HORIZONTAL, false))
                        recyclerColorItems.setAdapter(colorAdapter)

                        // Preselection waits until now because populateForm searches the freshly
                        // loaded lists for the saved ids.
                        if (isEdit) {
                            val garageFields = intent.getParcelableExtra("RESPONSE") as GarageResponseFields
                            populateForm(garageFields)
                        }
                    }

                }
            }
        })
    }

    /**
     * Maps each saved id to its position in the loaded lists; any id that is not found falls back
     * to position 0.
     */
    private fun populateForm(fields: GarageResponseFields) {
        editPlateNumber.setText(fields.vVehiclePlateNo)

        //brand name
        var selection = 0
        for ((index, value) in vehicleBrands.withIndex()) {
            if (fields.iVehicleBrandId == value.iVehicleBrandId) {
                selection = index
                break
            }
        }
        // This selection fires the brand listener, and the models it loads are then preselected
        // from garageFields.model id.
        spinnerBrandName.setSelection(selection)

        //vehicle type
        val vType = vehicleTypes.find { it.iVehicleTypeId == fields.iVehicleTypeId }
        // An unknown type id leaves the spinner at position 0.
        val index = if (vType != null) vehicleTypes.indexOf(vType) else 0
        spinnerVType.setSelection(index)

        // manufacture year
        val yearIndex = vehicleYears.indexOfFirst { it.iManufactureYearId == fields.iManufactureYearId }.coerceAtLeast(0)
        // indexOfFirst gives -1 for a missing year, and coerceAtLeast turns it into 0.
        spinnerManufacture.setSelection(yearIndex)

        //color
        val colorIndex = vehicleColors.indexOfFirst { it.iVehicleColorId == fields.iVehicleColorId }.coerceAtLeast(0)
        // selectColor updates both the adapter's selection and selectedColorPosition. An unknown
        // color gives 0, so saving later sends entry 0's id.
        colorAdapter.selectColor(colorIndex)
        colorAdapter.notifyDataSetChanged()

        // The float is shown with its decimal part, so 12500f appears as "12500.0".
        etMileage.setText(fields.fMileage.toString())
        etEngineVolume.setText(fields.vEngineVolume)
        etEnginePower.setText(fields.vEnginePower)

        // A stored value of 1 turns the switch on; any other value leaves it off.
        swMetalic.isChecked = fields.tiMetallic == 1
        swShift.isChecked = fields.tiAutomaticShift == 1
        swCarpooling.isChecked = fields.tiCarPooling == 1

        etAdditionalDesc.setText(fields.txDescription)
    }

    /**
     * Requests the models for one brand id, then replaces vehicleModels and the model spinner with
     * the result.
     */
    fun loadVehicleModels(id: String) {
        AppUtils.checkNetworkConnected(this, true)
        val service = ApiClient().createService(VehicleInfoApi::class.java)
        service.vehicleInfoModelsIdGet(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            id, getLanguage()
        ).enqueue(object : Callback<VehicleModelListResponse> {
            override fun onFailure(call: Call<VehicleModelListResponse>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<VehicleModelListResponse>, response: Response<VehicleModelListResponse>
            ) {
                if (response.isSuccessful) {
                    val wrapper = response.body()
                    if (wrapper?.responseCode == 200) {
                        // The whole model list is replaced, so the earlier brand's models are
                        // dropped.
                        vehicleModels = wrapper.responseData as ArrayList<VehicleModelResponseFields>

                        val models = ArrayList<String>()
                        for (model in vehicleModels) {
                            models.add(model.vVehicleModelName!!)
                        }

                        val modelAdapter: ArrayAdapter<String> = ArrayAdapter(this@AddVehicleActivity, R.layout.item_spinner, models)
                        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spinnerModelName.adapter = modelAdapter

                        // In edit mode this runs after every model load, selecting the saved model
                        // id or position 0 when that brand lacks it.
                        if (isEdit) {
                            var selection = 0
                            for ((index, value) in vehicleModels.withIndex()) {
                                if (garageFields.iVehicleModelId == value.iVehicleModelId) {
                                    selection = index
                                    break
                                }
                            }
                            spinnerModelName.setSelection(selection)
                        }
                    }
                }
            }
        })
    }

    /**
     * Draws the color strip. Position 0 is the custom-picker ring, and every other position is a
     * swatch filled from its color string, with a tick when selected.
     */
    inner class ColorAdapter(private var colors: ArrayList<String>) :
        RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {
        /**
         * Starts at 1 to match the activity's selectedColorPosition; both are updated together by
         * selectColor and by item clicks.
         */
        private var selectedPosition = 1

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            try {
                // The first item gets the ring drawable and never shows the outer selection view.
                if (position == 0) {
                    holder.itemView.findViewById<View>(R.id.viewInner).setBackgroundResource(R.drawable.color_ring_vehicle)
                    holder.itemView.findViewById<View>(R.id.viewOuter).visibility = View.INVISIBLE

                } else {
                    val viewInner = holder.itemView.findViewById<View>(R.id.viewInner)
                    // The swatch relies on the inner view's background being a GradientDrawable so
                    // that its fill color can be set.
                    val background = viewInner.background as GradientDrawable
                    // parseColor accepts forms such as "#RRGGBB". An unparsable string throws, the
                    // catch prints it, and the swatch keeps its current fill.
                    background.setColor(Color.parseColor(colors[position]))
                    if (position == selectedPosition) {
                        holder.itemView.findViewById<View>(R.id.viewOuter).visibility = View.VISIBLE
                        holder.itemView.findViewById<View>(R.id.imgTick).visibility = View.VISIBLE
                    } else {
                        holder.itemView.findViewById<View>(R.id.viewOuter).visibility = View.INVISIBLE
                        holder.itemView.findViewById<View>(R.id.imgTick).visibility = View.INVISIBLE
                    }
                }

                // Each bound holder is marked as not recyclable, so it is not reused for another
                // position.
                holder.setIsRecyclable(false)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_color, parent, false)
            return ColorViewHolder(view)
        }

        override fun getItemCount(): Int {
            return colors.size
        }

        /**
         * Confirming stores the chosen hex in colorHex and shows item 0's outer ring; cancelling
         * hides that ring and closes the dialog. The palette index is left unchanged.
         */
        fun showColorPicker(viewOuter: View) {
            val builder = com.skydoves.colorpickerview.ColorPickerDialog.Builder(this@AddVehicleActivity, 4)
            builder.setTitle(getString(R.string.app_name))
            builder.setPreferenceName("MyColorPickerDialog")
            builder.setPositiveButton(getString(R.string.confirm),
                object : com.skydoves.colorpickerview.listeners.ColorEnvelopeListener {
                    override fun onColorSelected(envelope: com.skydoves.colorpickerview.ColorEnvelope, fromUser: Boolean) {
                        // From this point the submit methods send the custom color instead of the
                        // palette selection.
                        colorHex = envelope.hexCode
                        viewOuter.visibility = View.VISIBLE
                    }
                })
            builder.setNegativeButton(getString(R.string.cancel)) { dialogInterface, i ->
                viewOuter.visibility = View.INVISIBLE
                dialogInterface.dismiss()
            }
            builder.attachAlphaSlideBar(true)
            builder.attachBrightnessSlideBar(true)
            builder.show()
        }

        /**
         * Used by populateForm to restore a saved color. It sets both selections, redraws, and
         * scrolls so the chosen swatch is in view.
         */
        fun selectColor(position: Int) {
            this.selectedPosition = position
            selectedColorPosition = position
            notifyDataSetChanged()
            recyclerColorItems.scrollToPosition(position)
        }

        /**
         * Each holder attaches one click listener when it is created and reads adapterPosition at
         * click time, so the action follows the item's current position.
         */
        inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            init {
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // the first item opens the custom color picker
                        if (adapterPosition == 0) {
                            val viewOuter = itemView.findViewById<View>(R.id.viewOuter)
                            showColorPicker(viewOuter)
                        } else {
                            // Updates the adapter's tick and the activity's saved index together,
                            // so the swatch shown as selected is the one that gets sent.
                            selectedPosition = adapterPosition
                            selectedColorPosition = adapterPosition
                            // Clearing the custom hex makes the submit methods use the tapped
                            // palette index again.
                            colorHex = ""
                            notifyDataSetChanged()
                        }
                    }
                })
            }
        }
    }
}
