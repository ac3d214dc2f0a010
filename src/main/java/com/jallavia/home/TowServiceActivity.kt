/*
 * Lists businesses of one service kind in a two-column staggered grid, loaded page by page from
 * the business listing API. The launching Intent picks the kind, which sets both the toolbar title
 * and the serviceType filter sent with each request. One items list is shared by the adapter and
 * the EndlessScroller helper. Page requests from the helper, the first load and pull-to-refresh
 * all end in loadBusinesses, whose callback appends rows, reconfigures the helper with the
 * server's limit and total, and toggles the empty state. Tapping a business opens its detail
 * screen.
 */
package com.jallavia.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.business.BusinessDetaillActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.longOrDefault
import com.network.ApiClient
import com.network.api.BusinessListingApi
import com.network.model.BusinessListFields
import com.network.model.BusinessListResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TowServiceActivity : BaseActivity(), SubscriptionAdapter.OnBusinessClickListener {
    private lateinit var adapter: SubscriptionAdapter
    private lateinit var loadMoreHelper: EndlessScroller
    /**
     * Single backing list handed to both the adapter and loadMoreHelper. It is changed in place
     * (cleared on refresh, appended on each response) and never reassigned, so both keep seeing
     * the same data.
     */
    private var items: ArrayList<Any?> = arrayListOf()
    private var towType = ""
    private var serviceType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tow_service)
        setupViews()
    }

    private fun setupViews() {
        // With no extra the screen falls back to tow service. A value matching none of the three
        // cases leaves serviceType empty and sets no title, and requests still go out with that
        // empty filter.
        towType = intent.getStringExtra("") ?: "tow service"
        when (towType) {
            "tow service" -> {
                serviceType = "towservice"
                setToolbarTitle(getString(R.string.tow_service), true, true)
            }
            "help" -> {
                serviceType = "help"
                setToolbarTitle(getString(R.string.lbl_help), true, true)
            }
            "taxi" -> {
                serviceType = "taxi"
                setToolbarTitle(getString(R.string.lbl_taxi), true, true)
            }
        }
        adapter = SubscriptionAdapter(items, this)
        val layoutManger = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to close
        // gaps as the user scrolls.
        layoutManger.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
        findViewById<RecyclerView>(ViewIds.rvTowService).setLayoutManager(layoutManger)
        findViewById<RecyclerView>(ViewIds.rvTowService).setAdapter(adapter)

        findViewById<AppCompatTextView>(ViewIds.tvNoDataFound).text = getString(R.string.no_data_found)

        findViewById<RecyclerView>(ViewIds.rvTowService).addOnScrollListener(ScrollLoadListener())
        // ✅ Init EndlessScroller
        loadMoreHelper = EndlessScroller(findViewById(ViewIds.rvTowService), items)
        loadMoreHelper.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {
            }

            // The page number is not used; loadBusinesses takes its position from
            // loadMoreHelper.getOffset().
            override fun onLoadMoreRequested(page: Int) {
                loadBusinesses()
            }
        })

        findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Clears the list and resets the helper before asking for the first page again, so
                // the next request starts from the reset offset instead of appending to old rows.
                // The spinner is hidden straight away, before the enqueued request answers.
                items.clear()
                adapter.notifyDataSetChanged()
                loadMoreHelper.reset()
                loadMoreHelper.loadMore()
                findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing = false
            }
        })
        // Initial load, made after the listener is registered so any page request it triggers
        // reaches loadBusinesses.
        loadMoreHelper.loadMore()
    }

    override fun onBusinessClick(item: BusinessListFields, position: Int) {
        startActivity(Intent(this, BusinessDetaillActivity::class.java).apply {
            putExtra(
                "iBusinessDetailId", item.iBusinessDetailId.longOrDefault()
            )
        })

    }

    private fun loadBusinesses() {
        AppUtils.checkNetworkConnected(this, true)

        // Each call asks for 100 rows starting at getOffset(), filtered by serviceType, with
        // the saved location and the bearer token from preferences.
        ApiClient().createService(BusinessListingApi::class.java).businessDetailGet(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            loadMoreHelper.getOffset(),
            getSavedLatLng().longitude.toString(),
            getSavedLatLng().latitude.toString(),
            "Bearer ${getPreferences().getString("AUTHORIZATION", "")}",
            getLanguage(),
            100,
            serviceType
        ).enqueue(
            object : Callback<BusinessListResponse> {
                // A network failure only logs; the empty state is not updated, so the screen keeps
                // whatever it showed before.
                override fun onFailure(call: Call<BusinessListResponse>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<BusinessListResponse>,
                    response: Response<BusinessListResponse>,
                ) {
                    if (response.isSuccessful) {
                        val personList =
                            response.body()?.responseData?.businessList

                        // A missing limit or totalCount throws at the !!, and a null businessList
                        // fails the cast. Both land in the catch, which adds no rows and only
                        // refreshes the empty state. configure runs before the rows are appended
                        // and onLoadFinished after, so the helper already has the new totals when
                        // it is told the page is done.
                        try {
                            loadMoreHelper.configure(
                                response.body()?.responseData?.limit!!,
                                response.body()?.responseData?.totalCount!!
                            )
                            items.addAll(personList as ArrayList)
                            adapter.notifyDataSetChanged()
                            loadMoreHelper.onLoadFinished()
                            showEmptyState(items.isEmpty())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showEmptyState(items.isEmpty())
                        }
                    } else {
                        // A non-2xx reply adds no rows; the empty state shows only while the list
                        // is still empty.
                        showEmptyState(items.isEmpty())
                    }

                }
            }
        )
    }

    /**
     * tvRefresh stays hidden in both cases; only the no-data text and its container follow
     * isEmpty.
     */
    fun showEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            findViewById<View>(ViewIds.tvNoDataFound).visibility = View.VISIBLE
            findViewById<View>(ViewIds.tvRefresh).visibility = View.GONE
            findViewById<View>(ViewIds.emptyDataContainer).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.tvNoDataFound).visibility = View.GONE
            findViewById<View>(ViewIds.tvRefresh).visibility = View.GONE
            findViewById<View>(ViewIds.emptyDataContainer).visibility = View.GONE
        }
    }

    class ScrollLoadListener : RecyclerView.OnScrollListener()

}
