/*
 * Shows one profile user's ads in a two-column staggered grid and loads them page by page from the
 * ads API. When the view is created, the fragment reads the user id from the arguments and empties
 * the list. It then builds the adapter and an EndlessScroller around that same list and requests
 * the first page. Each scroller request runs loadAds, which sends a signed request with the
 * scroller's offset. A successful response is appended to the list, the inserted range is
 * notified, and the page limit and total count are handed back to the scroller; errors report a
 * failed load instead. Pull-to-refresh empties the list, resets the scroller and loads again, and
 * tapping an ad opens AdDetailActivity.
 */
package com.jallavia.userprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.callbacks.SelectionListener
import app.ids.ViewIds
import app.pagination.EndlessScroller

import com.jallavia.R
import com.jallavia.ads.AdDetailActivity
import com.jallavia.ads.AdsAdapter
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

class UserAdsFragment : BaseFragment(), View.OnClickListener, AdsAdapter.AdClickListener {
    private var profileUserId: Long = 0
    /**
     * Shared by the adapter and the scroller, so every change to it has to be paired with an
     * adapter notification.
     */
    private val adsList = ArrayList<Any?>()
    /**
     * Assigned in setupRecyclerView; loadAds reads its offset, so it must be set before any load
     * runs.
     */
    private lateinit var loadMoreHelper: EndlessScroller

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SelectionListener) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ads_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        // The fragment instance can outlive its view, so the list is emptied before a new adapter
        // is built to keep the new grid from starting with old rows.
        adsList.clear()
        setupRecyclerView()
        setupPlaceholder()
    }

    override fun onClick(view: View?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupPlaceholder() {
    }

    private fun readArguments() {
        try {
            // A missing arguments bundle makes the !! throw; the exception is only printed, so
            // profileUserId stays 0 and the request is still sent with 0.
            profileUserId = arguments!!.getLong("USER_ID")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<AppCompatTextView>(ViewIds.tvNoDataFound).setText(getString(R.string.no_ads_found))
        val advertAdapter = AdsAdapter(
            adsList,
            this
        )
        requireView().findViewById<RecyclerView>(ViewIds.rvAds).layoutManager =
            StaggeredGridLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL
            )

        requireView().findViewById<RecyclerView>(ViewIds.rvAds).adapter = advertAdapter
        // Removing the item animator turns off insert and change animations for appended pages.
        requireView().findViewById<RecyclerView>(ViewIds.rvAds).itemAnimator = null
        loadMoreHelper = EndlessScroller(
            requireView().findViewById<RecyclerView>(ViewIds.rvAds),
            adsList
        )
        loadMoreHelper.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {
            }

            override fun onLoadMoreRequested(currentCount: Int) {
                loadAds()
            }
        })
        // The first page is requested through the scroller; loadAds is only reached from
        // onLoadMoreRequested.
        loadMoreHelper.loadMore()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The list is emptied and the adapter notified before the scroller is reset, so
                // the next request starts from the reset offset against an empty grid.
                adsList.clear()
                advertAdapter.notifyDataSetChanged()
                loadMoreHelper.reset()
                loadMoreHelper.loadMore()
                // The spinner is cleared right away; loadAds turns it back on if the network check
                // passes.
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh).isRefreshing = false
            }
        })

    }

    override fun onAdClick(item: AdsResponseFields, position: Int) {
        startActivity(
            Intent(
                activity,
                AdDetailActivity::class.java
            )
                .putExtra("ad_id", item.iAdId)
                .putExtra("ad_name", item.title)
                .putExtra("is_extend", false)
                .putExtra("is_car_ad", item.tiAdType == 1)
        )

    }

    private fun loadAds() {
        val refresh = requireView().findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh)
        // When offline, this returns without calling onLoadFailed or onLoadFinished, so the
        // scroller gets no result for this request.
        if (!AppUtils.checkNetworkConnected(context!!, true)) {
            return
        }
        refresh.isRefreshing = true
        if (adsList.isEmpty()) {
        }
        val apiService = ApiClient().createService(
            AdsApi::class.java
        )
        // The remaining filter parameters keep the API's default values
        apiService.adsList(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            loadMoreHelper.getOffset(),
            "Bearer " + PrefsHelper.get<String>(
                preferences, "AUTHORIZATION", ""
            )!!,
            profileUserId,
            search = "",
            lang = language,
        ).enqueue(object : Callback<AdsListResponse> {
            override fun onResponse(
                call: Call<AdsListResponse>?,
                response: Response<AdsListResponse>?
            ) {
                // Any exception here is caught and reported to the scroller as a failed load,
                // including one from requireView() after the view is gone or from the !! on
                // missing response data.
                try {
                    dismissProgressDialog()
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh).isRefreshing = false
                    if (response?.body()?.responseCode == 200) {
                        requireView().findViewById<AppCompatTextView>(ViewIds.tvNoDataFound).visibility = View.GONE
                        // The limit and total count go to the scroller before the rows are
                        // appended. A missing field makes a !! throw, which the catch below turns
                        // into onLoadFailed.
                        loadMoreHelper.configure(response.body()?.responseData!!.limit!!, response.body()?.responseData!!.totalCount!!)
                        // This is the list size before the append. With 20 rows shown and a page
                        // of 10, the inserted range starts at 20 and covers positions 20 to 29.
                        val insertStart = adsList.size
                        adsList.addAll(response.body()?.responseData!!.adsList!!)
                        requireView().findViewById<RecyclerView>(ViewIds.rvAds).adapter!!.notifyItemRangeInserted(
                            insertStart,
                            response.body()?.responseData!!.adsList!!.size
                        )
                        loadMoreHelper.onLoadFinished()
                    } else {
                        // Non-200 responses are handled only while userVisibleHint is set. With a
                        // server message the load fails quietly and the no-data text is hidden;
                        // without one a 2000 ms error snackbar is shown. When the hint is false,
                        // the scroller is not told of the failure.
                        if (response?.body()?.responseMessage != null && userVisibleHint) {
                            loadMoreHelper.onLoadFailed()
                            requireView().findViewById<AppCompatTextView>(ViewIds.tvNoDataFound).visibility = View.GONE
                        } else if (userVisibleHint) {
                            loadMoreHelper.onLoadFailed()
                            SnackbarHelper.showErrorSnackbar(
                                requireView().findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh),
                                getString(R.string.api_error_msg), 2000
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    loadMoreHelper.onLoadFailed()
                }
            }

            override fun onFailure(call: Call<AdsListResponse>, t: Throwable) {
                // The scroller is told of the failure before the view check, so its state is
                // updated even after the view has been destroyed.
                loadMoreHelper.onLoadFailed()
                t.printStackTrace()
                // The check returns before requireView, which would throw once the view is gone.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh).isRefreshing = false
                SnackbarHelper.showErrorSnackbar(
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.adsPullToRefresh), getString(
                        R.string.api_error_msg
                    ),2000
                )
            }
        })
    }
}
