/*
 * Loads buddies page by page from the home-list endpoint into one list, buddies, which the
 * activity, UserListAdapter and EndlessScroller all share by reference, so every change to it must
 * be followed by an adapter notify call. A load starts when the scroller's listener calls
 * fetchBuddyList, which signs the request, enqueues it through Retrofit and, on a 200 reply,
 * appends the page, reconfigures the scroller and refreshes the empty state. The activity
 * registers on EventBus in onStart and unregisters only in onDestroy, so block, follow and chat
 * events keep editing the list while the screen is stopped.
 */
package com.jallavia.home

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.events.BlockedUserEvent
import com.jallavia.events.ChatEvent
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

/**
 * Paged list of the user's buddies (isBuddy = 1), reloaded from the first page on every start
 * and kept in step with block, follow and chat events.
 */
class AllBuddyListActivity : BaseActivity() {

    /**
     * Built in initViews from the shared buddies list and the stored user id, and it must exist
     * before onStart touches it.
     */
    private lateinit var mUserListAdapter: UserListAdapter
    /**
     * Holds HomeResponseFields rows typed as Any?, and the event handlers cast each element back,
     * so any other type added here would make those casts throw.
     */
    private var buddies = arrayListOf<Any?>()

    /**
     * Passed as the request's filter parameter, and onStart resets it to null before each reload.
     */
    private var filter:String?=null
    /**
     * Holds the paging offset and is built in initViews around the recycler and the same buddies
     * list.
     */
    private lateinit var mLoadMore:EndlessScroller

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_buddy_list)
        setToolbarTitle(getString(R.string.favourite_s),true,true)
        // initialising views
        initViews()
    }

    override fun onDestroy() {
        // The check limits unregistering to the case where onStart actually registered this
        // subscriber.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }



    override fun onStart() {
        // Guarded because onStart runs again after each stop while the earlier registration is
        // kept until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // everytime when come first time or onStart then clear all record and refresh page and get records from 1st index
        filter = null
        // The list is cleared and the adapter notified before the scroller is reset, so both agree
        // on an empty list when onBottomReached asks for the first page again.
        buddies.clear()
        mUserListAdapter.notifyDataSetChanged()
        mLoadMore.reset()
        mLoadMore.onBottomReached()
        super.onStart()
    }

    private fun fetchBuddyList(){

        // An offset of 0 or less marks a first-page load, and only that case shows the
        // pull-to-refresh spinner.
        if (mLoadMore.getOffset() <= 0){
            findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing = true
        }
        AppUtils.checkNetworkConnected(this,true)
        //params
        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val accessToken = "Bearer ${prefs.getString("AUTHORIZATION","")}"
        val page = mLoadMore.getOffset()

        val service = ApiClient().createService(HomeListApi::class.java)
        val callback = service.homeList(nonce = nonce,
            timestamp = timestamp,
            token = signature,
            authorization = accessToken,
            offset = page,
            isBuddy = 1,
            filter = filter,
            lang = getLanguage())

        callback.enqueue(object : Callback<HomeListResponse?> {
            override fun onResponse(call: Call<HomeListResponse?>, response: Response<HomeListResponse?>) {

                // The reply arrives on the main thread after an unknown delay, so the view is
                // looked up and null-checked again.
                if (findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh) != null)
                    findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing = false

                if (response.isSuccessful) {
                    try {

                        // A header X-Authenticated equal to "false", compared case-sensitively,
                        // logs the user out and returns before any list or scroller update.
                        if (response.headers()["X-Authenticated"].equals("false",false)) {
                            AppUtils.logout(this@AllBuddyListActivity)
                            return
                        }

                        if (response.body()?.responseCode == 200) {

                            val responseData = response.body()?.responseData
                            // A reply for offset 0 replaces the rows instead of appending, so a
                            // first page that lands after a refresh does not duplicate them.
                            if (response.body()!!.responseData!!.offset == 0) {
                                buddies.clear()
                            }
                            // The server's page size and total count are handed to the scroller as
                            // increase and limit, and a missing field makes the !! throw, which
                            // the catch below absorbs and so skips the append.
                            mLoadMore.configure(
                                increase = responseData!!.limit!!,
                                limit = responseData.totalCount!!
                            )

                            val homeList = responseData.homeList
                            // Rows are appended only after the scroller is configured, then the
                            // whole list is redrawn and onLoadFinished closes this load in the
                            // scroller.
                            buddies.addAll(homeList!!)
                            updateEmptyState()
                            mUserListAdapter.notifyDataSetChanged()
                            mLoadMore.onLoadFinished()

                        } else if (response.body()?.responseCode == 204) {
                            // A 204 reply marks the load failed, puts the server's message into
                            // the empty-state text and hides the list without clearing buddies.
                            mLoadMore.onLoadFailed()
                            findViewById<AppCompatTextView>(ViewIds.txtNoBuddies).text =
                                response.body()!!.responseMessage

                            if (findViewById<AppCompatTextView>(ViewIds.txtNoBuddies) != null) {
                                findViewById<AppCompatTextView>(ViewIds.txtNoBuddies).visibility =
                                    View.VISIBLE
                            }
                            if (findViewById<RecyclerView>(ViewIds.recyclerUserList) != null) {
                                findViewById<RecyclerView>(ViewIds.recyclerUserList).visibility =
                                    View.GONE
                            }

                        } else {
                            // Any other response code counts as a failed load, and
                            // updateEmptyState chooses the view from whatever rows are already
                            // held.
                            mLoadMore.onLoadFailed()
                            updateEmptyState()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // An unsuccessful HTTP status only marks the load failed, and the rows already
                    // shown stay.
                    mLoadMore.onLoadFailed()
                }
            }

            override fun onFailure(call: Call<HomeListResponse?>, t: Throwable) {
                // Network or conversion failures arrive here, so the spinner is stopped and the
                // scroller is told the load failed.
                findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing = false
                mLoadMore.onLoadFailed()
            }
        })

    }

    // initialising views
    private fun initViews() {

        findViewById<AppCompatTextView>(ViewIds.tvRightNav).visibility = View.GONE

        findViewById<AppCompatTextView>(ViewIds.txtNoBuddies).text=getString(R.string.no_result_found)

        findViewById<RecyclerView>(ViewIds.recyclerUserList).layoutManager =
            LinearLayoutManager(this)
        // USER_ID is read with 0 as the default and passed to the adapter together with the list.
        val id = prefs.getLong("USER_ID",0L)
        mUserListAdapter = UserListAdapter(buddies, id)
        findViewById<RecyclerView>(ViewIds.recyclerUserList).adapter = mUserListAdapter

        // The scroller gets the same buddies instance as the adapter, so both see each add, remove
        // and clear.
        mLoadMore=EndlessScroller(findViewById(ViewIds.recyclerUserList),buddies)
        mLoadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            // The offset argument is not used, because fetchBuddyList reads the offset from the
            // scroller itself.
            override fun onLoadMoreRequested(offset: Int) {
              fetchBuddyList()
            }
            override fun onLoadMore() {
            }
        })
        // Asks for the first page as soon as the views are set up, and onStart repeats this after
        // a reset.
        mLoadMore.onBottomReached()

        // pull to refresh
        findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).setOnRefreshListener {
            // A refresh clears the rows and restarts paging from offset 0, and the spinner hidden
            // here is shown again by fetchBuddyList for that first page.
            buddies.clear()
            mUserListAdapter.notifyDataSetChanged()
            mLoadMore.reset()
            mLoadMore.onBottomReached()
            findViewById<SwipeRefreshLayout>(ViewIds.userPullToRefresh).isRefreshing = false

        }

        // ScrollListener only forwards to the base onScrolled, so paging comes from the scroller,
        // not from this listener.
        findViewById<RecyclerView>(ViewIds.recyclerUserList).addOnScrollListener(ScrollListener())

    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlockedEvent(event: BlockedUserEvent) {
        // Removes the first row whose non-null iUserId matches the blocked user, so blocking the
        // user at index 2 of 5 removes that row and rebinds positions 2 onward.
        for ((index, o) in buddies.withIndex()) {
            if ((o as HomeResponseFields).iUserId != null && o.iUserId == event.userId) {
                buddies.remove(o)
                updateEmptyState()
                mUserListAdapter.notifyItemRemoved(index)
                mUserListAdapter.notifyItemRangeChanged(index, buddies.size)
                // the list was modified, so iteration cannot continue
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatListUpdate(event: ChatEvent) {
        // Chat changes can alter what each row shows, so all rows are rebound while the list
        // itself stays unchanged.
        mUserListAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBuddyEventChange(event: UserBuddyEvent) {
        // A follow value of 1 puts the item at the top of the list, but only when it carries a
        // vehicle color code.
        if(event.item.isFollow != null && event.item.isFollow==1){
            if(event.item.vVehicleColorCode!=null) {
                buddies.add(0,event.item)
                updateEmptyState()
                mUserListAdapter.notifyDataSetChanged()
            }
        }else{
            // Any other follow value searches for the matching user id, and only an explicit 0
            // removes that row, so a null follow value leaves the list unchanged.
            for ((index, o) in buddies.withIndex()) {
                if ((o as HomeResponseFields).iUserId == event.item.iUserId) {
                    if (event.item.isFollow != null && event.item.isFollow == 0) {
                        buddies.removeAt(index)
                        updateEmptyState()
                        mUserListAdapter.notifyItemRemoved(index)
                        mUserListAdapter.notifyItemRangeChanged(index, buddies.size)
                        // the list was modified, so iteration cannot continue
                        break
                    }
                }
            }
        }
    }

    /**
     * Shows the empty-state text when buddies is empty and the recycler otherwise, null-checking
     * each view before changing its visibility.
     */
    fun updateEmptyState() {
        if (buddies.size>0){
            if (findViewById<AppCompatTextView>(ViewIds.txtNoBuddies) != null) {
                findViewById<AppCompatTextView>(ViewIds.txtNoBuddies).visibility = View.GONE
            }
            if (findViewById<RecyclerView>(ViewIds.recyclerUserList) != null) {
                findViewById<RecyclerView>(ViewIds.recyclerUserList).visibility = View.VISIBLE
            }
        }else{
            if (findViewById<AppCompatTextView>(ViewIds.txtNoBuddies) != null) {
                findViewById<AppCompatTextView>(ViewIds.txtNoBuddies).visibility = View.VISIBLE
            }
            if (findViewById<RecyclerView>(ViewIds.recyclerUserList) != null) {
                findViewById<RecyclerView>(ViewIds.recyclerUserList).visibility = View.GONE
            }
        }
    }


}
