/*
 * Shows one content page whose slug and title arrive as intent extras: onCreate sets the toolbar
 * title from C_TITLE and passes C_ID to loadContentPage. The page is fetched with signed headers
 * and the current language while a progress dialog is shown. The returned HTML is then rendered
 * into textDetail with tappable links.
 */
package com.jallavia.settings

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.ContentPageApi
import com.network.model.ContentPageResponse
import kotlinx.android.synthetic.main.activity_content_page.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContentPageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_page)
        // A missing title is caught and logged so the page still loads, whereas the C_ID extra
        // must be present.
        try{
            val title = intent.getStringExtra("C_TITLE")
            setToolbarTitle(title!!, true, true)
        }catch (t: Throwable){
            t.printStackTrace()
        }
        val id = intent.getStringExtra("C_ID")
        loadContentPage(id!!)
    }

    private fun loadContentPage(contentSlug: String) {
        if (!AppUtils.checkNetworkConnected(this, true)) return

        showProgressDialog(this)
        val contentPageApi = ApiClient().createService(ContentPageApi::class.java)
        contentPageApi.contentPagesSlugGet(
                RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                contentSlug,
                getLanguage()
        ).enqueue(object : Callback<ContentPageResponse> {
            // On failure only the dialog is dismissed, so textDetail keeps its layout text.
            override fun onFailure(call: Call<ContentPageResponse>?, t: Throwable?) {
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<ContentPageResponse>?, response: Response<ContentPageResponse>?) {
                dismissProgressDialog()
                if (response!!.isSuccessful) {
                    val res = response.body()
                    val responseCode = res?.responseCode
                    if (responseCode != null && responseCode == 200) {
                        // Android N added the overload of Html.fromHtml that takes flags, and
                        // older versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textDetail.text = Html.fromHtml(res!!.responseData!!.txContent, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            textDetail.text = Html.fromHtml(res!!.responseData!!.txContent)
                        }
                        // LinkMovementMethod lets the user follow links inside the rendered HTML.
                        textDetail.isClickable = true
                        textDetail.movementMethod = LinkMovementMethod.getInstance()

                    }
                }
            }
        })
    }
}
