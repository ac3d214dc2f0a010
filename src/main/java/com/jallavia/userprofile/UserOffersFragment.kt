/*
 * Loads the offers near the device's location and shows them in a RecyclerView with dividers, or
 * an empty-state image and text when there are none. The offers can be limited to one business.
 * setupRecycler runs from onViewCreated. It reads the business id from the arguments, binds the
 * adapter to offerItems, and sends a single request. Each successful response replaces the whole
 * list instead of appending to it. The pending call is kept so that onDestroyView can cancel it.
 */
package com.jallavia.userprofile

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallavia.R
import com.jallavia.base.BaseFragment
import com.jallavia.business.OfferAdapter
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.intOrDefault
import com.network.ApiClient
import com.network.api.OfferApi
import com.network.model.OfferResponseField
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserOffersFragment : BaseFragment() {

    private val TAG = javaClass.simpleName
    private lateinit var myOfferAdapter: OfferAdapter
    /**
     * 0 means no business filter; it is passed to the request as null.
     */
    private var businessId: Long = 0

    private val offerItems: ArrayList<Any?> = arrayListOf()

    /**
     * Holds the request in flight so onDestroyView can cancel it. It is null after the view is
     * destroyed.
     */
    private var offerCall: Call<com.network.model.OfferResponse>? = null

    private fun loadOffers() {
        AppUtils.checkNetworkConnected(context!!, true)

        val apiCall = ApiClient().createService(OfferApi::class.java)
        // Latitude and longitude are sent as strings. The language preference defaults to 1, and
        // intOrDefault also falls back to 1. businessId 0 becomes null.
        val mOfferRequest = apiCall.offerGet(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${PrefsHelper.get(preferences, "AUTHORIZATION", "")!!}",
            location.latitude.toString(),
            location.longitude.toString(),
            PrefsHelper.get(preferences, "language", 1).intOrDefault(1),
            if (businessId == 0L) null else businessId)

        offerCall = mOfferRequest
        mOfferRequest.enqueue(object : Callback<com.network.model.OfferResponse> {

            override fun onFailure(call: Call<com.network.model.OfferResponse>?, t: Throwable?) {
                t!!.printStackTrace()
            }

            override fun onResponse(call: Call<com.network.model.OfferResponse>?, response: Response<com.network.model.OfferResponse>?) {
                // A response that is not successful leaves the list and the empty-state views
                // unchanged.
                if (response!!.isSuccessful) {
                    try {
                        val mOfferResponse = response.body()?.responseData

                        // Clearing first makes every response a full replacement, so loading again
                        // never duplicates offers.
                        offerItems.clear()
                        // A null body or offerDetail is treated as an empty list.
                        if (mOfferResponse?.offerDetail?.isEmpty() == false) {
                            // The cast needs offerDetail to be an ArrayList of OfferResponseField.
                            // Any other list type throws, and the catch below takes the exception.
                            offerItems.addAll(mOfferResponse!!.offerDetail as ArrayList<OfferResponseField>)
                        }
                        myOfferAdapter.notifyDataSetChanged()

                        // The empty state uses both the image and the text view and hides the
                        // list. The non-empty branch does the reverse.
                        if (offerItems.isEmpty()) {
                            requireView().findViewById<ImageView>(com.jallavia.R.id.txtNoOffers).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(com.jallavia.R.id.txtNoOfferText).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerUserOffers).visibility = View.GONE
                        } else {
                            requireView().findViewById<ImageView>(com.jallavia.R.id.txtNoOffers).visibility = View.GONE
                            requireView().findViewById<TextView>(com.jallavia.R.id.txtNoOfferText).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerUserOffers).visibility = View.VISIBLE
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }

        })
    }

    private fun setupRecycler() {
        try {
            // arguments!! throws when there are no arguments. The catch then leaves businessId at
            // 0, the same as a missing iBusinessDetailId key.
            val bundle: Bundle = arguments!!
            bundle.getLong("USER_ID")
            businessId = bundle.getLong("iBusinessDetailId")
            bundle.getBoolean("is_my_profile", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        myOfferAdapter = OfferAdapter(activity!!, offerItems, false)

        requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerUserOffers).adapter = myOfferAdapter
        requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerUserOffers).layoutManager = LinearLayoutManager(context)

        // The divider drawable from resources is drawn between the rows; it must exist, or the !!
        // throws.
        val recyclerDividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable: Drawable = ContextCompat.getDrawable(context!!, R.drawable.divider)!!
        recyclerDividerDecoration.setDrawable(drawable)
        requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerUserOffers).addItemDecoration(recyclerDividerDecoration)

        loadOffers()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(com.jallavia.R.layout.fragment_shops_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()
    }

    override fun onDestroyView() {
        // Cancelling keeps a late response from reaching a view that is being destroyed. The
        // reference is dropped so the finished call is not held.
        offerCall?.cancel()
        offerCall = null
        super.onDestroyView()
    }

}
