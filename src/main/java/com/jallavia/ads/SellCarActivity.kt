/*
 * Runs a four-step "sell" form (basic, additional, gallery, sale info) for either a car or a car
 * part, showing one step at a time in a single container. The step fragments share one SellModel
 * through sellCarDetails, and they move between steps by calling openFragment with a step key. The
 * "last_fragment" key starts the S3 uploads of the chosen images. The upload callbacks gather the
 * returned media in a TreeMap, and the last one to arrive rebuilds the ordered media list and
 * sends the car or car-part ad request. onCreate must read the intent first, because the step
 * fragments and the title depend on its flags.
 */
package com.jallavia.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.jallavia.R
import com.jallavia.ads.sell.AdditionalFragment
import com.jallavia.ads.sell.BasicInfoFragment
import com.jallavia.ads.sell.GalleryFragment
import com.jallavia.ads.sell.SaleInfoCallback
import com.jallavia.ads.sell.SaleInfoFragment
import com.jallavia.ads.sell.SellModel
import com.jallavia.base.BaseActivity
import com.jallavia.home.HomeActivity
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import app.callbacks.DataSender
import com.google.gson.Gson
import com.network.ApiClient
import com.network.api.AdsApi
import com.network.api.VehicleInfoApi
import com.network.model.AdsCreateResponse
import com.network.model.AdsMediaResponseFields
import com.network.model.GarageResponseFields
import com.network.model.VehicleInfoAdsResponse
import kotlinx.android.synthetic.main.activity_sell_car.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.ArrayList
import java.util.TreeMap

class SellCarActivity : BaseActivity(), View.OnClickListener, SaleInfoCallback,
        DataSender {
    /**
     * Returns garageItem, which is lateinit and set only when the launching intent carries
     * "extra_data"; reading it otherwise throws UninitializedPropertyAccessException.
     */
    override val garageResponse: GarageResponseFields
        get() = garageItem

    /**
     * These three fragments are built in readIntentExtras, because their arguments depend on
     * isCarAd and hasGarageItem.
     */
    private lateinit var basicFragment: BasicInfoFragment
    private lateinit var additionalFragment: AdditionalFragment
    private lateinit var saleInfoFragment: SaleInfoFragment
    /**
     * Built eagerly and reused for every visit to the gallery step, so activity and permission
     * results forwarded to it reach the same instance.
     */
    private val galleryFragment = GalleryFragment()
    /**
     * The single form model the step fragments fill in; both submit methods read every request
     * field from it.
     */
    private val formData: SellModel = SellModel()
    /**
     * Chooses the car or the car-part request, title and success extras; it defaults to true when
     * the intent omits "is_car_Sell".
     */
    private var isCarAd: Boolean = true
    private var hasGarageItem: Boolean = false
    /**
     * Set to true only in onMessageSent and never reset here, so after one complete upload round,
     * later "last_fragment" calls skip uploading and resubmit with the same media.
     */
    private var allImagesUploaded: Boolean = false
    lateinit var garageItem: GarageResponseFields
    /**
     * Serialized with Gson as the mediaData field of either ad request.
     */
    private val uploadedImageList = ArrayList<AdsMediaResponseFields>()
    /**
     * Keyed by the netId each upload callback reports. The TreeMap keeps the keys sorted, and its
     * size, not uploadedImageCount, decides when every upload has finished.
     */
    private val uploadedListMap = TreeMap<Int, AdsMediaResponseFields>()
    private var totalImageCount = 0
    /**
     * Counts upload callbacks; onUploadFailed resets it to 0 together with totalImageCount.
     */
    private var uploadedImageCount: Int = 0

    /**
     * onClick acts only on imgBack and tvRightNav; clicks on the four step labels match no branch
     * of its when and do nothing.
     */
    private fun setClickListeners() {
        textBasic.setOnClickListener(this)
        textAdditional.setOnClickListener(this)
        textGallery.setOnClickListener(this)
        textSaleInfo.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        tvRightNav.setOnClickListener(this)
    }

    /**
     * Always returns the same instance, so the edits each fragment makes to it accumulate across
     * steps.
     */
    override val sellCarDetails: SellModel
        get() = this.formData

    /**
     * Maps a step key to its fragment and highlights only that step's label. A step already in the
     * container returns early, so no duplicate transaction is committed; for example, "sale_info"
     * while SaleInfoFragment is shown does nothing. Unknown keys fall back to the basic step.
     */
    @SuppressLint("WrongConstant")
    private fun showFragment(fg: String) {
        val fragment: Fragment
        when (fg) {
            "basic" -> {
                if (supportFragmentManager.findFragmentById(R.id.sellCarContainer) is BasicInfoFragment) {
                    return
                }
                fragment = basicFragment
                textBasic.isSelected = true
                textAdditional.isSelected = false
                textGallery.isSelected = false
                textSaleInfo.isSelected = false
            }
            "additional" -> {
                if (supportFragmentManager.findFragmentById(R.id.sellCarContainer) is AdditionalFragment) {
                    return
                }
                fragment = additionalFragment
                textAdditional.isSelected = true
                textBasic.isSelected = false
                textGallery.isSelected = false
                textSaleInfo.isSelected = false
            }
            "gallery" -> {
                // Unlike the other steps, this branch does not check whether the gallery is
                // already shown, so a replace transaction is committed each time.
                fragment = galleryFragment
                textGallery.isSelected = true
                textBasic.isSelected = false
                textAdditional.isSelected = false
                textSaleInfo.isSelected = false
            }
            "sale_info" -> {
                if (supportFragmentManager.findFragmentById(R.id.sellCarContainer) is SaleInfoFragment) {
                    return
                }
                fragment = saleInfoFragment
                textSaleInfo.isSelected = true
                textBasic.isSelected = false
                textAdditional.isSelected = false
                textGallery.isSelected = false
            }
            "last_fragment" -> {
                // Images are uploaded first; the ad is submitted once all uploads have finished.
                if (!allImagesUploaded) {
                    // This first call only starts the uploads. The submission then comes from
                    // onMessageSent when the last image arrives, not from this method.
                    uploadImages()
                    return
                }
                if (isCarAd)
                    submitCarAd()
                else
                    submitCarPartAd()
                return
            }
            else -> {
                if (supportFragmentManager.findFragmentById(R.id.sellCarContainer) is BasicInfoFragment) {
                    return
                }
                fragment = basicFragment
                textBasic.isSelected = true
                textAdditional.isSelected = false
                textGallery.isSelected = false
                textSaleInfo.isSelected = false
            }
        }

        // replace leaves exactly one fragment in the container, which handleBackPress relies on
        // when it reads the current step with findFragmentById.
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.sellCarContainer, fragment)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        ft.commit()
    }

    private fun updateTitle() {
        // Depends on isCarAd, so it must run after readIntentExtras.
        val title: String = if (isCarAd)
            getString(R.string.sell_car)
        else
            getString(R.string.sell_car_parts)
        setToolbarTitle(title, true, true)
    }

    /**
     * Reached from the uploader and from the catch in uploadImages, once per failing file. A later
     * "last_fragment" starts a fresh round, because uploadImages clears uploadedListMap and sets
     * totalImageCount again.
     */
    override fun onUploadFailed(mData: String) {
        totalImageCount = 0
        uploadedImageCount = 0
        dismissProgressDialog()
        showApiError()
    }

    /**
     * Required by the upload listener; progress is shown only through the progress dialog opened
     * in uploadImages.
     */
    override fun onUploadProgress(percent: Int) {
    }

    override fun onDataReceived(fileName: String) {
    }

    private fun uploadImages() {
        // Completion is detected when uploadedListMap holds an entry for each of this many
        // images.
        totalImageCount = formData.carImages.size
        // Cleared so that media from an earlier failed round cannot count toward this round's
        // total.
        uploadedListMap.clear()
        // The dialog stays open until the submit request answers, or until a failure or an offline
        // check dismisses it.
        showProgressDialog(this)
        formData.carImages.forEachIndexed { index, path ->
            try {
                val file = File(path)
                S3PathBuilder().resolveFile(file)
                // The image's position in carImages is passed as forwardTo, and the bucket path is
                // built from the stored user id, which is 0 when missing.
                AppUtils.uploadFileToS3(
                    this, file,
                    mImageUploadListener = this,
                    bucketPath = S3PathBuilder().getAdsPath(prefs.getLong("USER_ID", 0)),
                    forwardTo = index
                )
            } catch (e: Exception) {
                // A failure on one file reports an error, and the loop still continues with the
                // remaining files.
                if (LogUtils.isLogEnabled()) e.printStackTrace()
                onUploadFailed(e.toString())
            }
        }
    }

    /**
     * mData is stored as the media reference sent to the server, and filePath is read locally only
     * to measure the image.
     */
    override fun onMessageSent(mData: String, filePath: String, netId: Int) {
        // Completion is detected from uploadedListMap below, whose entry is stored even when the
        // image size is missing.
        uploadedImageCount += 1

        val adsMediaResponseFields = AdsMediaResponseFields()

        val file = File(filePath)
        // Index 0 is taken as the width and index 1 as the height. A null or missing entry throws
        // inside the try below, so that media entry is stored without a size.
        val dimen = S3PathBuilder().getImageSize(file)
        adsMediaResponseFields.apply {
            vMediaFile = mData
            // Every uploaded entry is tagged with media type 1.
            tiMediaType = 1
            try {
                fWidth = dimen[0]!!.toFloat()
                fHeight = dimen[1]!!.toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A repeated netId overwrites its entry, so the map size counts distinct images rather
        // than callbacks.
        uploadedListMap[netId] = adsMediaResponseFields

        // All uploads finished: rebuild the media list in upload order and submit the ad.
        if (!allImagesUploaded && uploadedListMap.size == totalImageCount) {
            uploadedListMap.keys.forEach {
                // Inserts each entry at the position named by its key, walking the keys in
                // ascending order.
                uploadedImageList.add(it, uploadedListMap[it]!!)
            }
            allImagesUploaded = true
            if (isCarAd) {
                submitCarAd()
            } else {
                submitCarPartAd()
            }
        }
    }

    /**
     * Entry point the step fragments use through SaleInfoCallback, passing keys such as
     * "additional", "gallery", "sale_info" or "last_fragment".
     */
    override fun openFragment(nextFragment: String) {
        showFragment(nextFragment)
    }

    /**
     * Forwarded so the gallery step receives image picker results that are delivered to the
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        galleryFragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The hardware back button walks back one step instead of leaving the form.
     */
    override fun onBackPressed() {
        handleBackPress()
    }

    override fun onClick(v: View?) {
        when (v) {
            imgBack -> handleBackPress()
            // Closes the form at once, discarding everything entered in formData.
            tvRightNav -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_car)
        // Must come first: updateTitle needs isCarAd, and showBasicFragment and loadVehicleInfo
        // use the fragments created here.
        readIntentExtras()
        updateTitle()
        setClickListeners()
        showBasicFragment()
        loadVehicleInfo()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Passed only to the gallery step, and super is not called; the cast turns Array<out
        // String> into Array<String>.
        galleryFragment.onRequestPermissionsResult(requestCode, permissions as Array<String>, grantResults)
    }

    /**
     * Sends the signed request, with nonce, timestamp and signature plus the stored bearer token.
     * Boolean fields become 1/0 flags, and iVehicleId is sent only when a garage item came with
     * the intent.
     */
    private fun submitCarAd() {
        // Offline: close any upload progress dialog and return. allImagesUploaded stays true, so
        // a later attempt submits without re-uploading.
        if (!AppUtils.checkNetworkConnected(this, true)) {
            dismissProgressDialog()
            return
        }

        showProgressDialog(this)
        val api = ApiClient().createService(AdsApi::class.java)
        val call = api.adsSellCar(
                nonce = RequestSigner.instance.getNonce(),
                timestamp = RequestSigner.instance.getTimestamp(),
                token = RequestSigner.instance.getSignature(),
                authorization = "Bearer ${prefs.getString("AUTHORIZATION", "")!!}",
                iUserId = prefs.getLong("USER_ID", 0),
                vBrandName = formData.brandName,
                vModelName = formData.modelName,
                iModelYear = formData.modelYear,
                vEngineType = formData.engineType,
                tiAutomaticShift = if (formData.autoMaticShif) 1 else 0,
                vEngineVolume = formData.engineVolume,
                vBodyType = formData.bodyType,
                vColorCode = formData.colorCode,
                tiMetallic = if (formData.isMetalic) 1 else 0,
                fMileage = formData.mileage.toFloat(),
                vEnginePower = formData.enginePower,
                vCarType = formData.carType,
                mediaData = Gson().toJson(uploadedImageList),
                fPrice = formData.price,
                tiServiceBook = if (formData.serviceBook) 1 else 0,
                vCurrencyType = formData.priceCurrency,
                dbLatitude = formData.locLatitude,
                dbLongitude = formData.locLongitude,
                vRemark = formData.priceRemark,
                lang = getLanguage(),
                tiShowEmail = if (formData.showEmail) 1 else 0,
                tiShowTelePhone = if (formData.showPhone) 1 else 0,
                iVehicleId = if (hasGarageItem) garageItem.iVehicleId else null,
                vVehicleColorCode = formData.vechicleColorCode,
                vVehicleID = formData.vehicleId,
                vOriginalLocation = formData.originalLocation,
                txDescription = formData.carDescription)
        // The enqueued callbacks close the progress dialog opened just above, whatever the
        // outcome.
        call.enqueue(object : Callback<AdsCreateResponse> {
            override fun onFailure(call: Call<AdsCreateResponse>, t: Throwable) {
                dismissProgressDialog()
                t.printStackTrace()
                SnackbarHelper.showErrorSnackbar(
                    findViewById(android.R.id.content), getString(R.string.api_error_msg),
                        2000)
            }

            override fun onResponse(call: Call<AdsCreateResponse>, response: Response<AdsCreateResponse>) {
                dismissProgressDialog()
                when {
                    // A null body also takes this branch, because null != 200. The server message
                    // is shown when present, and otherwise the generic API error is shown.
                    response.body()?.responseCode != 200 -> if (response.body()?.responseMessage != null) {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content), response.body()?.responseMessage!!,
                                2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content), getString(R.string.api_error_msg),
                                2000)
                    }
                    else -> AppUtils.showTwoButtonDialog(
                            this@SellCarActivity,
                            getString(R.string.congratulations),
                            response.body()?.responseMessage!!,
                            getString(R.string.view_ad),
                            getString(R.string.back_to_ads),
                            View.OnClickListener {
                                setResult(Activity.RESULT_OK, Intent(this@SellCarActivity,
                                        AdDetailActivity::class.java)
                                        .putExtra("ad_id", response.body()!!.responseData!!.iAdId)
                                        .putExtra("ad_name", formData.brandName)
                                        .putExtra("is_car_ad", true)
                                        .putExtra("is_extend", false))
                                finish()
                            },
                            View.OnClickListener {
                                startActivity(Intent(this@SellCarActivity,
                                        HomeActivity::class.java).putExtra("ad_list", true))
                                // Without a garage item the whole task is closed, so back from
                                // HomeActivity cannot return to the form. With a garage item, this
                                // activity stays open behind HomeActivity.
                                if (!isGarageItemPresent()) {
                                    finishAffinity()
                                }
                            })
                }
            }
        })
    }

    /**
     * Follows the same offline, dialog and response handling as submitCarAd, but sends only the
     * part fields, with no vehicle id.
     */
    private fun submitCarPartAd() {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            dismissProgressDialog()
            return
        }

        showProgressDialog(this)

        val api = ApiClient().createService(AdsApi::class.java)

        val call = api.adsSellCarPart(
                nonce = RequestSigner.instance.getNonce(),
                timestamp = RequestSigner.instance.getTimestamp(),
                token = RequestSigner.instance.getSignature(),
                authorization = "Bearer ${prefs.getString("AUTHORIZATION", "")!!}",
                iUserId = prefs.getLong("USER_ID", 0),
                vPartType = formData.partType,
                iModelYear = formData.modelYear,
                tiIsNew = if (formData.isNew) 1 else 0,
                vPartTitle = formData.partTitle,
                mediaData = Gson().toJson(uploadedImageList),
                fPrice = formData.price,
                vOriginalLocation = formData.originalLocation,
                vCurrencyType = formData.priceCurrency,
                dbLatitude = formData.locLatitude,
                dbLongitude = formData.locLongitude,
                vRemark = formData.priceRemark,
                lang = getLanguage(),
                tiShowEmail = if (formData.showEmail) 1 else 0,
                tiShowTelePhone = if (formData.showPhone) 1 else 0,
                txDescription = formData.carDescription)

        call.enqueue(object : Callback<AdsCreateResponse> {
            override fun onFailure(call: Call<AdsCreateResponse>, t: Throwable) {
                dismissProgressDialog()
                t.printStackTrace()
                SnackbarHelper.showErrorSnackbar(
                    findViewById(android.R.id.content), getString(R.string.api_error_msg),
                        2000)
            }

            override fun onResponse(call: Call<AdsCreateResponse>, response: Response<AdsCreateResponse>) {
                dismissProgressDialog()
                when {
                    response.body()?.responseCode != 200 -> if (response.body()?.responseMessage != null) {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content), response.body()?.responseMessage!!,
                                2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content), getString(R.string.api_error_msg),
                                2000)
                    }
                    else -> AppUtils.showTwoButtonDialog(
                            this@SellCarActivity,
                            getString(R.string.congratulations),
                            response.body()?.responseMessage!!,
                            getString(R.string.view_ad),
                            getString(R.string.back_to_ads),
                            View.OnClickListener {
                                // The result extras differ from the car ad: ad_name is the part
                                // title, is_car_ad is false, and no is_extend extra is added.
                                setResult(Activity.RESULT_OK, Intent(this@SellCarActivity,
                                        AdDetailActivity::class.java)
                                        .putExtra("ad_id", response.body()!!.responseData!!.iAdId)
                                        .putExtra("ad_name", formData.partTitle)
                                        .putExtra("is_car_ad", false))
                                finish()
                            },
                            View.OnClickListener {
                                startActivity(Intent(this@SellCarActivity,
                                        HomeActivity::class.java).putExtra("ad_list", true))
                                if (!isGarageItemPresent()) {
                                    finishAffinity()
                                }
                            })
                }
            }
        })
    }

    /**
     * Steps back one stage in the order basic ← additional ← gallery ← sale info. Only the basic
     * step falls through to the default back behaviour, which closes the activity, and an empty
     * container does nothing.
     */
    fun handleBackPress() {
        val fragment = supportFragmentManager.findFragmentById(R.id.sellCarContainer)
        when (fragment) {
            is BasicInfoFragment -> super.onBackPressed()
            is AdditionalFragment -> showFragment("basic")
            is GalleryFragment -> showFragment("additional")
            is SaleInfoFragment -> showFragment("gallery")
        }
    }

    private fun readIntentExtras() {
        // Defaults to a car ad. A present "extra_data" parcelable becomes garageItem and marks
        // hasGarageItem.
        isCarAd = intent.getBooleanExtra("is_car_Sell", true)
        if (intent.hasExtra("extra_data")) {
            garageItem = intent.getParcelableExtra("extra_data")
            hasGarageItem = true
        }
        basicFragment = BasicInfoFragment.newInstance(isCarAd, hasGarageItem)
        additionalFragment = AdditionalFragment.newInstance(isCarAd, hasGarageItem)
        // The sale-info step receives only the car/part flag, not the garage flag.
        saleInfoFragment = SaleInfoFragment.newInstance(isCarAd)
    }

    /**
     * Uses add rather than replace, because the container is still empty when onCreate calls this.
     * Only textBasic is selected, since no other label has been touched yet.
     */
    @SuppressLint("WrongConstant")
    fun showBasicFragment() {
        textBasic.isSelected = true
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.sellCarContainer, basicFragment)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        ft.commit()
    }

    /**
     * Skips the request when offline and never retries. On code 200, the same responseData is
     * bound into both the basic and the additional step, and the !! throws if that data is null.
     */
    private fun loadVehicleInfo() {
        if (!AppUtils.checkNetworkConnected(this, true)) return

        val api = ApiClient().createService(VehicleInfoApi::class.java)

        api.vehicleInfoAds(
            nonce = RequestSigner.instance.getNonce(),
            timestamp = RequestSigner.instance.getTimestamp(),
            signature = RequestSigner.instance.getSignature(),
            lang = getLanguage(),
            authorization = "Bearer ${prefs.getString("AUTHORIZATION", "")!!}"
        ).enqueue(object : Callback<VehicleInfoAdsResponse> {
            override fun onFailure(call: Call<VehicleInfoAdsResponse>, t: Throwable) {
                t.printStackTrace()
                SnackbarHelper.showErrorSnackbar(
                    findViewById(android.R.id.content), getString(R.string.api_error_msg),
                        2000)
            }

            override fun onResponse(call: Call<VehicleInfoAdsResponse>, response: Response<VehicleInfoAdsResponse>) {
                when (response.body()?.responseCode) {
                    200 -> {
                        basicFragment.bindItem(response.body()?.responseData!!)
                        additionalFragment.bindVehicleInfo(response.body()?.responseData!!)
                    }
                    else -> if (response.body()?.responseMessage != null) {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content), response.body()?.responseMessage!!,
                                2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(
                            findViewById(android.R.id.content), getString(R.string.api_error_msg),
                                2000)
                    }
                }
            }
        })
    }

    /**
     * Read by both success dialogs to decide whether "back to ads" closes the whole task.
     */
    fun isGarageItemPresent() = hasGarageItem
}
