/*
 * Shows one classified ad, either a car or a car part, fetched by id, and handles the actions on
 * it. onCreate reads the intent extras, wires the click listeners and starts the detail request.
 * Its callback hands the body to showAdDetail, which stores it in responseData and fills the
 * views. The seller pop-up, making an offer, marking as sold and extending the expiry date all
 * build on that loaded detail, and the pop-up handlers check that responseData is initialized
 * first. Each of the four requests is signed the same way, and a response whose X-Authenticated
 * header is "false" logs the user out.
 */
package com.jallavia.ads

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.chat.ChatActivity
import com.jallavia.chat.jid.DateUtils
import com.jallavia.chat.model.ChatMessage
import com.jallavia.home.HomeActivity
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.AppUtils.getTrimText
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.booleanOrDefault
import com.network.ApiClient
import com.network.api.AdsApi
import com.network.model.AdsDetailResponse
import com.network.model.AdsDetailResponseData
import com.network.model.SuccessResponse
import kotlinx.android.synthetic.main.activity_ad_detail.*
import kotlinx.android.synthetic.main.dialog_make_an_offer.*
import kotlinx.android.synthetic.main.pop_up_feed.*
import org.jivesoftware.smack.packet.id.StanzaIdUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdDetailActivity : BaseActivity(), AdsImagePagerAdapter.ImageListener, View.OnClickListener {

    /**
     * Body of the last successful detail response, assigned at the start of showAdDetail; reading
     * it before the request returns throws unless the read is guarded with isInitialized.
     */
    private lateinit var responseData: AdsDetailResponseData
    /**
     * Starts as the intent's ad_name and is replaced by the brand name or part title once the
     * detail arrives; used for the toolbar, the name view and the offer message.
     */
    private var adTitle: String = ""
    /**
     * Sent with every request on this screen; 0 when the intent carries no ad_id.
     */
    private var adId: Long = 0
    private var userId: String? = null
    /**
     * Chooses between the car and car-part layouts; the intent value applies until the response
     * shows which detail object it holds.
     */
    private var isCarAd: Boolean = true
    private var isExtend: Boolean = false
    private var userName: String? = null
    /**
     * Row index from the caller's list, returned unchanged in the result after a successful sale.
     */
    private var listItemPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_detail)

        // Extras must be read before the request starts, since loadAdDetail sends adId.
        readIntentExtras()
        setClickListeners()

        loadAdDetail()
    }

    private fun readIntentExtras() {
        adId = intent.getLongExtra("ad_id", 0)
        isCarAd = intent.getBooleanExtra("is_car_ad", true)
        isExtend = intent.getBooleanExtra("is_extend", false)
        if (intent.getStringExtra("ad_name") != null)
            adTitle = intent.getStringExtra("ad_name")!!

        if (intent.hasExtra("list_item_position")) {
            listItemPosition = intent.getIntExtra("list_item_position", 0)
        }

        // Sets the toolbar from the intent title so it shows while the request runs; showAdDetail
        // sets it again from the server data.
        setToolbarTitle(adTitle, true, true)
        tvRightNav.visibility = View.GONE
    }


    /**
     * Every listener is this activity; onClick tells the views apart by comparing them.
     */
    private fun setClickListeners() {
        llShowMoreDetails.setOnClickListener(this)
        llUserDetails.setOnClickListener(this)
        btnSold.setOnClickListener(this)
        llLocation.setOnClickListener(this)
        btnExtendExpireDate.setOnClickListener(this)
        imgBack.setOnClickListener(this)
    }


    /**
     * If the network check fails, this returns before the progress dialog appears, so there is
     * nothing to dismiss.
     */
    private fun loadAdDetail() {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)

        val adsApi = ApiClient().createService(AdsApi::class.java)
        val authorization = prefs.getString("AUTHORIZATION", "")!!
        // The nonce, timestamp and signature from RequestSigner go with the bearer token from the
        // AUTHORIZATION preference, the ad id and the language.
        val call = adsApi.adsDetail(RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(), RequestSigner.getSignature(), "Bearer $authorization", adId, getLanguage())
        call.enqueue(object : Callback<AdsDetailResponse> {
            override fun onResponse(call: Call<AdsDetailResponse>?, response: Response<AdsDetailResponse>?) {
                dismissProgressDialog()
                // A missing header gives null, which this null-safe equals treats as not "false";
                // the match is case-sensitive, and a match logs out without reading the body.
                if (response != null && response.headers().get("X-Authenticated").equals("false", false)) {
                    AppUtils.logout(this@AdDetailActivity)
                    return
                }

                // A null response or body falls into the else branch and shows the generic error.
                if (response?.body()?.responseCode == 200) {
                    userId = response!!.body()!!.responseData!!.iUserId.toString()
                    userName = response.body()!!.responseData!!.vName!!
                    showAdDetail(response.body()!!.responseData!!)
                } else {
                    if (response?.body()?.responseMessage != null) {
                        SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), response.body()?.responseMessage!!, 2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000)
                    }
                }
            }

            // Reached when no response arrives at all; the progress dialog is still dismissed.
            override fun onFailure(call: Call<AdsDetailResponse>, t: Throwable) {
                dismissProgressDialog()
                t.printStackTrace()
                SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000)
            }

        })

    }

    /**
     * The car or part branch is chosen by which detail object is present, the seller block by
     * whether the ad belongs to the stored USER_ID, and contact rows are hidden when their field
     * is null or empty.
     */
    private fun showAdDetail(response: AdsDetailResponseData) {
        responseData = response
        // Any exception in here stops the rest of the binding and shows the error message; views
        // already filled keep their values.
        try {
            // The pager adapter gets the whole response and this activity as its ImageListener;
            // the tab layout follows the pager's pages.
            vpAds.adapter = AdsImagePagerAdapter(this, this, response)
            tlAds.setupWithViewPager(vpAds)

            // A part detail with an iAdId is checked second, so when both detail objects are
            // present the ad is shown as a part. With neither, the intent's is_car_ad picks the
            // branch below, which then throws into the catch.
            if (response.carDetail != null) {
                isCarAd = true
                if (response.carDetail?.vBrandName != null)
                    adTitle = response.carDetail?.vBrandName!!
            }
            if (response.carPartDetail != null && response.carPartDetail?.iAdId != null) {
                isCarAd = false
                if (response.carPartDetail?.vPartTitle != null)
                    adTitle = response.carPartDetail?.vPartTitle!!
            }

            setToolbarTitle(adTitle, true, true)

            if (response.vAdNo != null)
                tvAdId.text = response.vAdNo
            tvAdName.text = adTitle
            tvAdPrice.text = response.price
            // Null and empty descriptions both hide the view.
            if ((response.txDescription?.length ?: 0) > 0) {
                tvAdditionalInfo.text = response.txDescription
            } else {
                tvAdditionalInfo.visibility = View.GONE
            }
            tvModelYear.text = response.iModelYear.toString()
            tvOriginalLocation.text = response.vOriginalLocation
            tvUVehicleId.text = response.vVehiclePlateNo
            if (response.vRemark == null || response.vRemark!!.isEmpty()) {
                llPriceRemarks.visibility = View.GONE
            } else {
                tvPriceRemarks.text = response.vRemark
            }

            if (response.vEmailId == null || response.vEmailId!!.isEmpty()) {
                llEmail.visibility = View.GONE
            } else {
                llEmail.visibility = View.VISIBLE
                tvEmail.text = response.vEmailId
            }

            if (response.vMobileNumber == null || response.vMobileNumber!!.isEmpty()) {
                llPhone.visibility = View.GONE
            } else {
                llPhone.visibility = View.VISIBLE
                // Code and number are joined with a space, e.g. code "+1" and number "5550100"
                // show as "+1 5550100".
                tvTelephone.text = "${response.vISDCode} ${response.vMobileNumber}"
            }

            // The avatar is cropped to a circle, with the user drawable shown while loading and on
            // error.
            Glide.with(this).load(response.vProfilePic).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user).error(R.drawable.user)).into(ivUserImage)

            // The signed-in user's own ad can be marked as sold
            if (response.iUserId != null && response.iUserId == prefs.getLong("USER_ID", 0)) {
                // For the owner, only tiIsSold 0 offers the sold button; 1 or null shows the sold
                // label instead.
                if (response.tiIsSold != null && response.tiIsSold!! == 0) {
                    btnSold.visibility = View.VISIBLE
                } else {
                    tvAdSold.visibility = View.VISIBLE
                }
            } else {
                // Other users' ads show the seller row that opens the action pop-up; here the sold
                // label needs tiIsSold to be exactly 1.
                llUserDetails.visibility = View.VISIBLE
                tvUserName.text = response.vName
                if (response.tiIsSold != null && response.tiIsSold!! == 1) {
                    tvAdSold.visibility = View.VISIBLE
                }
            }

            if (isCarAd) {
                llCarAdDetails.visibility = View.VISIBLE
                carColor.visibility = View.VISIBLE
                // The carColor background must be a GradientDrawable. An unparseable colour code
                // hides the colour swatch.
                val bgShape = carColor.background as GradientDrawable
                try {
                    // Color.parseColor throws on a code it cannot read, and the catch hides the
                    // swatch rather than failing the whole binding.
                    bgShape.setColor(Color.parseColor(response.carDetail!!.vColorCode))
                } catch (e: Exception) {
                    carColor.visibility = View.GONE
                }
                tvFuleType.text = response.carDetail!!.vEngineType
                // Only a value of 1 means automatic; null or any other value shows manual. The
                // metallic, service-book and new-part flags follow the same rule with yes and no.
                tvModelType.text = if (response.carDetail!!.tiAutomaticShift == null || response.carDetail!!.tiAutomaticShift!! != 1) getString(R.string.manual) else getString(R.string.automatic_shift)
                llManufacturer.visibility = View.VISIBLE
                tvManufacturer.text = response.carDetail!!.vBrandName
                tvModel.text = response.carDetail!!.vModelName
                tvCarType.text = response.carDetail!!.vCarType
                tvBodyType.text = response.carDetail!!.vBodyType
                tvMetalic.text = if (response.carDetail!!.tiMetallic == null || response.carDetail!!.tiMetallic!! != 1) getString(R.string.no) else getString(R.string.yes)
                tvMileage.text = response.carDetail!!.fMileage.toString()
                // joinWithSpaces("1.6", "i") gives "1.6 i " with a trailing space; a null volume
                // gives " i ".
                tvEngineVolume.text = joinWithSpaces(response.carDetail!!.vEngineVolume ?: "", "i")
                tvEnginePower.text = joinWithSpaces(response.carDetail!!.vEnginePower ?: "", "kW")
                tvVehicleId.text = response.carDetail!!.vVehicleID
                tvServiceBook.text = if (response.carDetail!!.tiServiceBook == null || response.carDetail!!.tiServiceBook!! != 1) getString(R.string.no) else getString(R.string.yes)

                // A null or empty vehicle id hides its row.
                if (response.carDetail!!.vVehicleID == null || response.carDetail!!.vVehicleID!!.isEmpty()) {
                    llVehicleId.visibility = View.GONE
                } else {
                    tvVehicleId.text = response.carDetail!!.vVehicleID
                }
            } else {
                // Parts reuse tvFuleType for the part type and hide the divider and transmission
                // view that only cars use.
                llCarPartAdDetails.visibility = View.VISIBLE
                llPartType.visibility = View.VISIBLE
                tvFuleType.text = response.carPartDetail!!.vPartType
                viewVerticleLine.visibility = View.GONE
                tvModelType.visibility = View.GONE
                tvPartType.text = response.carPartDetail!!.vPartType
                tvNew.text = if (response.carPartDetail!!.tiIsNew == null || response.carPartDetail!!.tiIsNew!! != 1) getString(R.string.no) else getString(R.string.yes)
                tvTitle.text = response.carPartDetail!!.vPartTitle
            }

            // Shown only when the opener passed is_extend.
            if (isExtend) {
                btnExtendExpireDate.visibility = View.VISIBLE
            } else {
                btnExtendExpireDate.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Any binding failure ends here, so a partial response shows the error message instead
            // of crashing the screen.
            e.printStackTrace()
            SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000)
        }
    }

    /**
     * Sends an offer for adId and, on success, opens a chat with the seller that carries a
     * prepared ad message. offer must parse as a Double, which showMakeOfferDialog checks, and
     * responseData must already be set.
     */
    private fun makeOffer(offer: String) {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)

        val adsApi = ApiClient().createService(AdsApi::class.java)
        val authorization = prefs.getString("AUTHORIZATION", "")!!
        val call = adsApi.adsMakeOffer(RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(), RequestSigner.getSignature(), "Bearer $authorization", adId, offer.toDouble(), getLanguage())
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>?, response: Response<SuccessResponse>?) {
                dismissProgressDialog()
                if (response != null && response.headers().get("X-Authenticated").equals("false", false)) {
                    AppUtils.logout(this@AdDetailActivity)
                    return
                }

                // Only responseCode 200 opens the chat; other bodies show their own message or the
                // generic error.
                if (response?.body()?.responseCode == 200) {
                    var chatMessage = ChatMessage()
                    // Addressed to the seller's id and sent from the stored USER_ID.
                    chatMessage.jid = responseData.iUserId.toString()
                    chatMessage.userId = prefs.getLong("USER_ID", 0).toString()
                    chatMessage.adId = adId
                    // For offer "500" the text reads "<name> made an offer of  <currency> 500  for
                    // <title>", with two spaces on each side of the currency and amount.
                    chatMessage.messageText = getUserVName() + " made an offer of  " + responseData.vCurrencyType + " " + offer + "  for " + adTitle
                    chatMessage.messageDate = DateUtils.currentTimeMillis()
                    chatMessage.type = ChatMessage.AD

                    // The first media file, if there is one, serves as both thumbnail and remote
                    // path; with no media both are empty strings.
                    if (!responseData.media!!.isEmpty()) {
                        chatMessage.thumbnail = responseData.media!![0].vMediaFile
                        chatMessage.remotePath = responseData.media!![0].vMediaFile
                    } else {
                        chatMessage.thumbnail = ""
                        chatMessage.remotePath = ""
                    }

                    // A fresh Smack stanza id gives the message its own identity.
                    chatMessage.stanzaId = StanzaIdUtil.newStanzaId()
                    chatMessage.isFromGroup = false
                    // The prepared message travels as extra_data, next to the same JID, name and
                    // image extras the plain message action sends.
                    startActivity(Intent(this@AdDetailActivity, ChatActivity::class.java).
                            putExtra("JID", responseData.iUserId.toString()).
                            putExtra("USER_NAME", responseData.vName).
                            putExtra("USER_IMAGE", responseData.vProfilePic).
                            putExtra("extra_data", chatMessage))
                } else {
                    if (response?.body()?.responseMessage != null) {
                        SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), response.body()?.responseMessage!!, 2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000)
                    }
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
                t.printStackTrace()
                SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000)
            }

        })

    }

    /**
     * Builds the offer dialog. OfferTextWatcher enables the submit button, and the click handler
     * checks the input again before calling makeOffer.
     */
    private fun showMakeOfferDialog() {
        val dialog = Dialog(this)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // requestWindowFeature must run before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_make_an_offer)
        dialog.etOffer.addTextChangedListener(OfferTextWatcher(dialog))

        dialog.btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The watcher enables the button for any text, spaces included, so the trimmed
                // text is checked again here for a number.
                if (dialog.etOffer.getTrimText().toDoubleOrNull() == null) {
                    return
                }
                makeOffer(dialog.etOffer.getTrimText())
                // Closed only after a valid number is sent; invalid input leaves the dialog open
                // for correction.
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    /**
     * Bottom-anchored action sheet for the seller with view profile, message, make an offer and
     * call.
     */
    private fun showUserPopup() {
        val pop_view = View.inflate(this, R.layout.pop_up_feed, null)

        val dialog = Dialog(this)
        dialog.setContentView(pop_view)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val wlp = dialog.window!!.attributes
        wlp.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = wlp

        // The feed pop-up layout is reused with this screen's actions
        dialog.textHidePost.text = getString(R.string.view_profile)
        dialog.textUnfollowUser.text = getString(R.string.message)
        dialog.textViewUserProf.text = getString(R.string.make_an_offer)
        dialog.textReportPost.text = getString(R.string.call)

        dialog.textRemovePost.visibility = View.GONE
        dialog.textReportPost.visibility = View.GONE
        // Call appears only when the ad has a mobile number, and make an offer is hidden once the
        // ad is sold. Before the detail loads both checks are skipped, so call stays hidden and
        // offer shows.
        if (::responseData.isInitialized && !responseData.vMobileNumber.isNullOrEmpty())
            dialog.textReportPost.visibility = View.VISIBLE
        if (::responseData.isInitialized && responseData.tiIsSold != null && responseData.tiIsSold!! == 1)
            dialog.textViewUserProf.visibility = View.GONE
        // View profile and make an offer need a registered user; a guest gets the registration
        // dialog and the pop-up stays open.
        dialog.textHidePost.setOnClickListener({
            if (checkLoggedIn()) {
                if (!::responseData.isInitialized) {
                    return@setOnClickListener
                }
                val intent: Intent = Intent(this@AdDetailActivity, UserProfileActivityNwq::class.java)
                intent.putExtra("USER_ID", responseData.iUserId)
                startActivity(intent)

                dialog.dismiss()
            }
        })

        dialog.textViewUserProf.setOnClickListener({
            if (checkLoggedIn()) {
                showMakeOfferDialog()
                dialog.dismiss()
            }
        })

        dialog.textUnfollowUser.setOnClickListener({
            if (checkLoggedIn()) {
                if (!::responseData.isInitialized) {
                    return@setOnClickListener
                }
                val intent: Intent = Intent(this@AdDetailActivity, ChatActivity::class.java)
                intent.putExtra("JID", responseData.iUserId.toString())
                intent.putExtra("USER_NAME", responseData.vName)
                intent.putExtra("USER_IMAGE", responseData.vProfilePic)
                startActivity(intent)
            }
            // Unlike the other actions, message closes the pop-up even when the login check fails.
            dialog.dismiss()
        })

        // Calling needs no login; the dial URI joins code and number with no space, e.g.
        // "tel:+15550100".
        dialog.textReportPost.setOnClickListener({
            if (!::responseData.isInitialized) {
                return@setOnClickListener
            }
            val intentCall = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${responseData.vISDCode}${responseData.vMobileNumber}"))
            startActivity(intentCall)
            dialog.dismiss()
        })

        dialog.btnCancelDialog.setOnClickListener(DismissClickListener(dialog))

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()
    }

    /**
     * Dispatches every click registered in setClickListeners.
     */
    override fun onClick(view: View?) {
        if (view == llShowMoreDetails) {
            if (llMoreDetails.visibility == View.VISIBLE) {
                llMoreDetails.visibility = View.GONE
                ivMoreDetailsArrow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add_new_post_down_arrow))
            } else {
                llMoreDetails.visibility = View.VISIBLE
                // When expanding, the arrow is shown rotated 180 degrees from a decoded bitmap;
                // collapsing restores the original drawable.
                val source = BitmapFactory.decodeResource(resources, R.drawable.add_new_post_down_arrow)
                ivMoreDetailsArrow.setImageBitmap(AppUtils.rotateBitmap(source, 180F))
            }
        } else if (view == llLocation) {
            // Maps opens only when the detail has loaded and both coordinates are present.
            if (::responseData.isInitialized && responseData.dbLongitude != null && responseData.dbLatitude != null) {
                openMaps(responseData.vOriginalLocation ?: "", responseData.dbLatitude!!.toDouble(), responseData.dbLongitude!!.toDouble())
            }
        } else if (view == llUserDetails) {
            showUserPopup()
        } else if (view == imgBack) {
            // Opens the home screen on its ad list without finishing this activity.
            startActivity(Intent(this, HomeActivity::class.java).putExtra("ad_list", true))
        } else if (view == btnExtendExpireDate) {
            // Any throwable raised while starting the request is printed and dropped.
            try {
                extendExpireDate()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else if (view == btnSold) {
            // Asks for confirmation first; yes runs markAsSold, and no is given NoOpClickListener.
            AppUtils.showTwoButtonDialog(this, getString(R.string.mark_as_sold), getString(R.string.alert_mark_as_sold), getString(R.string.yes), getString(R.string.no), View.OnClickListener {
                markAsSold()
            }, NoOpClickListener)
        }
    }

    /**
     * On success, returns RESULT_OK with the caller's list_item_position and finishes; on failure,
     * shows the error and stays open.
     */
    private fun markAsSold() {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)

        val adsApi = ApiClient().createService(AdsApi::class.java)
        val authorization = prefs.getString("AUTHORIZATION", "")!!
        val call = adsApi.soldAds(RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(), RequestSigner.getSignature(), "Bearer $authorization", adId)
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>?, response: Response<SuccessResponse>?) {
                dismissProgressDialog()
                if (response != null && response.headers().get("X-Authenticated").equals("false", false)) {
                    AppUtils.logout(this@AdDetailActivity)
                    return
                }

                if (response?.body()?.responseCode == 200) {
                    val intent = Intent()
                    intent.putExtra("list_item_position", listItemPosition)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    if (response?.body()?.responseMessage != null) {
                        SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), response.body()?.responseMessage!!, 2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000)
                    }
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
                t.printStackTrace()
                SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000)
            }

        })

    }

    /**
     * Asks the server to extend adId's expiry date; errors go to a snackbar.
     */
    private fun extendExpireDate() {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)

        val adsApi = ApiClient().createService(AdsApi::class.java)
        val authorization = prefs.getString("AUTHORIZATION", "")!!
        val call = adsApi.addExtendExpireDate(RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(), RequestSigner.getSignature(), "Bearer $authorization", adId, getLanguage())
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>?, response: Response<SuccessResponse>?) {
                dismissProgressDialog()
                if (response != null && response.headers().get("X-Authenticated").equals("false", false)) {
                    AppUtils.logout(this@AdDetailActivity)
                    return
                }

                if (response?.body()?.responseCode == 200) {
                    // Hiding the button after success stops the same ad from being extended again
                    // from this screen.
                    btnExtendExpireDate.visibility = View.GONE
                } else {
                    if (response?.body()?.responseMessage != null) {
                        SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), response.body()?.responseMessage!!, 2000)
                    } else {
                        SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000)
                    }
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                dismissProgressDialog()
                t.printStackTrace()
                SnackbarHelper.showErrorSnackbar(findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000)
            }

        })

    }

    /**
     * super finishes the activity as usual, and then the home screen opens on its ad list.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, HomeActivity::class.java).putExtra("ad_list", true))
    }

    /**
     * A user counts as registered only when IS_LOGGED is true and IS_GUEST is not; otherwise this
     * shows the registration dialog and returns false.
     */
    private fun checkLoggedIn(): Boolean {
        val isNotRegistered = !prefs.getBoolean("IS_LOGGED", false).booleanOrDefault(false)
                || prefs.getBoolean("IS_GUEST", false).booleanOrDefault(false)

        if (isNotRegistered) {
            RegistrationRequiredDialog(this).show()
            return false
        }
        return true
    }

    /**
     * Appends a space after each part, including the last; with no parts the result is an empty
     * string.
     */
    private fun joinWithSpaces(vararg strings: String): String {
        val builder = StringBuilder()
        for (s in strings) {
            builder.append(s)
            builder.append(" ")
        }
        return builder.toString()
    }
}
