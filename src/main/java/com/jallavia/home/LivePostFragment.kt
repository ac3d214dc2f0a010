/*
 * Shows a paged feed of nearby posts in a RecyclerView and keeps it in step with location state,
 * search and filters. Before a page is requested, the code checks that a GPS or network location
 * provider is on. From API 23 it also asks for location permissions through RunTimePermission. The
 * outcome is reported to the server, and a grant starts LocationService and sets the
 * EndlessScroller listener that calls loadUserList. loadUserList sends a signed request with
 * offset, radius, coordinates, keyword and filter ids, then appends the rows to the list shared by
 * the adapter and the scroller. The isLoading flag stops the load-more listeners from starting
 * overlapping requests, and EventBus delivers location and search events between onStart and
 * onDestroy.
 */
package com.jallavia.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import app.callbacks.SelectionListener
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.background.LocationService
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.events.LoctionChangedEvent
import com.jallavia.events.SearchEvent
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.RunTimePermission
import com.network.ApiClient
import com.network.api.HomeListApi
import com.network.api.UserApi
import com.network.model.HomeListResponse
import com.network.model.HomeListResponseData
import com.network.model.SuccessResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LivePostFragment : BaseFragment(), SelectionListener,
    RunTimePermission.PermissionCallback {
    /**
     * Pager over the feed RecyclerView, built in initViews. It is lateinit, so onSearch checks
     * isInitialized before touching it.
     */
    private lateinit var loadMore: EndlessScroller

    /**
     * The one row list handed to both HomeFeedAdapter and EndlessScroller. Every clear or append
     * here must be followed by an adapter notify.
     */
    private val userList = ArrayList<Any?>()
    private lateinit var userListAdapter: HomeFeedAdapter
    /**
     * Search text sent with each page request. onSearch sets it, and onStart and
     * setUserVisibleHint reset it to null.
     */
    private var searchKeyword: String? = null

    /**
     * Comma-joined filter ids built in onActivityResult, or null when nothing is selected, so the
     * request then carries no filter.
     */
    private var filterId: String? = null
    private var filterServiceId: String? = null
    /**
     * Guard checked by every load-more listener. The callbacks and the offline path in
     * loadUserList clear it again.
     */
    private var isLoading = false

    private lateinit var runTimePermission: RunTimePermission
    /**
     * Mirrors setUserVisibleHint. onSearch ignores events while it is false.
     */
    private var userVisible = false

    /**
     * Request code for HomeLiveFilterActivity, matched in onActivityResult.
     */
    private val requestCode: Int = 9001

    /**
     * Raw selections returned by the filter screen. They are sent back to that screen as toString
     * text, e.g. "[3, 7]", when it is reopened.
     */
    private var filterIds = ArrayList<String>()
    private var filterServiceIds = ArrayList<String>()

    /**
     * Cleared on a permission denial or when the disabled-location dialog is cancelled. It then
     * blocks onLocationChanged and, from API 23, the blank-keyword branch of onSearch from arming
     * the pager.
     */
    private var locationUpdatesEnabled: Boolean = true
    private var locationAvailable: Boolean = true // 当前位置是否可用

    /**
     * The tab callback from SelectionListener; nothing happens on selection.
     */
    override fun onTabSelected(position: Int) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutView: View? = inflater.inflate(R.layout.fragment_home_live_post, container, false)
        PrefsHelper.getPrefs(requireActivity())

        return layoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    /**
     * Wires the list, pager, refresh controls and filter button, then runs the first location
     * check. Only that check decides whether a first page is requested from here.
     */
    private fun initViews() {
        view!!.findViewById<RecyclerView>(ViewIds.recyclerUserList).layoutManager =
            LinearLayoutManager(context)
        // List item animations are switched off, so clearing and refilling the list redraws rows
        // without animation.
        view!!.findViewById<RecyclerView>(ViewIds.recyclerUserList).itemAnimator = null
        // The stored USER_ID, or 0 when none is saved, goes to the adapter together with this
        // fragment as its SelectionListener.
        userListAdapter = HomeFeedAdapter(userList, PrefsHelper.get<Long>(preferences, "USER_ID", 0L)!!, this)
        view!!.findViewById<RecyclerView>(ViewIds.recyclerUserList).adapter = userListAdapter

        // Any scroll of the feed closes the search UI. The cast requires the host activity to be
        // HomeActivity.
        view!!.findViewById<RecyclerView>(ViewIds.recyclerUserList).addOnScrollListener( object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (activity as HomeActivity).dismissSearch()

            }
        })


        // The scroller gets the same userList instance as the adapter.
        loadMore = EndlessScroller(view!!.findViewById(ViewIds.recyclerUserList), userList)
        runTimePermission = RunTimePermission(requireContext())



        //是否开启定位
        val manager = requireContext().getSystemService( Context.LOCATION_SERVICE ) as LocationManager
        // Both flags start false. A provider query that throws leaves its flag false, so that
        // provider counts as disabled.
        var gpsEnabled = false
        var networkEnabled = false

        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }

        try {
            networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }
        // With no provider enabled, no page is loaded. The server is told permission is off, the
        // empty view shows, and the dialog offers the system location settings.
        if ( !gpsEnabled && !networkEnabled) {
            // notify user
            locationAvailable = false
            sendLocationPermission(false)
            setEmptyViewVisible(true)

            // Cancelling the dialog clears locationUpdatesEnabled, so later location events do not
            // arm the pager. Opening settings changes nothing here.
            AlertDialog.Builder(context)
                .setMessage(R.string.lbl_gps_is_not_enabled)
                .setPositiveButton(R.string.lbl_open_location_setting,
                    { paramDialogInterface, paramInt ->
                        context!!.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }).setNegativeButton(R.string.cancel,
                    { paramDialogInterface, paramInt ->
                        locationUpdatesEnabled = false
                    }).show()
        } else {
            locationAvailable = true

            // From API 23 on, location needs a runtime grant. The outcome comes back through
            // onPermissionGranted or onPermissionDenied. Below 23 the grant is implied, so the
            // service starts and the first page loads at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                runTimePermission.requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE), this)
            } else {
                sendLocationPermission(true)
                setEmptyViewVisible(false)
                requireActivity().startService(Intent(requireActivity(),
                    LocationService::class.java).setAction(LocationService.getSimpleServiceAction()))
                locationUpdatesEnabled = true
                // The listener turns a load-more request into loadUserList only when no request is
                // running, so repeated bottom-reached signals start one call.
                loadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                    override fun onLoadMoreRequested(page: Int) {
                        if (!isLoading) {
                            isLoading = true
                            loadUserList(true)
                        }
                    }

                    override fun onLoadMore() {}
                })
                loadMore.loadMore()
                loadMore.onBottomReached()
            }
        }



        // Pull-to-refresh empties the rows, resets the pager and asks for more. The spinner is
        // dropped at once, and loadUserList shows it again when its request actually starts.
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    userList.clear()
                    userListAdapter.notifyDataSetChanged()
                    loadMore.reset()
                    loadMore.loadMore()
                    view!!.findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing = false

                }
            })

        // Opens the filter screen with the current selections as list text. The chosen ids come
        // back through onActivityResult under requestCode.
        view!!.findViewById<AppCompatImageView>(ViewIds.imgFilterHome).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivityForResult(
                    Intent(activity!!, HomeLiveFilterActivity::class.java)
                        .putExtra("select_filter_id", filterIds.toString())
                        .putExtra("select_filter_service_id", filterServiceIds.toString()), requestCode
                )
            }
        })

        // The refresh label in the empty view reloads the same way as pull-to-refresh, only
        // without the spinner.
        view!!.findViewById<AppCompatTextView>(ViewIds.tvRefresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                    userList.clear()
                    userListAdapter.notifyDataSetChanged()
                    loadMore.reset()
                    loadMore.loadMore()
            }
        })
    }






    /**
     * Fetches one page at the pager's current offset. Results arrive asynchronously in the
     * Callback below.
     */
    private fun loadUserList(showLoader: Boolean) {
        try {
            // When offline, the loading guard is released and the pager is told the load failed,
            // so a later scroll or refresh can try again.
            if (!AppUtils.checkNetworkConnected(requireContext(), true)) {
                isLoading = false
                loadMore.onLoadFailed()
                return
            }
            // Exceptions from the connectivity check or the view lookup are swallowed, and the
            // method goes on to the activity check.
            view!!.findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing = true
        } catch (e: Exception) {
        }

        if (activity == null) return

        // Each call gets a fresh nonce, timestamp and signature plus the stored bearer token. For
        // the radius, a stored i_proximity of 0 (or none) is sent as 100, while a stored 25 is
        // sent as 25.
        ApiClient().createService(HomeListApi::class.java).homeList(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            ("Bearer " + PrefsHelper.get<String>((activity as BaseActivity).prefs, "AUTHORIZATION", "")),
            loadMore.getOffset(),
            if (PrefsHelper.get<Int>(preferences, "i_proximity", 0)!! == 0) 100 else PrefsHelper.get<Int>(preferences, "i_proximity", 0)!!,
            location.latitude.toString(),
            location.longitude.toString(),
            searchKeyword,
            filter = filterId,
            filterservice = filterServiceId,
            lang = language
        )
            .enqueue(object : Callback<HomeListResponse?> {

                // On transport failure, the guard and spinner are reset and the pager is marked
                // failed. The try covers a view that is already gone.
                override fun onFailure(call: Call<HomeListResponse?>, t: Throwable) {
                    isLoading = false
                    try {
                        view!!.findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing = false
                        loadMore.onLoadFailed()
                    } catch (e: Exception) {

                    }
                }

                override fun onResponse(call: Call<HomeListResponse?>, response: Response<HomeListResponse?>) {
                    // The view can be null once the callback arrives after the view is destroyed,
                    // so the spinner is only touched when it still exists.
                    if (view?.findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh) != null)
                        view!!.findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing = false
                    try {
                        if (response.isSuccessful) {
                            // The loading flag is cleared here, before the logout check, so every
                            // successful HTTP response, the logout one included, frees the guard.
                            // The failure callback clears it as well.
                            isLoading = false
                            // A header value of exactly "false" (case-sensitive) logs the user out
                            // and drops the page. A missing header compares unequal, so the page
                            // is processed.
                            if (response.headers().get("X-Authenticated")
                                    .equals("false", ignoreCase = false)
                            ) {
                                AppUtils.logout(requireActivity())
                                return
                            }
                            setEmptyViewVisible(false)
                            val userListData = response.body()
                            // A null body yields a null code and falls into the failure branch,
                            // like any code other than 200.
                            when (userListData?.responseCode) {
                                200 -> {
                                    val responseData: HomeListResponseData? =
                                        userListData!!.responseData
                                    // Offset 0 means a first page, so old rows are dropped and a
                                    // refresh replaces the list instead of extending it.
                                    if (userListData.responseData!!.offset == 0) userList.clear()
                                    // The server's page size and total count go to the pager
                                    // before the new rows are added and the load is marked
                                    // finished.
                                    loadMore.configure(responseData?.limit!!,
                                        responseData.totalCount!!)
                                    userList.addAll(responseData.homeList!!)

                                    userListAdapter.notifyDataSetChanged()
                                    userListAdapter.notifyItemRangeInserted(0,
                                        responseData.homeList!!.size)

                                    loadMore.onLoadFinished()
                                    // After the append, the empty view shows only when the list,
                                    // and not just this page, has no rows.
                                    if (userList.isEmpty()) setEmptyViewVisible(true) else setEmptyViewVisible(false)
                                }
                                else -> {
                                    loadMore.onLoadFailed()
                                    setEmptyViewVisible(true)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while handling the body, such as a null offset or list, is
                        // only printed. The rows stay as they were.
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Permission reports are sent without waiting on the result; both outcomes are ignored.
     */
    class LocationPermissionCallback : Callback<SuccessResponse?> {
        override fun onResponse(call: Call<SuccessResponse?>, response: Response<SuccessResponse?>) {}

        override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {}
    }

    /**
     * Tells the server whether location is allowed, as 1 or 0. When offline, nothing is sent and
     * the report is not retried.
     */
    private fun sendLocationPermission(allow: Boolean) {
        if (!AppUtils.checkNetworkConnected(requireContext(), true)) {
            return
        }
        ApiClient().createService(UserApi::class.java).updateLocationPermission(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            ("Bearer " + PrefsHelper.get<String>((activity as BaseActivity).prefs, "AUTHORIZATION", "")),
            if (allow) 1 else 0,
            language
        )
            .enqueue(LocationPermissionCallback())
    }

    /**
     * Passes the system result to RunTimePermission, which then calls onPermissionGranted or
     * onPermissionDenied on this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        runTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * On a grant, the permission is reported, LocationService is started and location events are
     * enabled. A first page is scheduled only when a provider is on and no request is running.
     */
    override fun onPermissionGranted() {
        sendLocationPermission(true)
        requireActivity().startService(Intent(requireActivity(),
            LocationService::class.java).setAction(LocationService.getSimpleServiceAction()))
        locationUpdatesEnabled = true
        if (locationAvailable && !isLoading) {
                setEmptyViewVisible(false)
            // After 2000 ms the pager is reset to offset 0, the load-more listener is set and
            // loading starts. The isLoading check above happens before the delay, not when it
            // ends.
            Handler().postDelayed( Runnable {

                loadMore.reset()
                loadMore.setOffset(0)
                loadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                    override fun onLoadMoreRequested(page: Int) {
                        if (!isLoading) {
                            isLoading = true
                            loadUserList(true)
                        }
                    }

                    override fun onLoadMore() {}
                })
                loadMore.loadMore()
                loadMore.onBottomReached()

            },2000)

        }

    }

    /**
     * A denial stops location events from arming the pager, reports 0 to the server and shows the
     * empty view with its refresh label.
     */
    override fun onPermissionDenied() {
        locationUpdatesEnabled = false
        sendLocationPermission(false)
        setEmptyViewVisible(true)
    }

    /**
     * Shows or hides the no-data text, the refresh label and their container together. It needs a
     * live view, because view is dereferenced with !!.
     */
    fun setEmptyViewVisible(visible: Boolean) {
        if (visible) {
            view!!.findViewById<AppCompatTextView>(ViewIds.tvNoDataFound).visibility = View.VISIBLE
            view!!.findViewById<AppCompatTextView>(ViewIds.tvRefresh).visibility = View.VISIBLE
            view!!.findViewById<View>(ViewIds.emptyDataContainer).visibility = View.VISIBLE
        } else {
            view!!.findViewById<AppCompatTextView>(ViewIds.tvNoDataFound).visibility = View.GONE
            view!!.findViewById<AppCompatTextView>(ViewIds.tvRefresh).visibility = View.GONE
            view!!.findViewById<View>(ViewIds.emptyDataContainer).visibility = View.GONE
        }
    }


   //筛选
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
       super.onActivityResult(requestCode, resultCode, data)
       // Only a RESULT_OK from the filter screen opened with this request code is handled; data is
       // then assumed non-null.
       if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
           filterIds = data!!.getSerializableExtra("filterId") as ArrayList<String>
           filterServiceIds  = data.getSerializableExtra("filterServiceId") as ArrayList<String>
           // The list text is stripped to plain ids. For example, ["3","7"] gives "[3, 7]", which
           // becomes "3,7". An empty list gives "[]", which becomes "" and is then turned into
           // null.
           filterId   = filterIds.toString().replace("[", "").replace("]","").replace(" ","")
           if(filterId.equals(""))
               filterId = null

           filterServiceId   = filterServiceIds.toString().replace("[", "").replace("]","").replace(" ","")
           if(filterServiceId.equals(""))
               filterServiceId = null

           userList.clear()
           userListAdapter.notifyDataSetChanged()
           // Rows are cleared and the first page is requested again, even when a request is
           // already running.
           isLoading = true
           loadMore.setOffset(0)
           loadUserList(true)
       }
   }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SelectionListener) {
            val listener = context as SelectionListener
        }
    }

    /**
     * EventBus registration lasts from onStart to here. No unregister happens on stop, so events
     * still arrive while the fragment is stopped.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Each start clears the search field in HomeActivity and the keyword and filter strings. It
     * then repeats the provider check. filterIds and filterServiceIds are kept.
     */
    override fun onStart() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        (activity as HomeActivity).clearSearch()
        if (!searchKeyword.isNullOrEmpty()) searchKeyword = null
        if (!filterId.isNullOrEmpty()) filterId = null
        if (!filterServiceId.isNullOrEmpty()) filterServiceId = null


        //是否开启定位
        val manager = requireContext().getSystemService( Context.LOCATION_SERVICE ) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false

        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }

        try {
            networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }
        // With providers off, only the denial is reported. Unlike initViews, no dialog or empty
        // view is shown.
        if ( !gpsEnabled && !networkEnabled) {
            locationAvailable = false
            sendLocationPermission(false)

        } else {
            locationAvailable = true
            // From API 23 the reload is left to the permission callbacks. Below that, a first page
            // is fetched directly, but only when no request is already running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                runTimePermission.requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE), this)
            } else {
                sendLocationPermission(true)
                if (!isLoading) {
                    isLoading = true
                    userList.clear()
                    userListAdapter.notifyDataSetChanged()
                    setEmptyViewVisible(false)
                    loadMore.setOffset(0)
                    loadMore.reset()
                    loadUserList(true)
                }
            }
        }



        super.onStart()
    }

    /**
     * Called on the main thread for each location event. It only sets the load-more listener when
     * updates are enabled and does not itself start a request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationChanged(event: LoctionChangedEvent) {
        if (locationUpdatesEnabled) {
            loadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                override fun onLoadMoreRequested(page: Int) {
                    if (!isLoading) {
                        isLoading = true
                        loadUserList(true)
                    }
                }

                override fun onLoadMore() {}
            })
        }
    }

    /**
     * Ignored unless this fragment is visible and initViews has built the pager. Otherwise the
     * rows are cleared and the pager is reset to offset 0 before loading again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchEvent) {
        if (userVisible) {
            searchKeyword = event.keyword
            if (::loadMore.isInitialized) {
                userList.clear()
                userListAdapter.notifyDataSetChanged()
                loadMore.reset()
                loadMore.setOffset(0)
                // A blank or null keyword sets the listener only when location is usable: from API
                // 23 that is locationUpdatesEnabled, below it locationAvailable. A non-blank
                // keyword always sets the listener.
                if (searchKeyword == null || searchKeyword!!.isBlank()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (locationUpdatesEnabled) {
                            loadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                                override fun onLoadMoreRequested(page: Int) {
                                    if (!isLoading) {
                                        isLoading = true
                                        loadUserList(true)
                                    }
                                }

                                override fun onLoadMore() {}
                            })
                        }
                    } else {
                        if (locationAvailable) {
                            loadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                                override fun onLoadMoreRequested(page: Int) {
                                    if (!isLoading) {
                                        isLoading = true
                                        loadUserList(true)
                                    }
                                }

                                override fun onLoadMore() {}
                            })
                        }
                    }


                } else {
                    loadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                        override fun onLoadMoreRequested(page: Int) {
                            if (!isLoading) {
                                isLoading = true
                                loadUserList(true)
                            }
                        }

                        override fun onLoadMore() {}
                    })
                }
                // Loading is started whichever branch ran. Any listener already set stays in place
                // when neither branch replaced it.
                loadMore.loadMore()
                loadMore.onBottomReached()
            }
        }
    }

    /**
     * Records visibility for onSearch. The reset below runs only once the view exists, which is
     * why the refresh layout lookup is checked for null.
     */
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        userVisible = visible
        if (view?.findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh) != null) {
            // On becoming visible, search and filter strings and the rows are cleared before the
            // provider check decides how to reload.
            if (visible) {
                println("==>> setUserVisibleHint : LivePostFragment")
                (activity as HomeActivity).clearSearch()
                searchKeyword = null
                filterId = null
                filterServiceId = null
                    userList.clear()
                    userListAdapter.notifyDataSetChanged()




                    //是否开启定位
                    val manager = requireContext().getSystemService( Context.LOCATION_SERVICE ) as LocationManager
                    var gpsEnabled = false
                    var networkEnabled = false

                    try {
                        gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    } catch (ex: Exception) {
                    }

                    try {
                        networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    } catch (ex: Exception) {
                    }
                    if ( !gpsEnabled && !networkEnabled) {
                        locationAvailable = false
                        sendLocationPermission(false)

                    } else {
                        locationAvailable = true
                        // From API 23 the reload waits for the permission callbacks. Below that,
                        // the permission is reported and the pager is reset and asked for more.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            runTimePermission.requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_NETWORK_STATE), this)
                        } else {
                            sendLocationPermission(true)

                            userList.clear()
                            userListAdapter.notifyDataSetChanged()

                            loadMore.reset()
                            loadMore.loadMore()

                        }
                    }



            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
