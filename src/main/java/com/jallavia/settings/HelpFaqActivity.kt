/*
 * Shows the help page by fetching the content page with the fixed slug help, the same request
 * ContentPageActivity makes for any slug, and renders its HTML into textDetail with clickable
 * links. Instead of a dialog it swaps an inline progress bar with the scroll view. showProgress
 * hides the content before the request, and hideProgressAndShowContent restores it in both
 * callbacks, so the scroll view reappears even when the request fails.
 */
package com.jallavia.settings

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.ContentPageApi
import com.network.model.ContentPageResponse
import kotlinx.android.synthetic.main.activity_help_faq.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpFaqActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_faq)
        setToolbarTitle(getString(R.string.nav_item_5), true, true)
        loadHelp()
    }

    private fun loadHelp() {
        loadContentPage("help")
    }

    private fun loadContentPage(contentSlug: String) {
        // When offline the method returns before showProgress, so the scroll view stays visible.
        if (!AppUtils.checkNetworkConnected(this, true)) return
        showProgress()
        val contentPageApi = ApiClient().createService(ContentPageApi::class.java)
        contentPageApi.contentPagesSlugGet(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                contentSlug,
                getLanguage()
        ).enqueue(object : Callback<ContentPageResponse> {
            override fun onFailure(call: Call<ContentPageResponse>?, t: Throwable?) {
                hideProgressAndShowContent()
            }

            override fun onResponse(call: Call<ContentPageResponse>?, response: Response<ContentPageResponse>?) {
                hideProgressAndShowContent()
                // Only a successful HTTP status with a 200 code in the body replaces the text.
                // Anything else leaves the scroll view showing its layout content.
                if (response!!.isSuccessful) {
                    val res = response.body()
                    val responseCode = res?.responseCode
                    if (responseCode != null && responseCode == 200) {
                        // FROM_HTML_MODE_LEGACY gives the same parsing as the single-argument
                        // fromHtml used below API 24.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textDetail.text = Html.fromHtml(res!!.responseData!!.txContent, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            textDetail.text = Html.fromHtml(res!!.responseData!!.txContent)
                        }
                        textDetail.isClickable = true
                        textDetail.movementMethod = LinkMovementMethod.getInstance()

                    }
                }
            }
        })
    }

    /**
     * Call before the request. This helper and hideProgressAndShowContent always set the two views
     * to opposite states.
     */
    private fun showProgress() {
        progress_bar.visibility = View.VISIBLE
        scrollView.visibility = View.GONE
    }

    private fun hideProgressAndShowContent() {
        progress_bar.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
    }
}
