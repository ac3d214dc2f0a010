/*
 * Fetches the content page with slug "help" and shows it as HTML with clickable links.
 * onViewCreated starts loadContentPage, which swaps the scroll view for a progress bar, sends a
 * signed request through ContentPageApi and keeps the Call in contentCall. Either callback swaps
 * the scroll view back, and only a 200 reply fills the detail text. onDestroyView cancels the
 * stored call.
 */
package com.jallavia.settings

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseFragment
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.ContentPageApi
import com.network.model.ContentPageResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpFaqFragment : BaseFragment() {

    /**
     * Holds the pending request so onDestroyView can cancel it; it is null once the view has been
     * destroyed.
     */
    private var contentCall: Call<ContentPageResponse>? = null

    private fun loadContentPage(slug: String) {
        // If the network check fails, nothing is sent and the loading state is never entered.
        if (!AppUtils.checkNetworkConnected(context!!, true)) return
        showLoading()

        // The nonce, timestamp and signature come from RequestSigner in that argument order,
        // followed by the slug and the fragment's language.
        ApiClient().createService(ContentPageApi::class.java).contentPagesSlugGet(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            slug,
            language
        ).also { contentCall = it }.enqueue(object : Callback<ContentPageResponse> {
            override fun onFailure(call: Call<ContentPageResponse>, t: Throwable) {
                // Callbacks can still arrive after the view is destroyed, and requireView would
                // throw when view is null, so nothing is updated then.
                if (view == null) return
                // A failed request only swaps the progress bar back to the scroll view and sets no
                // text.
                showContent()
            }

            override fun onResponse(call: Call<ContentPageResponse>, response: Response<ContentPageResponse>) {
                if (view == null) return
                showContent()
                when (response.isSuccessful) {
                    true -> {
                        val body = response.body()
                        // The reply needs both HTTP success and a body responseCode of 200; any
                        // other code, or a null body, leaves the text unchanged.
                        when (body?.responseCode) {
                            200 -> {
                                // API 24 and later use the Html.fromHtml overload that takes
                                // flags, and older releases use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    requireView().findViewById<AppCompatTextView>(ViewIds.textDetail).text =
                                        Html.fromHtml(body!!.responseData!!.txContent, Html.FROM_HTML_MODE_LEGACY)
                                } else {
                                    requireView().findViewById<AppCompatTextView>(ViewIds.textDetail)!!.text =
                                        Html.fromHtml(body!!.responseData!!.txContent)
                                }
                                // LinkMovementMethod makes links in the rendered HTML respond to
                                // taps.
                                requireView().findViewById<AppCompatTextView>(ViewIds.textDetail).isClickable = true
                                requireView().findViewById<AppCompatTextView>(ViewIds.textDetail).movementMethod = LinkMovementMethod.getInstance()
                            }
                        }
                    }
                    false -> {}
                }
            }
        })

    }


    private fun showContent() {
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
        requireView().findViewById<ScrollView>(ViewIds.scrollView).visibility = View.VISIBLE
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
        requireView().findViewById<ScrollView>(ViewIds.scrollView).visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadContentPage("help")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentCall?.cancel()
        contentCall = null

    }


}
