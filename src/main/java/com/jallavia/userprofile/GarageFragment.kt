/*
 * Shows one user's garage entries in a RecyclerView and fetches them page by page as the
 * EndlessScroller asks for more. setupViews runs from onViewCreated. It reads the user id from the
 * arguments, binds the adapter and the scroller to the shared garageItems list, and starts loading
 * through the scroller's listener. Each successful response configures the scroller with the
 * server's limit and total count, appends that page to garageItems, and switches between the list
 * and a no-feed text. The GarageListener callbacks have empty bodies.
 */
package com.jallavia.userprofile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.GarageListener
import app.pagination.EndlessScroller
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.garage.GarageAdapter
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.MyGarageApi
import com.network.model.GarageListResponse
import com.network.model.GarageResponseFields
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GarageFragment : BaseFragment(), GarageListener {

    private lateinit var myGarageAdapter: GarageAdapter
    private lateinit var loadMoreHelper: EndlessScroller
    /**
     * Sent as the user filter of every page request; stays 0 when the arguments or the USER_ID key
     * are missing.
     */
    private var profileUserId: Long = 0
    // Set after the first request, so the progress dialog is only shown once
    private var isLoading = false
    /**
     * The adapter and the scroller hold this same list, so appending here is what the RecyclerView
     * shows. Pages only ever add to it, except for the clear in setupViews.
     */
    private val garageItems: ArrayList<Any?> = arrayListOf()

    private fun loadGarageList() {
        AppUtils.checkNetworkConnected(activity as Context, true)

        if (!isLoading) {
            showProgressDialog(activity as Context)
        }
        isLoading = true
        val garageApiCall = ApiClient().createService(MyGarageApi::class.java)
        // The page offset comes from the scroller, which is configured from the limit and total
        // count of each earlier response.
        val garageRequest = garageApiCall.garageList(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${PrefsHelper.get((activity as BaseActivity).getPreferences(), "AUTHORIZATION", "")}",
            loadMoreHelper.getOffset(),
            profileUserId,
            language
        )

        garageRequest.enqueue(object : Callback<GarageListResponse> {

            override fun onFailure(call: Call<GarageListResponse>, t: Throwable?) {
                dismissProgressDialog()
                // On a network failure no items are added and the no-feed and list visibility are
                // left as they were.
                loadMoreHelper.onLoadFailed()
                t?.printStackTrace()
            }

            override fun onResponse(
                call: Call<GarageListResponse>,
                response: Response<GarageListResponse>?
            ) {
                dismissProgressDialog()
                if (response!!.isSuccessful) {
                    val mGarageListResponse = response.body()
                    // Only an exact, case-sensitive "false" logs the user out. A missing header
                    // gives null, which never equals "false", so processing continues.
                    if (response.headers().get("X-Authenticated").equals("false", ignoreCase = false)) {
                        AppUtils.logout(activity as Context)
                        return
                    }
                    // A null body also ends here, because null?.responseCode is null and not 200.
                    if (mGarageListResponse?.responseCode != 200) {
                        loadMoreHelper.onLoadFailed()
                        return
                    }

                    // On a 200 response, responseData and its limit, totalCount and garageList
                    // must all be non-null, or these !! operators throw.
                    loadMoreHelper.configure(mGarageListResponse!!.responseData!!.limit!!, mGarageListResponse.responseData!!.totalCount!!)
                    garageItems.addAll(mGarageListResponse.responseData!!.garageList!!)
                    myGarageAdapter.notifyDataSetChanged()
                    loadMoreHelper.onLoadFinished()

                    // The response can arrive after the view is gone. The items are already
                    // appended by then, and returning here keeps requireView from throwing.
                    if (view == null) return
                    // Empty or not is judged from all accumulated items, not from the list in
                    // this response alone.
                    if (garageItems.size > 0) {
                        requireView().findViewById<TextView>(com.jallavia.R.id.txtNoFeed).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerMyGarage).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(com.jallavia.R.id.txtNoFeed).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerMyGarage).visibility = View.GONE
                    }
                } else {
                    loadMoreHelper.onLoadFailed()
                }
            }
        })
    }

    private fun setupViews() {
        try {
            // arguments!! throws when there are no arguments. The catch leaves profileUserId at 0.
            profileUserId = arguments!!.getLong("USER_ID")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        myGarageAdapter = GarageAdapter(activity!!, garageItems, this, false)

        if (garageItems != null || garageItems != null) {
            // garageItems is a fragment field, so it outlives a destroyed view. Clearing it makes
            // a re-created view start paging from an empty list.
            garageItems.clear()
            myGarageAdapter.notifyDataSetChanged()
        }

        requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerMyGarage).adapter = myGarageAdapter
        val manager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerMyGarage).layoutManager = manager

        loadMoreHelper =  EndlessScroller(requireView().findViewById<RecyclerView>(com.jallavia.R.id.recyclerMyGarage),garageItems)
        loadMoreHelper.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMoreRequested(page: Int) {
                loadGarageList()
            }

            override fun onLoadMore() {
            }
        })
        // The list loads only through the listener's onLoadMoreRequested. This call is the first
        // trigger, after the adapter, layout manager and listener are all in place.
        loadMoreHelper.loadMore()
    }

    override fun onGarageSelected(item: GarageResponseFields, position: Int) {
    }

    override fun onSearchChanged(mId: String, position: Int, isLast: Boolean) {
    }

    override fun onFilterApplied(mId: String, position: Int) {
    }

    override fun onGarageUpdated(mId: String, position: Int, mResponseData: GarageResponseFields) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(com.jallavia.R.layout.fragment_garage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
