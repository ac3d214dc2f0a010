/*
 * Loads pages from UserApi.subscriberSubscriptionList into the shared subscriptions list, which
 * SubscriptionsAdapter renders and EndlessScroller watches to request more pages.
 * setupRecyclerView, run from onViewCreated, reads the fragment arguments, wires the adapter and
 * scroller together, and starts the first load. Later reloads come from becoming visible, from a
 * SearchEvent on the EventBus, or after subscribeUnsubscribeUser answers. Every reload follows the
 * same order: clear the list, notify the adapter, reset the scroller, then call loadMore. A
 * response whose X-Authenticated header is false logs the user out and leaves the list untouched.
 */
package com.jallavia.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ids.ViewIds
import app.callbacks.PositionListener
import app.pagination.EndlessScroller

import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.events.SearchEvent
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.UserApi
import com.network.model.SubscriberSubscriptionListResponse
import com.network.model.SuccessResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the subscriptions of listUserId page by page. Picking an item toggles that subscription and
 * then reloads the list from the first page.
 */
class SubscriptionsFragment : BaseFragment(), View.OnClickListener, PositionListener {
    /**
     * Created in setupRecyclerView; setUserVisibleHint checks isInitialized so that a visibility
     * change before then does nothing.
     */
    private lateinit var mSubscriptionsAdapter: SubscriptionsAdapter
    private lateinit var mLoadMore: EndlessScroller
    /**
     * Read from the is_profile argument and passed to SubscriptionsAdapter.
     */
    private var isProfile = false
    /**
     * The user whose subscriptions are listed; read from USER_ID, and 0 until setupRecyclerView
     * runs.
     */
    private var listUserId: Long = 0
    /**
     * Search text sent with each page request. It is null when no search is active, set by
     * onSearch and cleared in setUserVisibleHint.
     */
    private var keyword: String? = null
    /**
     * Shared with the adapter and EndlessScroller, so it is only changed in place; being a val, it
     * is never replaced.
     */
    private val subscriptions = ArrayList<Any?>()

    companion object Factory {
        // These keys must match the ones setupRecyclerView reads. A fragment created without this
        // arguments Bundle fails there on the !! checks.
        fun newInstance(isProfile: Boolean, userId: Long): SubscriptionsFragment {
            val fragment = SubscriptionsFragment()
            val args = Bundle()
            args.putBoolean("is_profile", isProfile)
            args.putLong("USER_ID", userId)

            fragment.arguments = args
            return fragment
        }
    }
    override fun onClick(v: View) {}

    /**
     * Requests the page at the scroller's current offset for listUserId and keyword. The request
     * is signed with a fresh nonce, timestamp and signature and carries the stored AUTHORIZATION
     * token as a Bearer header. The progress dialog shown here is dismissed first in both
     * callbacks.
     */
    private fun onLoadMore() {
        AppUtils.checkNetworkConnected(activity!!, true)
        showProgressDialog(activity!!)
        val api = ApiClient().createService(UserApi::class.java)
        api.subscriberSubscriptionList(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${PrefsHelper.get((activity as BaseActivity).prefs,"AUTHORIZATION","")}",
            listUserId,
            1,
            mLoadMore.getOffset(),
            keyword,
            language
        )
            .enqueue(object : Callback<SubscriberSubscriptionListResponse> {
                // On a network failure the scroller is told the load failed, and the list stays as
                // it was.
                override fun onFailure(call: Call<SubscriberSubscriptionListResponse>, e: Throwable?) {
                    dismissProgressDialog()
                    mLoadMore.onLoadFailed()
                    e?.printStackTrace()
                }

                override fun onResponse(
                        call: Call<SubscriberSubscriptionListResponse>,
                        response: Response<SubscriberSubscriptionListResponse>
                ) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        val jsonResponse = response.body()
                        // The header is checked before the response code, so a false
                        // X-Authenticated logs the user out even when the body reports 200. The
                        // comparison is case sensitive.
                        if (
                            response.headers()["X-Authenticated"].equals(
                                    "false",
                                    ignoreCase = false
                                )
                        ) {
                            AppUtils.logout(activity!!)
                        } else if (jsonResponse?.responseCode == 200) {
                            // An offset of 0 or less marks the first page, so rows from an earlier
                            // load are dropped before the new page is appended.
                            if (mLoadMore.getOffset() <= 0) {
                                subscriptions.clear()
                            }
                            // The scroller gets limit and totalCount from this response. A 200
                            // body must carry both, and the list, because each is read with !!.
                            mLoadMore.configure(
                                jsonResponse!!.responseData!!.limit!!,
                                jsonResponse!!.responseData!!.totalCount!!
                            )
                            if (subscriptions != null) {
                                subscriptions.addAll(
                                        jsonResponse!!.responseData!!
                                                .subscriberSubscriptionList!!
                                )
                                // The whole data set is announced as changed because rows may have
                                // been cleared above as well as appended.
                                mSubscriptionsAdapter.notifyDataSetChanged()
                                view?.findViewById<TextView>(ViewIds.txtnoSubscriFound)?.visibility =
                                        View.GONE
                                view?.findViewById<RecyclerView>(ViewIds.recyclerSubscriptions)?.visibility =
                                        View.VISIBLE
                                mLoadMore.onLoadFinished()
                                // When hosted in SubscriptionActivity, the header shows
                                // lbl_subscriptions followed by the total in brackets, for example
                                // (12) for 12 subscriptions.
                                try {
                                    (activity as? SubscriptionActivity)?.apply {
                                        findViewById<AppCompatTextView>(ViewIds.textSubscription)?.setText(
                                            "${getString(R.string.lbl_subscriptions)}(${
                                                jsonResponse!!.responseData!!.totalCount!!
                                            })"
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else if (
                            jsonResponse?.responseCode == 204
                        ) {
                            // Code 204 means no results: the header count becomes (0) and the
                            // empty-state text replaces the list. requireView throws once the view
                            // is gone, and the catch absorbs that.
                            try {
                                (activity as? SubscriptionActivity)?.apply {
                                    findViewById<AppCompatTextView>(ViewIds.textSubscription)?.setText(
                                        "${getString(R.string.lbl_subscriptions)}(0)"
                                    )
                                }
                                mLoadMore.onLoadFailed()
                                requireView().findViewById<TextView>(ViewIds.txtnoSubscriFound).visibility =
                                        View.VISIBLE
                                requireView().findViewById<RecyclerView>(ViewIds.recyclerSubscriptions).visibility =
                                        View.GONE
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        } else {
                            // Any other response code counts as a failed load, and the list is not
                            // changed.
                            mLoadMore.onLoadFailed()
                        }
                    } else {
                        // A non-2xx HTTP status is handled like any other failed load.
                        mLoadMore.onLoadFailed()
                    }
                }
            })
    }

    private fun setupRecyclerView() {
        // The !! fails only when there is no arguments Bundle; a Bundle missing the key yields
        // false here and 0 for USER_ID.
        isProfile =
                arguments?.getBoolean("is_profile")!!
        listUserId =
                arguments?.getLong("USER_ID")!!
        requireView().findViewById<RecyclerView>(ViewIds.recyclerSubscriptions).layoutManager =
                LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerSubscriptions).itemAnimator = null
        mSubscriptionsAdapter = SubscriptionsAdapter(subscriptions, isProfile, this)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerSubscriptions).adapter =
                mSubscriptionsAdapter

        // The scroller watches the same subscriptions list that the adapter shows.
        mLoadMore = EndlessScroller(
                requireView().findViewById<RecyclerView>(ViewIds.recyclerSubscriptions),
                subscriptions
        )
        // Only onLoadMoreRequested does work. It ignores current_page and forwards to the
        // fragment's onLoadMore, which takes its position from getOffset.
        mLoadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMoreRequested(current_page: Int) {
                this@SubscriptionsFragment.onLoadMore()
            }

            override fun onLoadMore() {}
        })
        // Starts the first page request as soon as the view is wired.
        mLoadMore.loadMore()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    /**
     * Description: handle subscription fragment view
     *
     * @param isVisibleToUser Boolean
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both lateinit fields are checked because this hint can arrive before onViewCreated; in
        // that case the loadMore in setupRecyclerView makes the first load. Becoming visible drops
        // any search keyword and reloads from the first page.
        if (isVisibleToUser && ::mSubscriptionsAdapter.isInitialized && ::mLoadMore.isInitialized) {
            keyword = null
            subscriptions.clear()
            mSubscriptionsAdapter.notifyDataSetChanged()
            mLoadMore.reset()
            mLoadMore.loadMore()
        }
    }


    /**
     * Sends subscribeUnsubscribeUser for the selected item's id and, on any successful HTTP
     * status, reloads the list from the first page. On a network failure it only dismisses the
     * dialog.
     */
    override fun onItemSelected(position: Int, id: Long) {
        AppUtils.checkNetworkConnected(activity!!, true)
        showProgressDialog(activity!!)
        val api = ApiClient().createService(UserApi::class.java)
        api.subscribeUnsubscribeUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
                "Bearer ${PrefsHelper.get((activity as BaseActivity).prefs,"AUTHORIZATION","")}",
            id,
            1,
            language
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, e: Throwable?) {
                dismissProgressDialog()
            }

            override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
            ) {
                dismissProgressDialog()
                val jsonResponse = response.body()
                if (
                    response.headers()["X-Authenticated"].equals(
                            "false",
                            ignoreCase = false
                        )
                ) {
                    // The return skips the reload once logout has started.
                    AppUtils.logout(activity!!)
                    return
                }
                if (
                    response.isSuccessful
                ) {
                    // Both responseCode outcomes clear, notify, reset and reload in the same way.
                    if (response.body()!!.responseCode == 200) {
                        subscriptions.clear()
                        mSubscriptionsAdapter.notifyDataSetChanged()
                        mLoadMore.reset()
                        mLoadMore.loadMore()
                    } else {
                        subscriptions.clear()
                        mSubscriptionsAdapter.notifyDataSetChanged()
                        mLoadMore.reset()
                        mLoadMore.loadMore()
                    }
                }
            }
        })
    }

    /**
     * PositionListener callbacks that take no action in this fragment.
     */
    override fun onItemRemoved(position: Int, id: Long) {
    }

    override fun onItemMoved(position: Int, id: Long) {
    }

    override fun onItemUpdated(position: Int, id: Long) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Description: Search subscription from here
     *
     * @param event SearchEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchEvent) {
        // The new keyword replaces any earlier one. The list is emptied before reset and loadMore,
        // so no rows from the previous search stay on screen while the new one loads.
        keyword = event.keyword
        subscriptions.clear()
        mSubscriptionsAdapter.notifyDataSetChanged()
        mLoadMore.reset()
        mLoadMore.loadMore()
    }

    override fun onStart() {
        // The isRegistered guard stops repeated onStart calls from registering twice, since
        // EventBus throws on a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    override fun onDestroy() {
        // Unregistering happens in onDestroy rather than onStop, so SearchEvents still arrive
        // while the fragment is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
