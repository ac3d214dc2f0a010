/*
 * Lists ads from AdsApi.adsList, one page at a time. onViewCreated hands one list, ads, to both
 * AdsAdapter and EndlessScroller, then asks the scroller for the first page. The scroller calls
 * loadAds with an offset, and each successful answer is appended to that list before the scroller
 * is told the load finished or failed. Results from the sort, filter, sell and detail screens
 * arrive in onActivityResult, which stores any new choice and calls reload to empty the list and
 * page again from the start.
 */
package com.jallavia.ads

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import app.pagination.EndlessScroller
import com.google.gson.GsonBuilder
import com.jallavia.R
import com.jallavia.ads.sortfilterads.FilterActivity
import com.jallavia.ads.sortfilterads.FilterData
import com.jallavia.ads.sortfilterads.SortActivity
import com.jallavia.base.BaseFragment
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.AdsApi
import com.network.model.AdsListResponse
import com.network.model.AdsResponseFields
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The main screen's ads page: all ads from AdsApi.adsList in a two-column grid, a page at a time.
 * Sort and filter open their screens, whose choices go with every later request; sell opens
 * CreateAdActivity, and an ad opens AdDetailActivity. The list reloads when one of them reports a
 * change.
 */
class AdsListFragment : BaseFragment(), AdsAdapter.AdClickListener, View.OnClickListener {

    /**
     * The adapter and the scroller share this same list object, so it is only changed in place
     * (clear, addAll) and never replaced.
     */
    private val ads = ArrayList<Any?>()
    private lateinit var adsAdapter: AdsAdapter
    private lateinit var scroller: EndlessScroller

    /** 1-based row of R.array.sortItems; null until the user sorts, so the server's order holds. */
    private var sortValue: Int? = null
    /**
     * Only sent to the server once isFiltered is true. Nothing shown here sets isFiltered back to
     * false, so after the first accepted filter every later request carries a filter.
     */
    private var filterData = FilterData()
    private var isFiltered = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ads_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fields outlive the fragment's view, so items from an earlier view are dropped before the
        // new adapter is built on the list.
        ads.clear()
        val recyclerView = view.findViewById<RecyclerView>(ViewIds.rvAds)
        adsAdapter = AdsAdapter(ads, this)
        // The layout manager must be set before the scroller is built, which reads it once.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adsAdapter
        recyclerView.itemAnimator = null
        scroller = EndlessScroller(recyclerView, ads)
        scroller.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            // Nothing happens here; pages load through onLoadMoreRequested, which receives the
            // offset.
            override fun onLoadMore() {}

            override fun onLoadMoreRequested(offset: Int) {
                loadAds(offset)
            }
        })
        view.findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh).setOnRefreshListener { reload() }
        view.findViewById<View>(ViewIds.llSort).setOnClickListener(this)
        view.findViewById<View>(ViewIds.llFilter).setOnClickListener(this)
        view.findViewById<View>(ViewIds.btnSellCar).setOnClickListener(this)
        // Starts the first page through the scroller rather than calling loadAds directly, so the
        // scroller's paging state covers it.
        scroller.loadMore()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A user who never sorted opens the sort screen on row 1. Requests still send a null
            // sort until that screen returns a choice.
            ViewIds.llSort -> startActivityForResult(
                Intent(activity, SortActivity::class.java).putExtra("sort_value", sortValue ?: 1), REQUEST_SORT
            )
            ViewIds.llFilter -> startActivityForResult(
                Intent(activity, FilterActivity::class.java).putExtra("filter_data", filterData), REQUEST_FILTER
            )
            ViewIds.btnSellCar -> startActivityForResult(Intent(activity, CreateAdActivity::class.java), REQUEST_SELL)
        }
    }

    override fun onAdClick(item: AdsResponseFields, position: Int) {
        startActivityForResult(
            Intent(activity, AdDetailActivity::class.java)
                .putExtra("ad_id", item.iAdId)
                .putExtra("ad_name", item.title)
                .putExtra("is_extend", false)
                .putExtra("is_car_ad", item.tiAdType == 1)
                .putExtra("list_item_position", position),
            REQUEST_DETAIL
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_SORT -> if (resultCode == Activity.RESULT_OK && data != null) {
                sortValue = data.getIntExtra("sort_value", 1)
                reload()
            }
            REQUEST_FILTER -> if (resultCode == Activity.RESULT_OK && data != null) {
                // A result without the extra falls back to a default FilterData, yet isFiltered is
                // still set. The filter dot is never hidden again by this code.
                filterData = data.getParcelableExtra("filter_data") ?: FilterData()
                isFiltered = true
                requireView().findViewById<View>(ViewIds.filterDot).visibility = View.VISIBLE
                reload()
            }
            // A sold ad leaves the list; a new ad may have been published.
            REQUEST_DETAIL, REQUEST_SELL -> if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_SELL) reload()
        }
    }

    /**
     * Empties the grid at once, then resets the scroller's paging and asks it for the first page
     * again. This is the same path that pull-to-refresh and the screen results take.
     */
    private fun reload() {
        ads.clear()
        adsAdapter.notifyDataSetChanged()
        scroller.reset()
        scroller.loadMore()
    }

    private fun loadAds(offset: Int) {
        // Once the view is gone, the request is skipped and the scroller is not told anything.
        val root = view ?: return
        val refresh = root.findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh)
        // When offline, the spinner is stopped and the scroller gets the same failure call that a
        // failed request gives.
        if (!AppUtils.checkNetworkConnected(requireContext(), true)) {
            refresh.isRefreshing = false
            scroller.onLoadFailed()
            return
        }
        refresh.isRefreshing = true
        // Only the fields marked @Expose make up the filter the server reads.
        val filter = if (isFiltered) GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(filterData) else null
        // The arguments are the signed nonce, timestamp and signature, the paging offset, and the
        // stored token as a bearer header. With no stored token, the header is just "Bearer ".
        ApiClient().createService(AdsApi::class.java).adsList(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            offset,
            "Bearer " + PrefsHelper.get(preferences, "AUTHORIZATION", ""),
            sort = sortValue,
            filter = filter,
            lang = language
        ).enqueue(object : Callback<AdsListResponse> {
            override fun onResponse(call: Call<AdsListResponse>, response: Response<AdsListResponse>) {
                // The answer can arrive after the view is destroyed; it is then dropped.
                val page = view ?: return
                page.findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh).isRefreshing = false
                // Only the exact header value "false" logs out; a missing header or any other
                // value goes on to read the body.
                if (response.headers()["X-Authenticated"] == "false") {
                    AppUtils.logout(requireActivity())
                    return
                }
                val data = response.body()?.responseData
                if (response.body()?.responseCode == 200 && data != null) {
                    // The scroller is configured before the new items are added and before
                    // onLoadFinished. A missing limit counts as 10 and a missing total as 0.
                    scroller.configure(data.limit ?: 10, data.totalCount ?: 0)
                    // A null adsList adds nothing but still counts as a finished load.
                    ads.addAll(data.adsList.orEmpty())
                    adsAdapter.notifyDataSetChanged()
                    scroller.onLoadFinished()
                    // The empty message depends on the whole list. An empty later page leaves the
                    // earlier ads showing with the message hidden.
                    page.findViewById<AppCompatTextView>(ViewIds.tvNoDataFound).visibility =
                        if (ads.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    scroller.onLoadFailed()
                    // Shows the server's responseMessage if there is one, otherwise the generic
                    // error text.
                    SnackbarHelper.showErrorSnackbar(
                        page, response.body()?.responseMessage ?: getString(R.string.api_error_msg), 2000
                    )
                }
            }

            // A network or parse failure stops the spinner and tells the scroller the load failed.
            override fun onFailure(call: Call<AdsListResponse>, t: Throwable) {
                val page = view ?: return
                page.findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh).isRefreshing = false
                scroller.onLoadFailed()
                SnackbarHelper.showErrorSnackbar(page, getString(R.string.api_error_msg), 2000)
            }
        })
    }

    companion object {
        /**
         * Each screen opened for a result has its own code, so onActivityResult can tell the
         * answers apart.
         */
        private const val REQUEST_SORT = 301
        private const val REQUEST_FILTER = 302
        private const val REQUEST_DETAIL = 303
        private const val REQUEST_SELL = 304
    }
}
