/*
 * Shows the offers of one business, identified by the "iBusinessDetailId" extra of the launching
 * intent, together with a card of that business's details. It also lets the user add offers,
 * delete offers, edit the business or delete it. The "isSwipable" extra chooses the mode. When it
 * is true, the toolbar shows edit and delete-business icons, the adapter is built swipable, and
 * the card shows only the logo and company name. When it is false, the add button is hidden and
 * the card shows full contact details. onCreate builds the toolbar, then setupViews wires the list
 * and starts loadOffers, which fetches offers and business data and redraws both. Deleting an
 * offer goes from the adapter callback to a confirmation dialog, then deleteOffer, then another
 * loadOffers.
 */
package com.jallavia.business

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.home.HomeActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.QueryType
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.longOrDefault
import com.network.ApiClient
import com.network.api.BusinessDetailApi
import com.network.api.OfferApi
import com.network.model.OfferResponse
import com.network.model.SuccessResponse

import kotlinx.android.synthetic.main.activity_my_offers.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own click listener for the toolbar icons and add button, and as the adapter's delete
 * listener, so swipe deletions come back through onDeleteOffer.
 */
class MyOfferActivity : BaseActivity(), View.OnClickListener, OfferAdapter.OfferDeleteListener {
    /**
     * Mode flag set from the "isSwipable" extra in setupViews; the loadOffers callback reads it
     * later to choose full or reduced business details, so it must be set before the first load.
     */
    private var swipable: Boolean = false
    /**
     * Backing list shared with myOfferAdapter by reference; loadOffers clears and refills it in
     * place and then notifies the adapter, so replacing this object would leave the adapter
     * showing a stale list.
     */
    private val offerList = ArrayList<Any?>()
    /**
     * Assigned in setupViews before loadOffers is first called; the network callback notifies it,
     * so it must exist before any request is sent.
     */
    private lateinit var myOfferAdapter: OfferAdapter

    /**
     * setupToolbar runs before setupViews; both read the same extra, and setupViews ends by
     * starting the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_offers)
        setupToolbar()
        setupViews()
    }

    private fun setupToolbar() {
        // Read into a local, so the swipable field is not touched here; the field is set in
        // setupViews.
        val swipable = intent.getBooleanExtra("isSwipable", false)
        imgBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.angle_left))
        imgRightNav.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edit))
        imgRightNav.setOnClickListener(this)
        imgDelete.setOnClickListener(this)
        // Edit and delete-business icons appear only in swipable mode; with the extra absent
        // (default false) they are GONE.
        if (swipable) {
            imgRightNav.setVisibility(View.VISIBLE)
            imgDelete.setVisibility(View.VISIBLE)
        } else {
            imgRightNav.setVisibility(View.GONE)
            imgDelete.setVisibility(View.GONE)
        }
        val title = getString(R.string.my_offers)
        setToolbarTitle(title, true, true)
    }

    fun setupViews() {
        // Defaults to false when the extra is missing, which selects the non-swipable layout.
        swipable = intent.getBooleanExtra("isSwipable", false)
        imgBtnAddOffers.setOnClickListener(this)
        // In non-swipable mode the add button is hidden; csBusiness is made visible in both
        // branches.
        if (!swipable) {
            imgBtnAddOffers.setVisibility(View.GONE)
            csBusiness.setVisibility(View.VISIBLE)
        } else {
            csBusiness.setVisibility(View.VISIBLE)
        }
        // Hands the adapter the shared offerList and the mode flag; the last argument is this
        // activity, which implements OfferDeleteListener.
        myOfferAdapter = OfferAdapter(this, offerList, swipable, this)
        recyclerOfferList.setAdapter(myOfferAdapter)
        recyclerOfferList.setLayoutManager(LinearLayoutManager(this))
        val itemDecor = DividerItemDecoration(this, RecyclerView.VERTICAL)
        // The !! throws at once if the divider drawable cannot be resolved.
        itemDecor.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        recyclerOfferList.addItemDecoration(itemDecor)
        // First fetch; it runs after the adapter is attached so the callback has an adapter to
        // notify.
        loadOffers()
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // In swipable mode back starts HomeActivity as a new screen instead of leaving
                // this one; otherwise it acts like the system back.
                if (swipable) {
                    startActivity(Intent(this@MyOfferActivity, HomeActivity::class.java))
                } else {
                    onBackPressed()
                }
            }
        })
    }

    /**
     * Called by the adapter; only the offer id is used, and the delete request goes out only after
     * the user taps yes.
     */
    override fun onDeleteOffer(position: Int, offerId: Long) {
        showDeleteOfferDialog { confirmed -> if (confirmed) deleteOffer(offerId) }
    }

    /**
     * Reuses the dialog_registration_required layout with its message text replaced. onResult gets
     * false for no and true for yes, in each case before the dialog is dismissed. If the dialog is
     * closed any other way, onResult is not called.
     */
    private fun showDeleteOfferDialog(onResult: (Boolean) -> Unit) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Clears the default window background so that only the layout itself is drawn.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_registration_required)
        val text = dialog.findViewById<AppCompatTextView>(R.id.dialog_text) as AppCompatTextView
        text.text = getString(R.string.are_you_sure_you_want_to_delete_offer)
        val noBtn = dialog.findViewById<AppCompatTextView>(R.id.txtNo) as AppCompatTextView
        noBtn.setOnClickListener(View.OnClickListener {
            onResult(false)
            dialog.dismiss()
        })
        val yesBtn = dialog.findViewById<AppCompatTextView>(R.id.txtYes) as AppCompatTextView
        yesBtn.setOnClickListener(View.OnClickListener {
            onResult(true)
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Same flow as showDeleteOfferDialog, differing only in the message string.
     */
    private fun showDeleteBusinessDialog(onResult: (Boolean) -> Unit) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_registration_required)

        val text = dialog.findViewById<AppCompatTextView>(R.id.dialog_text) as AppCompatTextView
        text.text = getString(R.string.are_you_sure_you_want_to_delete_business)

        val noBtn = dialog.findViewById<AppCompatTextView>(R.id.txtNo) as AppCompatTextView
        noBtn.setOnClickListener(View.OnClickListener {
            onResult(false)
            dialog.dismiss()
        })

        val yesBtn = dialog.findViewById<AppCompatTextView>(R.id.txtYes) as AppCompatTextView
        yesBtn.setOnClickListener(View.OnClickListener {
            onResult(true)
            dialog.dismiss()
        })

        dialog.show()
    }

    /**
     * Builds a signed request from the RequestSigner nonce, timestamp and signature, the bearer
     * token from the "AUTHORIZATION" preference, the saved coordinates, the language and the
     * business id. The reply is handled asynchronously, so views change after this method returns.
     */
    private fun loadOffers() {
        AppUtils.checkNetworkConnected(this, true)

        val apiService = ApiClient().createService(OfferApi::class.java)
        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val accessToken = "Bearer " + prefs.getString("AUTHORIZATION", "")
        val language = getLanguage()
        // 0L when the extra is absent.
        val iBusinessDetailid = intent.getLongExtra("iBusinessDetailId", 0L).longOrDefault()

        // Latitude and longitude are sent as strings; getSavedLatLng is called once for each.
        apiService.offerGet(
            nonce,
            timestamp,
            signature,
            accessToken,
            getSavedLatLng().latitude.toString(),
            getSavedLatLng().longitude.toString(),
            language,
            iBusinessDetailid
        )
            .enqueue(object : Callback<OfferResponse> {
                override fun onResponse(call: Call<OfferResponse>, response: Response<OfferResponse>) {
                    // Non-successful responses are ignored, and the list keeps its previous
                    // content.
                    if (response.isSuccessful) {
                        try {
                            val offerResponse = response.body()
                            val offers = offerResponse?.responseData
                            // Clears and refills the same list so the adapter sees the new data;
                            // if the body or offerDetail is null, the list ends up empty and the
                            // empty-state branch runs.
                            offerList.clear()
                            offers?.offerDetail?.let { offerList.addAll(it) }
                            myOfferAdapter.notifyDataSetChanged()

                            // Empty case: shows the no-offers image and text, hides the list with
                            // INVISIBLE (which keeps its layout space) and stores 0 under
                            // OFFER_COUNT.
                            if (offerList.isEmpty()) {
                                imgNoOffers.setVisibility(View.VISIBLE)
                                txtNoOffer.setVisibility(View.VISIBLE)
                                recyclerOfferList.setVisibility(View.INVISIBLE)
                                csBusiness.setVisibility(View.VISIBLE)
                                PrefsHelper.putValue(prefs, "OFFER_COUNT", 0)

                                // Non-swipable mode shows the full card with company, tax number,
                                // contact name, phone and post number.
                                if (!swipable) {
                                    imgBusinessLogo.setVisibility(View.VISIBLE)
                                    lblBusCompany.setVisibility(View.VISIBLE)
                                    tvBusCompany.setVisibility(View.VISIBLE)

                                    lblBusTaxNumber.setVisibility(View.VISIBLE)
                                    tvBusTaxNumber.setVisibility(View.VISIBLE)

                                    lblContactPersonName.setVisibility(View.VISIBLE)
                                    tvContactPersonName.setVisibility(View.VISIBLE)

                                    lblContactDetails.setVisibility(View.VISIBLE)
                                    tvContactDetails.setVisibility(View.VISIBLE)

                                    lblBusPostNumber.setVisibility(View.VISIBLE)
                                    tvBusPostNumber.setVisibility(View.VISIBLE)

                                    // The !! chain expects businessDetail even when there are no
                                    // offers; a null here throws into the catch below, leaving the
                                    // views already changed above as they are.
                                    tvBusCompany.text =
                                        offers!!.businessDetail!!.vCompnayName
                                    tvBusTaxNumber.text =
                                        offers.businessDetail!!.vTaxNumber
                                    tvContactPersonName.text =
                                        offers.businessDetail!!.vFirstName
                                    // Joins ISD code and number with a space, e.g. "91" and
                                    // "98765" give "91 98765".
                                    tvContactDetails.text =
                                        offers.businessDetail!!.vISDCode + " " + offers.businessDetail!!.vMobileNumber
                                    tvBusPostNumber.text =
                                        offers.businessDetail!!.vPostNumber
                                    // The logo is circle-cropped, with the placeholder drawable
                                    // shown until the image arrives.
                                    ImageLoader.with(this@MyOfferActivity)
                                        .load(offers.businessDetail!!.vBusinessImage)
                                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                                        .placeholder(R.drawable.placeholder)
                                        .into(imgBusinessLogo)
                                } else {
                                    // Swipable mode shows only the logo and company name; the
                                    // other label and value pairs are set GONE so they take no
                                    // space.
                                    imgBusinessLogo.setVisibility(View.VISIBLE)
                                    tvBusCompany.setVisibility(View.VISIBLE)
                                    lblBusCompany.setVisibility(View.VISIBLE)
                                    csBusiness.setVisibility(View.VISIBLE)
                                    ImageLoader.with(this@MyOfferActivity)
                                        .load(offers!!.businessDetail!!.vBusinessImage)
                                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                                        .placeholder(R.drawable.placeholder)
                                        .into(imgBusinessLogo)
                                    tvBusCompany.text =
                                        offers.businessDetail!!.vCompnayName
                                    lblBusTaxNumber.visibility = View.GONE
                                    tvBusTaxNumber.visibility = View.GONE
                                    lblContactPersonName.visibility = View.GONE
                                    tvContactPersonName.visibility = View.GONE
                                    lblContactDetails.visibility = View.GONE
                                    tvContactDetails.visibility = View.GONE
                                    lblBusPostNumber.visibility = View.GONE
                                    tvBusPostNumber.visibility = View.GONE
                                }
                            } else {
                                // Non-empty case: list visible, empty-state views hidden.
                                txtNoOffer.setVisibility(View.GONE)
                                recyclerOfferList.setVisibility(View.VISIBLE)
                                imgNoOffers.setVisibility(View.GONE)
                                csBusiness.setVisibility(View.VISIBLE)
                                // OFFER_COUNT stores the server's totalCount rather than
                                // offerList.size, so the two can differ: totalCount 12 with 5
                                // entries in offerDetail stores 12. A null totalCount throws into
                                // the catch.
                                val totalCount = offerResponse!!.responseData!!.totalCount!!.toInt()
                                PrefsHelper.putValue(
                                    prefs,
                                    "OFFER_COUNT",
                                    totalCount
                                )

                                // Same two business-card layouts as in the empty case above.
                                if (!swipable) {
                                    imgBusinessLogo.setVisibility(View.VISIBLE)
                                    lblBusCompany.setVisibility(View.VISIBLE)
                                    tvBusCompany.setVisibility(View.VISIBLE)

                                    lblBusTaxNumber.setVisibility(View.VISIBLE)
                                    tvBusTaxNumber.setVisibility(View.VISIBLE)

                                    lblContactPersonName.setVisibility(View.VISIBLE)
                                    tvContactPersonName.setVisibility(View.VISIBLE)

                                    lblContactDetails.setVisibility(View.VISIBLE)
                                    tvContactDetails.setVisibility(View.VISIBLE)

                                    lblBusPostNumber.setVisibility(View.VISIBLE)
                                    tvBusPostNumber.setVisibility(View.VISIBLE)

                                    tvBusCompany.text =
                                        offers!!.businessDetail!!.vCompnayName
                                    tvBusTaxNumber.text =
                                        offers.businessDetail!!.vTaxNumber
                                    tvContactPersonName.text =
                                        offers.businessDetail!!.vFirstName
                                    tvContactDetails.text =
                                        offers.businessDetail!!.vISDCode + " " + offers.businessDetail!!.vMobileNumber
                                    tvBusPostNumber.text =
                                        offers.businessDetail!!.vPostNumber
                                    ImageLoader.with(this@MyOfferActivity)
                                        .load(offers.businessDetail!!.vBusinessImage)
                                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                                        .placeholder(R.drawable.placeholder)
                                        .into(imgBusinessLogo)
                                } else {
                                    imgBusinessLogo.setVisibility(View.VISIBLE)
                                    tvBusCompany.setVisibility(View.VISIBLE)
                                    lblBusCompany.setVisibility(View.VISIBLE)
                                    csBusiness.setVisibility(View.VISIBLE)
                                    ImageLoader.with(this@MyOfferActivity)
                                        .load(offers!!.businessDetail!!.vBusinessImage)
                                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                                        .placeholder(R.drawable.placeholder)
                                        .into(imgBusinessLogo)
                                    tvBusCompany.text =
                                        offers.businessDetail!!.vCompnayName
                                    lblBusTaxNumber.visibility = View.GONE
                                    tvBusTaxNumber.visibility = View.GONE
                                    lblContactPersonName.visibility = View.GONE
                                    tvContactPersonName.visibility = View.GONE
                                    lblContactDetails.visibility = View.GONE
                                    tvContactDetails.visibility = View.GONE
                                    lblBusPostNumber.visibility = View.GONE
                                    tvBusPostNumber.visibility = View.GONE
                                }
                            }
                        } catch (t: Throwable) {
                            // Any exception from reading the body or binding views is only logged;
                            // the screen keeps whatever state it had reached.
                            t.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<OfferResponse>, t: Throwable) {
                    // A network failure is only logged; the current list stays on screen.
                    t.printStackTrace()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 101 is the request code used when starting CreateOfferActivity in onClick; only an OK
        // result reloads, so a cancelled create leaves the list unchanged.
        if (requestCode === 101 && resultCode === Activity.RESULT_OK) {
            loadOffers()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        // v is nullable; a null view matches no branch.
        when (v?.getId()) {
            R.id.imgBtnAddOffers -> {
                val intent = Intent(this, CreateOfferActivity::class.java)
                // The QueryType.insert constant is used as both the key and the value of the
                // extra.
                intent.putExtra(QueryType.insert, QueryType.insert)
                startActivityForResult(intent, 101)
            }

            R.id.imgRightNav -> {
                // Copies the business id from this screen's intent into preferences before opening
                // BusinessUserActivity with IS_EDIT set to true.
                PrefsHelper.putValue(
                    prefs,
                    "iBusinessDetailId",
                    intent.getLongExtra("iBusinessDetailId", 0L).longOrDefault()
                )
                val intent1 = Intent(this, BusinessUserActivity::class.java)
                intent1.putExtra("IS_EDIT", true)
                startActivity(intent1)
            }

            // Delete business: the request is sent only when the dialog reports true.
            R.id.imgDelete -> try {
                showDeleteBusinessDialog(object : (Boolean) -> Unit {
                    override fun invoke(confirmed: Boolean) {
                        if (confirmed) {
                            deleteBusiness()
                        }
                    }
                })
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Same signed-request setup as loadOffers but without coordinates; the id comes before the
     * language in this call.
     */
    private fun deleteBusiness() {
        AppUtils.checkNetworkConnected(this, true)
        val apiService = ApiClient().createService(BusinessDetailApi::class.java)
        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val token = prefs.getString("AUTHORIZATION", "")
        val accessToken = "Bearer $token"
        val language = getLanguage()
        val iBusinessDetailId =
            intent.getLongExtra("iBusinessDetailId", 0L).longOrDefault()

        apiService.deleteBusinessDetail(
            nonce,
            timestamp,
            signature,
            accessToken,
            iBusinessDetailId,
            language
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                // On success the stored business id is reset to 0L and HomeActivity is started;
                // this activity is not finished here. Unsuccessful responses do nothing.
                if (response.isSuccessful) {
                    PrefsHelper.putValue(
                        prefs,
                        "iBusinessDetailId",
                        0L
                    ) // Long isliye kyunki value long hai

                    startActivity(
                        Intent(
                            this@MyOfferActivity,
                            HomeActivity::class.java
                        )
                    )
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * offerId is sent as a string. On success the server's responseMessage is shown in a toast,
     * and loadOffers fetches the list again, so the row disappears only once the server no longer
     * returns it.
     */
    fun deleteOffer(offerId: Long) {
        AppUtils.checkNetworkConnected(this@MyOfferActivity, true)
        val apiService = ApiClient().createService(OfferApi::class.java)
        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val token = prefs.getString("AUTHORIZATION", "")
        val accessToken = "Bearer $token"
        val language = getLanguage()
        apiService.deleteoffer(nonce, timestamp, signature, accessToken, offerId.toString(), language)
            .enqueue(object : Callback<SuccessResponse> {
                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    if (response.isSuccessful) {
                        val successResponse = response.body()
                        Toast.makeText(this@MyOfferActivity, successResponse?.responseMessage, Toast.LENGTH_SHORT)
                            .show()
                        loadOffers()
                    }
                }

                // Failures are only logged; the offer stays in the list.
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    t.printStackTrace()
                }
            })
    }
}
