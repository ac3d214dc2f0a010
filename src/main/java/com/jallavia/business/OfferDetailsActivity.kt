/*
 * Shows one offer's details, fetched from the server by the id passed in the launching intent.
 * onCreate sets the layout first, because setupToolbar and init both look up views in it; init
 * then starts an asynchronous, signed request. When the server answers successfully,
 * populateOfferViews fills the text and image views. It also wires taps on the contact name, the
 * location icon and the link to other screens or apps. Network failures and unsuccessful responses
 * are only logged, leaving the views as the layout defines them.
 */
package com.jallavia.business

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.booleanOrDefault
import com.jallavia.utils.longOrDefault
import com.network.ApiClient
import com.network.api.OfferApi
import com.network.model.OfferDetailResponse
import com.network.model.OfferDetailResponseField

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfferDetailsActivity : BaseActivity() {

    /**
     * The request carries a nonce, a timestamp, a signature, the stored token as a Bearer
     * authorization header, the offer id and the current language; the callback runs later, after
     * this method returns.
     */
    private fun fetchOfferDetails(offerId: Long) {
        AppUtils.checkNetworkConnected(this, true)
        val offerApi = ApiClient().createService(OfferApi::class.java)
        offerApi.offerViewIOfferIdGet(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer ${PrefsHelper.get(prefs, "AUTHORIZATION", "")}",
            offerId,
            getLanguage()
        ).enqueue(object : Callback<OfferDetailResponse> {
            override fun onFailure(call: Call<OfferDetailResponse>, t: Throwable) {
                t.printStackTrace()
            }

            // Non-2xx responses and responses without responseData are ignored, so
            // populateOfferViews runs only with real data.
            override fun onResponse(call: Call<OfferDetailResponse>, response: Response<OfferDetailResponse>) {
                if (response.isSuccessful) {
                    response.body()?.responseData?.let { populateOfferViews(it) }
                }
            }
        })
    }

    private fun populateOfferViews(b: OfferDetailResponseField) {
        findViewById<AppCompatTextView>(ViewIds.tvOfferNumber).text = b.vOfferNumber
        // The discount is shown with a spaced percent sign, e.g. vOffer 15 displays "15 %".
        findViewById<AppCompatTextView>(ViewIds.tvOfferApplied).text = "${b.vOffer} %"
        val spannableOfferTitleString = SpannableString(b.vName)
        val offerTitleUnderlineSpan = UnderlineSpan()
        // vName must be non-null here; the underline spans the whole name so the contact name
        // looks like a tappable link.
        spannableOfferTitleString.setSpan(offerTitleUnderlineSpan, 0, b.vName!!.length, 0)
        findViewById<AppCompatTextView>(ViewIds.tvContactPersonName).text = spannableOfferTitleString
        // The ISD code and mobile number are joined by one space, e.g. 91 and 5550100 give "91
        // 5550100".
        findViewById<AppCompatTextView>(ViewIds.tvContactDetails).text = b.vISDCode.toString() + " " + b.vMobileNumber
        findViewById<AppCompatTextView>(ViewIds.tvProductDetails).text = b.txDescription

        // The placeholder drawable stays in imgOffer until the remote image finishes loading.
        ImageLoader.with(this).load(b.vImage)
            .placeholder(R.drawable.placeholder)
            .into(findViewById<View>(ViewIds.imgOffer) as AppCompatImageView)


        // The profile opens for a logged-in user and for a user who is neither logged in nor a
        // guest. Only a guest who is not logged in gets the registration dialog instead.
        findViewById<AppCompatTextView>(ViewIds.tvContactPersonName).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                //validation for login and guest
                if (!(
                        PrefsHelper.get(
                            prefs,
                            "IS_LOGGED",
                            false
                        )).booleanOrDefault(false
                    )
                ) {
                    if ((
                            PrefsHelper.get(
                                prefs,
                                "IS_GUEST",
                                false
                            )).booleanOrDefault(false
                        )
                    ) {
                        // The early return keeps the guest from reaching the profile screen.
                        val dialog = RegistrationRequiredDialog(this@OfferDetailsActivity)
                        dialog.show()
                        return
                    } else {
                        startActivity(
                            Intent(this@OfferDetailsActivity, UserProfileActivityNwq::class.java)
                                .putExtra("USER_ID", b.iUserId)
                        )
                    }
                } else {
                    startActivity(
                        Intent(this@OfferDetailsActivity, UserProfileActivityNwq::class.java)
                            .putExtra("USER_ID", b.iUserId)
                    )
                }

            }
        })

        findViewById<AppCompatImageView>(ViewIds.imgLocationOffer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only the latitude is null-checked. The latitude is converted to Float and the
                // longitude is appended as it is to form the map query.
                if (b.fLatitude != null) {
                    try {
                        val uri = "http://maps.google.com/maps?q=loc:" + b.fLatitude!!.toFloat() + "," + b.fLongitude!!
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        // Setting the package targets the maps app only; if it is not installed,
                        // startActivity throws the exception caught below, and that is only
                        // logged.
                        intent.setPackage("com.google.android.apps.maps")
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                } else {
                    // With no latitude, the user gets a simple alert saying the location could not
                    // be determined.
                    AppUtils.showSimpleAlert(
                        this@OfferDetailsActivity,
                        getString(R.string.app_name),
                        getString(R.string.lbl_location_not_determined)
                    )
                }
            }
        })

        // The label and the value are hidden or shown together, so an empty email leaves no stray
        // heading.
        if (b.vEmailId.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(ViewIds.lblEmail).visibility = View.GONE
            findViewById<AppCompatTextView>(ViewIds.tvEmail).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(ViewIds.lblEmail).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(ViewIds.tvEmail).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(ViewIds.tvEmail).text = b.vEmailId.toString()

        }


        // The link is underlined like the contact name. Hiding both views when txLink is empty
        // keeps its click listener from being reachable.
        if (b.txLink.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(ViewIds.lblLink).visibility = View.GONE
            findViewById<AppCompatTextView>(ViewIds.tvLink).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(ViewIds.lblLink).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(ViewIds.tvLink).visibility = View.VISIBLE
            val spannableLinkOfferTitleString = SpannableString(b.txLink)
            val linkofferTitleUnderlineSpan = UnderlineSpan()
            spannableLinkOfferTitleString.setSpan(linkofferTitleUnderlineSpan, 0, b.txLink!!.length, 0)
            findViewById<AppCompatTextView>(ViewIds.tvLink).text = spannableLinkOfferTitleString

        }
        findViewById<AppCompatTextView>(ViewIds.tvLink).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var website = Uri.parse(b.txLink)
                if (!b.txLink!!.startsWith("http://") && !b.txLink!!.startsWith("https://")) {
                    website = Uri.parse("http://" + b.txLink)
                }
                val intent = Intent(Intent.ACTION_VIEW, website)
                startActivity(intent)
            }
        })


    }

    /**
     * The right-nav text is set to the view-all label, but tapping it only finishes this activity
     * and returns to the previous screen.
     */
    private fun setupToolbar() {
        findViewById<AppCompatImageView>(ViewIds.imgBack).apply {
            setImageDrawable(ContextCompat.getDrawable(this@OfferDetailsActivity, R.drawable.angle_left))
        }

        findViewById<AppCompatTextView>(ViewIds.tvRightNav)
            .apply {
                text = getString(R.string.lbl_viewall)
            }

        setToolbarTitle(getString(R.string.lbl_offer_detaills), isShowAppLogo = true, isShowBackBtn = true)

        //Right Nav Button click
        findViewById<AppCompatTextView>(ViewIds.tvRightNav)?.setOnClickListener({
            finish()
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offers_details)
        setupToolbar()
        init()
    }

    /**
     * A missing extras bundle makes the safe call yield null, and longOrDefault(-1) supplies the
     * id. If extras exist but lack "offerId", Bundle.getLong returns 0 and that id is sent.
     */
    fun init() {
        val intent = intent

        val bundle = intent.extras
        val v = bundle?.getLong("offerId").longOrDefault(-1)

        fetchOfferDetails(v)
    }
}
