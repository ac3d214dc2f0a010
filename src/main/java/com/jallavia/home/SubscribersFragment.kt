/*
 * Shows a paged list of one user's subscribers, reloads it on search and visibility changes, and
 * sends subscription actions for single rows. The subscribers list is one shared instance:
 * SubscribersAdapter draws it, EndlessScroller is built on it, and fetchSubscribers fills it.
 * Every reload uses the same steps: clear the list, notify the adapter, reset the scroller, then
 * call loadMore. The scroller then calls back into fetchSubscribers, which reads the offset from
 * it. initViews has to run before any reload path because the adapter and scroller are lateinit,
 * and any response whose X-Authenticated header is "false" logs the user out.
 */
package com.jallavia.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
 * Lists the subscribers of profileUserId one page at a time through EndlessScroller. Row actions arrive
 * through PositionListener, and each action sends one request and then reloads the list from the
 * first page.
 */
class SubscribersFragment : BaseFragment(), View.OnClickListener, PositionListener {

    /**
     * The argument keys "is_profile" and "USER_ID" must match the ones initViews reads. initViews
     * uses !! on both, so the fragment has to be created here and not through a bare constructor.
     */
    companion object SubscribersFactory {
        fun newInstance(isProfile: Boolean, userId: Long): SubscribersFragment {
            val fragment = SubscribersFragment()
            val bundle = Bundle()
            bundle.putBoolean("is_profile", isProfile)
            bundle.putLong("USER_ID", userId)

            fragment.arguments = bundle
            return fragment
        }
    }

    private var isProfile = false
    private var profileUserId: Long = 0
    private lateinit var mLoadMore: EndlessScroller
    private lateinit var mSubscribersAdapter: SubscribersAdapter
    /**
     * SubscribersAdapter and EndlessScroller both get this same instance, so every clear and
     * addAll here is visible to them. Putting a new list in this field would leave both of them
     * holding the old one.
     */
    private val subscribers = ArrayList<Any?>()
    /**
     * Passed as the search filter to the list request. It is null when no search is active, is set
     * by onSearch, and is cleared each time the page becomes visible.
     */
    private var keyword: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_subscribers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews calls requireView, so it can only run once the inflated view exists, which is
        // why it is called here and not in onCreateView.
        initViews()
    }

    override fun onClick(v: View) {
    }


    /**
     * Each time the page becomes visible, any search keyword is dropped and the list reloads from
     * offset zero. Before initViews has run this does nothing, because the lateinit adapter and
     * scroller throw if they are read before the view exists; initViews loads the first page.
     */
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (visible && ::mLoadMore.isInitialized) {
            keyword = null
            subscribers.clear()
            mSubscribersAdapter.notifyDataSetChanged()
            // Resetting before loadMore makes the next request go out with offset zero.
            // fetchSubscribers treats an offset of zero or less as the first page and replaces the
            // rows instead of appending to them.
            mLoadMore.reset()
            mLoadMore.loadMore()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onItemSelected(position: Int, id: Long) {
    }


    /**
     * Sends the row's user id with action value 2. The answer is handled the same way as in
     * onItemUpdated and onItemMoved, which send 0 and 3.
     */
    override fun onItemRemoved(position: Int, id: Long) {
        AppUtils.checkNetworkConnected(activity as Context, true)
        // The dialog shown here is dismissed at the start of both onResponse and onFailure, so it
        // closes whichever way the call ends.
        showProgressDialog(activity as Context)
        val api = ApiClient().createService<UserApi>(UserApi::class.java)

        // The request carries a nonce, a timestamp and a signature from RequestSigner, plus a
        // bearer token read from prefs under "AUTHORIZATION". If no token is stored, the header is
        // just "Bearer " followed by the empty default.
        api.subscribeUnsubscribeUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(
                (activity as BaseActivity).prefs, "AUTHORIZATION", ""
            ),
            id,
            2,
            language
        )
            .enqueue(object : Callback<SuccessResponse> {
                override fun onResponse(
                    call: Call<SuccessResponse>, response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    val subscriptionResponse = response.body()
                    // The header is checked before isSuccessful, so a logout happens even on an
                    // error status. The return stops the list from reloading after logout.
                    if (response.headers()["X-Authenticated"] == "false") {
                        AppUtils.logout(activity as Context)
                        return
                    }
                    if (response.isSuccessful) {
                        val subscriptionResponse1 = response.body()
                        // Both branches do the same thing, so any response code reloads the list
                        // from the first page. On a successful response the body is taken with !!,
                        // so it must not be null.
                        when (subscriptionResponse1!!.responseCode) {
                            200 -> {
                                subscribers.clear()
                                mSubscribersAdapter.notifyDataSetChanged()
                                mLoadMore.reset()
                                mLoadMore.loadMore()
                            }
                            else -> {
                                subscribers.clear()
                                mSubscribersAdapter.notifyDataSetChanged()
                                mLoadMore.reset()
                                mLoadMore.loadMore()
                            }
                        }
                    }
                }

                // On a transport failure only the dialog is closed; the list is left as it was and
                // is not reloaded.
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    dismissProgressDialog()
                }
            })
    }


    /**
     * Same request and response handling as onItemRemoved, but with action value 0.
     */
    override fun onItemUpdated(position: Int, id: Long) {
        AppUtils.checkNetworkConnected(activity as Context, true)
        showProgressDialog(activity as Context)
        val api = ApiClient().createService<UserApi>(UserApi::class.java)

        api.subscribeUnsubscribeUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer "
                    + PrefsHelper.get<String>(
                (activity as BaseActivity).prefs, "AUTHORIZATION", ""
            ),
            id,
            0,
            language
        )
            .enqueue(object : Callback<SuccessResponse> {
                override fun onResponse(
                    call: Call<SuccessResponse>, response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    val subscriptionResponse = response.body()
                    if (response.headers()["X-Authenticated"] == "false") {
                        AppUtils.logout(activity as Context)
                        return
                    }
                    if (response.isSuccessful) {
                        val subscriptionResponse1 = response.body()
                        when (subscriptionResponse1!!.responseCode) {
                            200 -> {
                                subscribers.clear()
                                mSubscribersAdapter.notifyDataSetChanged()
                                mLoadMore.reset()
                                mLoadMore.loadMore()
                            }
                            else -> {
                                subscribers.clear()
                                mSubscribersAdapter.notifyDataSetChanged()
                                mLoadMore.reset()
                                mLoadMore.loadMore()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    dismissProgressDialog()
                }
            })
    }


    /**
     * Same request and response handling as onItemRemoved, but with action value 3.
     */
    override fun onItemMoved(position: Int, id: Long) {
        AppUtils.checkNetworkConnected(activity as Context, true)
        showProgressDialog(activity as Context)
        val api = ApiClient().createService<UserApi>(UserApi::class.java)

        api.subscribeUnsubscribeUser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer "
                    + PrefsHelper.get<String>(
                (activity as BaseActivity).prefs, "AUTHORIZATION", ""
            ),
            id,
            3,
            language
        )
            .enqueue(object : Callback<SuccessResponse> {
                override fun onResponse(
                    call: Call<SuccessResponse>, response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    val subscriptionResponse = response.body()
                    if (response.headers()["X-Authenticated"] == "false") {
                        AppUtils.logout(activity as Context)
                        return
                    }
                    if (response.isSuccessful) {
                        val subscriptionResponse1 = response.body()
                        when (subscriptionResponse1!!.responseCode) {
                            200 -> {
                                subscribers.clear()
                                mSubscribersAdapter.notifyDataSetChanged()
                                mLoadMore.reset()
                                mLoadMore.loadMore()
                            }
                            else -> {
                                subscribers.clear()
                                mSubscribersAdapter.notifyDataSetChanged()
                                mLoadMore.reset()
                                mLoadMore.loadMore()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    dismissProgressDialog()
                }
            })
    }


    override fun onStart() {
        // EventBus throws if a subscriber registers twice. onStart can run many times during one
        // lifetime, so registration only happens when this instance is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    override fun onDestroy() {
        // Unregistering in onDestroy, not onStop, means search events are still delivered while
        // the fragment is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * MAIN delivery means the shared list and the adapter are only touched on the main thread. A
     * search drops the current rows and reloads from offset zero using the new keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchEvent) {
        keyword = event.keyword
        subscribers.clear()
        mSubscribersAdapter.notifyDataSetChanged()
        mLoadMore.reset()
        mLoadMore.loadMore()
    }

    private fun initViews() {
        // Both values come from the bundle built in newInstance. The !! throws if the fragment has
        // no arguments.
        isProfile = arguments?.getBoolean("is_profile")!!
        profileUserId = arguments?.getLong("USER_ID")!!

        requireView().findViewById<RecyclerView>(ViewIds.recyclerSubscribers).layoutManager =
            LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        // With no item animator, clearing the list and refilling it through notifyDataSetChanged
        // redraws the rows directly, with no add or remove animations.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerSubscribers).itemAnimator = null
        mSubscribersAdapter = SubscribersAdapter(subscribers, isProfile, this)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerSubscribers).adapter =
            mSubscribersAdapter

        // The scroller is given the same RecyclerView and the same subscribers list that the
        // adapter uses.
        mLoadMore = EndlessScroller(
            requireView().findViewById<RecyclerView>(ViewIds.recyclerSubscribers),
            subscribers
        )
        // Only onLoadMoreRequested does any work. Its offset argument is ignored because
        // fetchSubscribers reads mLoadMore.getOffset() itself.
        mLoadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {}
            override fun onLoadMoreRequested(offset: Int) {
                fetchSubscribers()
            }
        })
        // Starts the first page load. setUserVisibleHint does nothing until this method has
        // initialised mLoadMore.
        mLoadMore.loadMore()
    }

    private fun fetchSubscribers() {
        AppUtils.checkNetworkConnected(activity as Context, true)
        showProgressDialog(activity as Context)
        val api = ApiClient().createService<UserApi>(UserApi::class.java)
        // Asks for the list of profileUserId with the literal 0, the scroller's current offset,
        // and the active keyword, signed the same way as the subscription requests.
        api.subscriberSubscriptionList(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            ("Bearer "
                    + PrefsHelper.get<String>(
                (activity as BaseActivity).prefs, "AUTHORIZATION", ""
            )),
            profileUserId,
            0,
            mLoadMore.getOffset(),
            keyword,
            language
        )
            .enqueue(object : Callback<SubscriberSubscriptionListResponse> {
                override fun onResponse(
                    call: Call<SubscriberSubscriptionListResponse>,
                    response: Response<SubscriberSubscriptionListResponse>
                ) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        val subscriberSubscriptionListResponse = response.body()
                        // On this request the authentication header is only checked when the HTTP
                        // status is successful, unlike in the row action handlers.
                        if (response.headers()["X-Authenticated"] == "false") {
                            AppUtils.logout(activity as Context)
                            return
                        }
                        when {
                            subscriberSubscriptionListResponse?.responseCode == 200 -> {
                                // An offset of zero or less means the first page, so old rows are
                                // removed. For example, after reset() the offset is 0 and the list
                                // is replaced; at a later offset, such as 20, the new rows are
                                // appended.
                                if (mLoadMore.getOffset() <= 0) {
                                    subscribers.clear()
                                }
                                // The page size and total count from the response go to the
                                // scroller before the rows are added and before onLoadFinished.
                                // Both fields are read with !!, so a 200 response must include
                                // them.
                                mLoadMore.configure(
                                    subscriberSubscriptionListResponse!!.responseData!!.limit!!,
                                    subscriberSubscriptionListResponse.responseData!!.totalCount!!
                                )
                                if (subscribers != null) {
                                    subscribers.addAll(subscriberSubscriptionListResponse.responseData!!.subscriberSubscriptionList!!)
                                    mSubscribersAdapter.notifyDataSetChanged()
                                    // Safe calls are used because the fragment's view may already
                                    // be gone when the response arrives.
                                    view?.findViewById<AppCompatTextView>(ViewIds.txtnoSubFound)?.visibility = View.GONE
                                    view?.findViewById<RecyclerView>(ViewIds.recyclerSubscribers)?.visibility = View.VISIBLE
                                    mLoadMore.onLoadFinished()

                                    // Shows the subscribers label followed by the server's total
                                    // in parentheses; for example, a total of 45 appends "(45)".
                                    // If the host is not a SubscriptionActivity, the cast throws,
                                    // and the exception is only printed.
                                    try {
                                        (activity as SubscriptionActivity?)!!.findViewById<AppCompatTextView>(
                                            ViewIds.textSubscribers)
                                            .text =
                                            getString(R.string.lbl_subscribers) + "(" + subscriberSubscriptionListResponse.responseData!!.totalCount!! + ")"

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            else -> {
                                // A 204 code is handled as an empty result: the title count is set
                                // to 0, the paging load is marked as failed, the "no subscribers"
                                // text is shown and the list is hidden. If the view is already
                                // gone, requireView throws, and the catch swallows it.
                                if (subscriberSubscriptionListResponse?.responseCode == 204) {
                                    try {
                                        (activity as SubscriptionActivity?)!!.findViewById<AppCompatTextView>(
                                            ViewIds.textSubscribers)
                                            .text = getString(R.string.lbl_subscribers) + "(0)"
                                        mLoadMore.onLoadFailed()

                                        requireView().findViewById<AppCompatTextView>(
                                            ViewIds.txtnoSubFound)
                                            .visibility = View.VISIBLE
                                        requireView().findViewById<RecyclerView>(
                                            ViewIds.recyclerSubscribers)
                                            .visibility = View.GONE
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                    }

                                } else {
                                    // Any other response code only marks the load as failed,
                                    // leaving the current rows and the visibility of the
                                    // empty-state text unchanged.
                                    mLoadMore.onLoadFailed()

                                }
                            }
                        }
                    } else {
                        // An unsuccessful HTTP status also only marks the load as failed; no
                        // logout check is made on this path.
                        mLoadMore.onLoadFailed()
                    }
                }

                // A transport failure closes the dialog and marks the load as failed so the
                // scroller can request a page again, and the current rows stay in place.
                override fun onFailure(call: Call<SubscriberSubscriptionListResponse>, t: Throwable) {
                    dismissProgressDialog()
                    mLoadMore.onLoadFailed()
                    t?.printStackTrace()
                }
            })
    }
}
