/*
 * Shows one business's details. The business id is read from the launching intent, and a signed,
 * bearer-authenticated request fetches the record in the background. Its callback then fills the
 * layout's text views and image. onCreate sets the layout before setupHeader and init, because
 * both look up views and init starts the request whose callback later writes into them. Failures
 * are only printed, so the views keep whatever the layout defines.
 */
package com.jallavia.business

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.longOrDefault
import com.network.ApiClient
import com.network.api.BusinessDetailApi
import com.network.model.BusinessDetailResponse
import com.network.model.BusinessDetailResponseFields
import app.ids.ViewIds
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BusinessDetaillActivity : BaseActivity() {

    private fun fetchDetail(id: Long) {
        AppUtils.checkNetworkConnected(this, true)
        val api = ApiClient().createService(BusinessDetailApi::class.java)
        // Nonce, timestamp and signature come from the shared RequestSigner and the token from
        // saved preferences; the callback runs after this method has returned.
        api.businessDetailViewIBusinessIdGet(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", ""),
            id,
            getLanguage()
        ).enqueue(object : Callback<BusinessDetailResponse> {
            override fun onResponse(call: Call<BusinessDetailResponse>, response: Response<BusinessDetailResponse>) {
                // Only a successful response whose body and responseData are both non-null reaches
                // bindDetails; any other outcome leaves the views unchanged.
                if (response.isSuccessful) {
                    response.body()?.responseData?.let { data ->
                        bindDetails(data)
                    }
                }
            }

            override fun onFailure(call: Call<BusinessDetailResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Pieces are joined with single spaces, so ISD code "+34" and number "600111222" show as "+34
     * 600111222"; the image is requested with R.drawable.placeholder as its placeholder.
     */
    private fun bindDetails(data: BusinessDetailResponseFields) {
        findViewById<AppCompatTextView>(ViewIds.tvCompanyName).text = data.vCompnayName
        findViewById<AppCompatTextView>(ViewIds.tvName).text =
            data.vFirstName + " " + data.vSurName
        findViewById<AppCompatTextView>(ViewIds.tvTaxNumber).text = data.vTaxNumber
        findViewById<AppCompatTextView>(ViewIds.tvContactDetails).text =
            data.vISDCode + " " + data.vMobileNumber
        findViewById<AppCompatTextView>(ViewIds.tvAddress).text =
            data.txAddress + " " + data.vCity +" "+data.vCountry
        findViewById<AppCompatTextView>(ViewIds.tvEmail).text = data.vEmailId
        findViewById<AppCompatTextView>(ViewIds.tvPostNumber).text = data.vPostNumber
        ImageLoader.with(this)
            .load(data.vBusinessImage)
            .placeholder(R.drawable.placeholder)
            .into(findViewById<AppCompatImageView>(ViewIds.imgBusiness))
    }

    private fun setupHeader() {
        findViewById<AppCompatImageView>(ViewIds.imgBack).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.angle_left))
        findViewById<AppCompatTextView>(ViewIds.tvRightNav).visibility = View.GONE
        setToolbarTitle("", isShowAppLogo = true, isShowBackBtn = true)
    }

    fun init(){
        // With no extras this chain yields null, and with extras but no key getLong gives 0;
        // either value passes through longOrDefault(-1) before being used as the business id.
        val id = intent.extras?.getLong("iBusinessDetailId",0).longOrDefault(-1)
        fetchDetail(id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_details)
        setupHeader()
        init()
    }
}
