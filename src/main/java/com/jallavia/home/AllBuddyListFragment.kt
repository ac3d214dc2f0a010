/*
 * Shows a paged, searchable list of buddies loaded from the home list API, with pull-to-refresh
 * and live updates from EventBus events. setupViews builds the RecyclerView, the adapter and an
 * EndlessScroller, passing the same buddies list to both; the scroller's onLoadMoreRequested calls
 * fetchBuddies, which adds each page to that list. onStart, becoming visible, pull-to-refresh and
 * a search each clear buddies, reset the scroller and start again from the first page. Block and
 * follow events remove or insert rows in place. setupViews runs from onViewCreated, so the
 * lateinit adapter and scroller exist before onStart uses them.
 */
package com.jallavia.home

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ids.ViewIds
import app.pagination.EndlessScroller

import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.events.BlockedUserEvent
import com.jallavia.events.ChatEvent
import com.jallavia.events.SearchEvent
import com.jallavia.events.UserBuddyEvent
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.HomeListApi
import com.network.model.HomeListResponse
import com.network.model.HomeResponseFields

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("NAME_SHADOWING")
class AllBuddyListFragment : BaseFragment() {
    /**
     * Read from the IS_GROUP_FEED argument; when true, setupViews skips its first load trigger,
     * though onStart still triggers one.
     */
    private var isGroupFeed = false

    /**
     * Last value given to setUserVisibleHint; onSearch acts only while it is true.
     */
    private var isUserVisible = false
    /**
     * Search term sent with every page request; onStart and setUserVisibleHint set it back to
     * null.
     */
    private var keyword: String? = null
    /**
     * Backing list handed to both the adapter and the scroller; the event handlers cast its
     * elements to HomeResponseFields.
     */
    private var buddies = ArrayList<Any?>()
    private lateinit var userListAdapter: UserListAdapter
    private lateinit var loadMoreHelper: EndlessScroller

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_buddy_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key leaves isGroupFeed at false.
        arguments?.let {
            if (it.containsKey("IS_GROUP_FEED")) {
                this.isGroupFeed = it.getBoolean("IS_GROUP_FEED")
            }
        }

        setupViews()
    }

    /**
     * Requests one page at the scroller's current offset. A 200 reply adds rows and clears the
     * list first when the server reports offset 0. A 204 reply shows the server message in place
     * of the list. Any other code, a failed call or a non-2xx status ends the load as failed.
     */
    private fun fetchBuddies() {
        // Only the first page (offset 0 or less) shows the pull-to-refresh spinner; later pages
        // load without it.
        if (loadMoreHelper.getOffset() <= 0) {
            requireView().findViewById<SwipeRefreshLayout?>(ViewIds.userPullToRefresh)!!.isRefreshing =
                true
        }
        AppUtils.checkNetworkConnected(activity as Context, true)
        val userDataService = ApiClient().createService(HomeListApi::class.java)
        val nonce = RequestSigner.getNonce()
        val ts = RequestSigner.getTimestamp()
        val signature = RequestSigner.getSignature()
        // Arguments are positional: besides the signing values and the bearer token, only offset,
        // keyword, the constant 1 and language carry values, and the other filters are null.
        userDataService.homeList(
            nonce,
            ts,
            signature,
            "Bearer " + (activity as BaseActivity).prefs!!.getString(
                "AUTHORIZATION",
                ""
            ), loadMoreHelper.getOffset(), null, null, null, keyword, null, 1, null, null, language
        )
            .enqueue(object : Callback<HomeListResponse?> {
                // view can be null here if the reply arrives after the view is gone, hence the
                // safe calls.
                override fun onFailure(call: Call<HomeListResponse?>, error: Throwable) {
                    view?.findViewById<SwipeRefreshLayout?>(ViewIds.userPullToRefresh)?.isRefreshing =
                        false
                    loadMoreHelper.onLoadFailed()
                }

                override fun onResponse(
                    call: Call<HomeListResponse?>,
                    response: Response<HomeListResponse?>
                ) {
                    // Checks view before requireView, which would throw if the view were already
                    // destroyed.
                    if (view?.findViewById<SwipeRefreshLayout?>(ViewIds.userPullToRefresh) != null) {
                        requireView().findViewById<SwipeRefreshLayout?>(ViewIds.userPullToRefresh)!!.isRefreshing =
                            false
                    }
                    // An unsuccessful HTTP response stops the spinner and fails the load.
                    if (response.isSuccessful) {
                        try {
                            // The server flags an unauthenticated request with this header
                            if ("false".equals(
                                    response.headers().get("X-Authenticated"),
                                    ignoreCase = false
                                )
                            ) {
                                // Matches only the exact lowercase "false"; a missing header or
                                // any other value falls through to normal handling.
                                AppUtils.logout(activity as Context)
                            } else {
                                val myResponse = response.body()
                                // A null body gives a null code and lands in the else branch.
                                when (myResponse?.responseCode) {
                                    200 -> {
                                        // Server offset 0 marks a first page, e.g. after a refresh
                                        // or search, so old rows are dropped instead of kept.
                                        if (myResponse!!.responseData!!.offset == 0) {
                                            buddies.clear()
                                        }

                                        // Page size and total count reach the scroller before
                                        // onLoadFinished is called.
                                        loadMoreHelper.configure(
                                            myResponse.responseData!!.limit!!,
                                            myResponse.responseData!!.totalCount!!
                                        )

                                        buddies.addAll(myResponse.responseData!!.homeList!!)
                                        updateEmptyState()
                                        userListAdapter.notifyDataSetChanged()
                                        loadMoreHelper.onLoadFinished()
                                    }

                                    204 -> {
                                        loadMoreHelper.onLoadFailed()
                                        requireView().findViewById<TextView?>(ViewIds.txtNoBuddies)!!.text =
                                            myResponse!!.responseMessage
                                        requireView().findViewById<TextView?>(ViewIds.txtNoBuddies)
                                            ?.visibility = View.VISIBLE
                                        requireView().findViewById<RecyclerView?>(ViewIds.recyclerUserList)
                                            ?.visibility = View.GONE
                                    }

                                    else -> {
                                        loadMoreHelper.onLoadFailed()
                                        updateEmptyState()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        loadMoreHelper.onLoadFailed()
                    }
                }
            })
    }

    @SuppressLint("MissingPermission")
    private fun setupViews() {
        // Default empty-state text; a 204 reply replaces it with the server message.
        requireView().findViewById<TextView?>(ViewIds.txtNoBuddies)!!.text = getString(R.string.no_result_found)

        requireView().findViewById<RecyclerView?>(ViewIds.recyclerUserList)!!
            .setLayoutManager(LinearLayoutManager(activity))
        // The adapter gets the stored USER_ID, or 0 when none is saved.
        userListAdapter = UserListAdapter(buddies, this.preferences.getLong("USER_ID", 0))
        requireView().findViewById<RecyclerView?>(ViewIds.recyclerUserList)!!.setAdapter(userListAdapter)
        loadMoreHelper = EndlessScroller(
            requireView().findViewById<RecyclerView?>(ViewIds.recyclerUserList)!!, buddies!!
        )
        loadMoreHelper.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {
            }

            // The offset parameter is unused; fetchBuddies reads the offset from loadMoreHelper
            // itself.
            override fun onLoadMoreRequested(offset: Int) {
                fetchBuddies()
            }
        })
        if (!this.isGroupFeed) {
            loadMoreHelper.onBottomReached()
        }

        requireView().findViewById<SwipeRefreshLayout?>(ViewIds.userPullToRefresh)!!
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The spinner is switched off right after the reload is triggered;
                    // fetchBuddies switches it on when it runs at offset 0 or less.
                    buddies.clear()
                    userListAdapter.notifyDataSetChanged()
                    loadMoreHelper.reset()
                    loadMoreHelper.onBottomReached()
                    requireView().findViewById<SwipeRefreshLayout?>(ViewIds.userPullToRefresh)!!.isRefreshing =
                        false
                }
            })

        requireView().findViewById<RecyclerView?>(ViewIds.recyclerUserList)!!
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Any scroll closes the search UI; the cast throws if the host is not a
                    // HomeActivity.
                    val activity = activity as HomeActivity
                    activity.dismissSearch()
                }
            })
    }

    /**
     * Does nothing while the page is not visible to the user; otherwise shows the list when it has
     * rows and the empty text when it has none.
     */
    fun updateEmptyState() {
        if (!this.userVisibleHint) {
            return
        }

        if (buddies.isNotEmpty()) {
            view?.findViewById<TextView?>(ViewIds.txtNoBuddies)?.visibility = View.GONE
            view?.findViewById<RecyclerView?>(ViewIds.recyclerUserList)?.visibility =
                View.VISIBLE
        } else {
            view?.findViewById<TextView?>(ViewIds.txtNoBuddies)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView?>(ViewIds.recyclerUserList)?.visibility =
                View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlockedEvent(event: BlockedUserEvent) {
        // Iterates a copy so removals do not disturb the loop, while i tracks the index in the
        // live list. For [A, B, C] with B blocked: B is removed at 1, i goes back to 0 and then to
        // 1, so C is at index 1 next.
        var i = 0
        for (item in buddies.toList()) {
            val itemNow = item as HomeResponseFields
            if (itemNow.iUserId != null && itemNow.iUserId == event.userId) {
                // remove(item) drops the first equal element, which is the one at index i.
                buddies.remove(item)
                userListAdapter.notifyItemRemoved(i)
                userListAdapter.notifyItemRangeChanged(i, buddies.size)
                i--
            }
            i++
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBuddyEventChange(event: UserBuddyEvent) {
        // A follow (isFollow 1) with a non-null colour code is inserted at the top; a follow
        // without one is ignored. Otherwise rows with the same user id are removed, but only when
        // isFollow is 0, so a null isFollow removes nothing.
        if (event.item.isFollow != null && event.item.isFollow == 1) {
            if (event.item.vVehicleColorCode != null) {
                buddies.add(0, event.item)
                updateEmptyState()
                userListAdapter.notifyDataSetChanged()
            }
        } else {
            var i = 0
            for (item in buddies.toList()) {
                val itemNow = item as HomeResponseFields
                if (itemNow.iUserId == event.item.iUserId) {
                    if (event.item.isFollow != null && event.item.isFollow == 0) {
                        // i is decremented after the removal so it still points at the next row of
                        // the live list.
                        buddies.removeAt(i)
                        updateEmptyState()
                        userListAdapter.notifyItemRemoved(i)
                        userListAdapter.notifyItemRangeChanged(i, buddies.size)
                        i--
                    }
                }
                i++
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatListUpdate(event: ChatEvent) {
        // Redraws every row without changing the list.
        userListAdapter.notifyDataSetChanged()
    }

    /**
     * Registration happens in onStart, but unregistering only here, so events still arrive between
     * onStop and onDestroy.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchEvent) {
        // A search is applied only when both this page and the parent MessageTabsFragment are visible, so
        // hidden pages keep their list.
        if (isUserVisible) {
            // The cast throws unless the parent fragment is a MessageTabsFragment.
            val fragment = parentFragment as MessageTabsFragment

            if (fragment.isUserVisible()) {
                // The new term takes effect through a full reload from offset zero.
                keyword = event.keyword
                buddies.clear()
                userListAdapter.notifyDataSetChanged()
                loadMoreHelper.reset()
                loadMoreHelper.onBottomReached()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        // The guard stops a second registration when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        (activity as HomeActivity).clearSearch()
        keyword = null
        buddies.clear()
        userListAdapter.notifyDataSetChanged()
        loadMoreHelper.reset()
        loadMoreHelper.onBottomReached()
        super.onStart()
    }

    /**
     * Can be called before the view exists; the null check skips the reload then, and errors such
     * as a failed cast are only printed.
     */
    public override fun setUserVisibleHint(isUserVisible: Boolean) {
        super.setUserVisibleHint(isUserVisible)

        this.isUserVisible = isUserVisible
        // Reload the list from the start whenever the page becomes visible
        if (view?.findViewById<SwipeRefreshLayout?>(ViewIds.userPullToRefresh) != null && isUserVisible) {
            // Writes to standard output.
            println("==>> setUserVisibleHint : AllBuddyListFragment")

            try {
                val activity = activity as HomeActivity
                activity.clearSearch()
                keyword = null
                buddies.clear()
                userListAdapter.notifyDataSetChanged()
                loadMoreHelper.reset()
                loadMoreHelper.onBottomReached()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
