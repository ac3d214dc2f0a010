/*
 * Shows a paged, pull-to-refresh list of posts and runs the per-post actions that the adapter
 * reports back through the MapListener callbacks. Pages come from FeedApi through an
 * EndlessScroller that shares feedList with FeedAdapter, so every response is appended to that one
 * list before the adapter is notified. The loading flag and the held feedCall keep one page
 * request in flight. Refresh, search and becoming visible all clear the list, cancel that request,
 * reset the scroller and load from offset zero. Like, delete, hide and report requests change the
 * matching row in place, while EventBus delivers search keywords and comment counts.
 */
package com.jallavia.feed

import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.MapListener
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.events.CommentEvent
import com.jallavia.events.SearchEvent
import com.jallavia.home.HomeActivity
import com.jallavia.home.MainFragment
import com.jallavia.other.CommentListFragment
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.google.android.gms.maps.model.LatLng
import com.network.ApiClient
import com.network.api.FeedApi
import com.network.api.LikeApi
import com.network.model.FeedListResponse
import com.network.model.FeedResponseFields
import com.network.model.SuccessResponse
import kotlinx.android.synthetic.main.fragment_feeds.*
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

/**
 * Feed list screen. Each MapListener callback here starts a post action: onMapLongPressed hides,
 * onRouteEnded asks before deleting, onRouteStarted reports, onMapClicked opens the poster's
 * profile, onCameraMoved shares, onMapReady opens comments, and onZoomChanged likes or unlikes.
 */
class FeedFragment : BaseFragment(), MapListener {

    /**
     * Built in onViewCreated with this fragment as its listener, which is how the MapListener
     * callbacks below are reached; any use before the view exists would throw.
     */
    private lateinit var mFeedAdapter: FeedAdapter
    /**
     * Drives paging over the same feedList the adapter shows, and supplies the offset that
     * loadFeeds sends.
     */
    private lateinit var mLoadMore: EndlessScroller
    /**
     * Guards against overlapping page requests. It is set in onLoadMoreRequested and cleared on
     * the offline path, on failure, at the start of every response, and when a reload cancels
     * the request in flight.
     */
    private var loading: Boolean = false
    /**
     * The most recent page request, held so cancelFeedLoad can cancel it when the list is reset.
     */
    private var feedCall: Call<FeedListResponse>? = null
    /**
     * Updated on every setUserVisibleHint call; onSearch ignores search events while it is false.
     */
    private var visibleToUser: Boolean = false
    /**
     * Row whose comments were last opened in onMapReady; onCommnetCountReceived adds the new
     * comment count to this row, and it starts at zero.
     */
    private var selectedPosition: Int = 0
    /**
     * Kept so the delete button's listener can dismiss the same dialog that created it.
     */
    private var dialog: Dialog? = null
    /**
     * Search term sent with each page request; null means no filter, and it is reset to null each
     * time the fragment becomes visible.
     */
    private var keyword: String? = null
    /**
     * Typed as Any? and shared with the adapter and scroller, so each use below casts its items to
     * FeedResponseFields.
     */
    private val feedList: ArrayList<Any?> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feeds, container, false)
    }

    /**
     * The order matters here: the adapter and scroller must exist before the first loadMore call,
     * because that call reaches loadFeeds through the listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerFeedList.layoutManager = LinearLayoutManager(activity!!)
        // With a change duration of zero, notifyItemChanged after a like or comment update redraws
        // the row with no change animation.
        recyclerFeedList.itemAnimator!!.changeDuration = 0
        mFeedAdapter = FeedAdapter(context!!, feedList, (activity as BaseActivity).prefs, this)
        recyclerFeedList.adapter = mFeedAdapter
        mLoadMore = EndlessScroller(recyclerFeedList, feedList)
        mLoadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {

            }

            // The loading guard drops any request that arrives while a page is in flight; the flag
            // is set before loadFeeds so a re-entrant call also returns.
            override fun onLoadMoreRequested(position: Int) {
                if (loading)
                    return
                loading = true
                loadFeeds()
            }
        })
        // Only the fragment on the parent's first page loads at once; the others load when
        // setUserVisibleHint reports them visible.
        if ((parentFragment as MainFragment).getCurrentPage() == 1) {
            mLoadMore.loadMore()
        }
        feedPullToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // The list is cleared and the in-flight request canceled before the scroller resets,
            // so a stale page cannot land in the fresh list. Setting isRefreshing to false ends
            // the swipe spinner, and loadFeeds turns it back on because the offset is zero again.
            override fun onRefresh() {
                feedList.clear()
                mFeedAdapter.notifyDataSetChanged()
                cancelFeedLoad()
                mLoadMore.reset()
                mLoadMore.loadMore()
                feedPullToRefresh.isRefreshing = false
            }
        })
        recyclerFeedList.setHasFixedSize(true)
        // Any scroll of the list closes the search UI in HomeActivity, so this fragment assumes
        // that activity as its host.
        recyclerFeedList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (activity as HomeActivity).dismissSearch()
            }
        })
    }

    /**
     * Get Post List
     */
    private fun loadFeeds() {
        // When offline, loading is cleared and the scroller told that the load failed, so a later
        // scroll can try again.
        if (!AppUtils.checkNetworkConnected(activity!!, true)) {
            loading = false
            mLoadMore.onLoadFailed()
            return
        }
        // The spinner is shown only for the first page; later pages rely on the scroller for their
        // indicator.
        if (mLoadMore.getOffset() == 0) {
            feedPullToRefresh.isRefreshing = true
        }
        val api = ApiClient().createService(FeedApi::class.java)
        // The user id is sent as null when no USER_ID is stored (the default of 0). The call is
        // stored in feedCall through also before it is enqueued, so a reload can cancel it at
        // once.
        api.feedGet(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), mLoadMore.getOffset(),
                "Bearer ", 0, 0, if (preferences.getLong("USER_ID", 0) == 0L)
            null else preferences.getLong("USER_ID", 0), keyword, language).also { feedCall = it }.enqueue(object : Callback<FeedListResponse> {
            override fun onFailure(call: Call<FeedListResponse>, t: Throwable) {
                // A canceled call means a reload has already reset the state, so nothing is
                // touched.
                if (call.isCanceled) return
                try {
                    loading = false
                    mLoadMore.onLoadFailed()
                    feedPullToRefresh.isRefreshing = false
                    t.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // loading and the spinner are reset first, so they are cleared even if parsing below
            // throws. The catch prints and drops any exception, such as a null body or field hit
            // by !!.
            override fun onResponse(call: Call<FeedListResponse>, response: Response<FeedListResponse>) {
                try {
                    loading = false
                    feedPullToRefresh.isRefreshing = false
                    if (response.isSuccessful) {
                        // Only the literal header value "false" logs out; a missing header
                        // compares unequal because Kotlin's equals handles a null receiver.
                        val xAuth = response.headers()["X-Authenticated"]
                        if (xAuth.equals("false")) {
                            AppUtils.logout(activity!!)
                            return
                        }
                        val mResult = response.body()!!
                        when (response.body()!!.responseCode) {
                            200 -> {
                                // The scroller is given the page size and the total count from
                                // this response before the items are appended, and onLoadFinished
                                // follows the adapter notify.
                                mLoadMore.configure(mResult.responseData!!.limit!!, mResult.responseData!!.totalCount!!)
                                feedList.addAll(mResult.responseData!!.feedList!!)
                                mFeedAdapter.notifyDataSetChanged()
                                mLoadMore.onLoadFinished()
                            }
                            else -> mLoadMore.onLoadFailed()
                        }
                        // The empty message follows the whole list, not this page, so it stays
                        // hidden after a later empty page.
                        if (feedList.size > 0)
                            txtNoFeed.visibility = View.GONE
                        else
                            txtNoFeed.visibility = View.VISIBLE
                    } else {
                        mLoadMore.onLoadFailed()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Clearing loading here matters because a canceled call's onFailure returns early and would
     * never clear it, which would block the next onLoadMoreRequested.
     */
    private fun cancelFeedLoad() {
        feedCall?.cancel()
        loading = false
    }

    /**
     * Delete Post
     */
    private fun deleteFeed(position: Int, feedId: Long) {
        if (!AppUtils.checkNetworkConnected(activity!!, true)) {
            return
        }
        // The progress dialog is dismissed in both callbacks; a non-successful HTTP status only
        // dismisses it and shows no message.
        showProgressDialog(activity!!)
        val api = ApiClient().createService(FeedApi::class.java)
        api.deleteFeed(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), "Bearer "
                + (activity as BaseActivity).prefs.getString("AUTHORIZATION", ""),
                feedId, 0, language).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val mResult = response.body()!!
                    when (mResult.responseCode) {
                        200 -> {
                            // The row is removed by the position captured when the action started.
                            // notifyItemRangeChanged then rebinds the rows from there on, which
                            // now hold shifted items; for example, removing row 3 of 10 moves old
                            // row 4 into slot 3.
                            feedList.removeAt(position)
                            mFeedAdapter.notifyItemRemoved(position)
                            mFeedAdapter.notifyItemRangeChanged(position, feedList.size)
                            SnackbarHelper.showPrimarySnackbar(flFeedRoot,
                                    mResult.responseMessage!!, 2000)
                        }
                        else -> {
                            SnackbarHelper.showErrorSnackbar(flFeedRoot,
                                    mResult.responseMessage!!, 2000)
                        }
                    }
                }
            }
        })
    }

    /**
     * Hide Post
     */
    private fun hideFeed(position: Int, feedId: Long) {
        if (!AppUtils.checkNetworkConnected(activity!!, true)) {
            return
        }
        showProgressDialog(activity!!)
        val api = ApiClient().createService(FeedApi::class.java)
        api.hideFeed(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), "Bearer "
                + (activity as BaseActivity).prefs.getString("AUTHORIZATION", ""),
                feedId, language).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val mResult = response.body()!!
                    when (mResult.responseCode) {
                        200 -> {
                            feedList.removeAt(position)
                            mFeedAdapter.notifyItemRemoved(position)
                            mFeedAdapter.notifyItemRangeChanged(position, feedList.size)
                            SnackbarHelper.showPrimarySnackbar(flFeedRoot,
                                    mResult.responseMessage!!, 2000)
                        }
                        else -> {
                            SnackbarHelper.showErrorSnackbar(flFeedRoot,
                                    mResult.responseMessage!!, 2000)
                        }
                    }
                }
            }
        })
    }

    /**
     * Report Post
     */
    private fun reportFeed(feedId: Long) {
        if (!AppUtils.checkNetworkConnected(activity!!, true)) {
            return
        }
        showProgressDialog(activity!!)
        val api = ApiClient().createService(FeedApi::class.java)
        api.addFeedReport(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), "Bearer "
                + (activity as BaseActivity).prefs.getString("AUTHORIZATION", ""),
                feedId, language).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val mResult = response.body()!!
                    when (mResult.responseCode) {
                        200 -> {
                            SnackbarHelper.showPrimarySnackbar(flFeedRoot,
                                    mResult.responseMessage!!, 2000)
                        }
                        else -> {
                            SnackbarHelper.showErrorSnackbar(flFeedRoot,
                                    mResult.responseMessage!!, 2000)
                        }
                    }
                }
            }
        })
    }

    /**
     * Like Post
     */
    private fun likePost(position: Int, feedId: Long) {
        if (!AppUtils.checkNetworkConnected(activity!!, true)) {
            return
        }
        val api = ApiClient().createService(LikeApi::class.java)
        mFeedAdapter.setLikeBlocked(true)
        api.likePost(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), "Bearer "
                + (activity as BaseActivity).prefs.getString("AUTHORIZATION", ""),
                feedId, language).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                mFeedAdapter.setLikeBlocked(false)
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val mResult = response.body()!!
                    when (mResult.responseCode) {
                        200 -> {
                            // The row is updated in place rather than refetched; for example, a
                            // totalLike of 4 becomes 5 with isLike set to 1. It throws if
                            // totalLike is null.
                            val mData: FeedResponseFields = feedList[position] as FeedResponseFields
                            mData.isLike = 1
                            mData.totalLike = mData.totalLike!! + 1
                            mFeedAdapter.notifyItemChanged(position)
                            mFeedAdapter.setLikeBlocked(false)
                        }
                        else -> {
                            mFeedAdapter.setLikeBlocked(false)
                            SnackbarHelper.showErrorSnackbar(flFeedRoot,
                                    mResult.responseMessage!!, 2000)
                        }
                    }
                } else {
                    mFeedAdapter.setLikeBlocked(false)
                }

            }
        })
    }

    /**
     * Unlike Post
     */
    private fun unlikePost(position: Int, feedId: Long) {
        if (!AppUtils.checkNetworkConnected(activity!!, true)) {
            return
        }
        val api = ApiClient().createService(LikeApi::class.java)
        mFeedAdapter.setLikeBlocked(true)
        api.likeIPostIdDelete(RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(), "Bearer "
                + (activity as BaseActivity).prefs.getString("AUTHORIZATION", ""),
                feedId, language).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                mFeedAdapter.setLikeBlocked(false)
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val mResult = response.body()!!
                    when (mResult.responseCode) {
                        200 -> {
                            val mData: FeedResponseFields = feedList[position] as FeedResponseFields
                            mData.isLike = 0
                            mData.totalLike = mData.totalLike!! - 1
                            mFeedAdapter.notifyItemChanged(position)
                            mFeedAdapter.notifyItemRangeChanged(position, feedList.size)
                            mFeedAdapter.setLikeBlocked(false)
                        }
                        else -> {
                            mFeedAdapter.setLikeBlocked(false)
                            SnackbarHelper.showErrorSnackbar(flFeedRoot,
                                    mResult.responseMessage!!, 2000)
                        }
                    }
                } else {
                    mFeedAdapter.setLikeBlocked(false)
                }
            }
        })
    }

    /**
     * The null check on activity keeps the call from running after the fragment has detached.
     */
    override fun onLocationSelected(position: Int, location: String, latLng: LatLng) {
        if (activity != null) {
            (activity as BaseActivity).openMaps(location, latLng.latitude, latLng.longitude)
        }
    }

    /**
     * The registration prompt appears only when IS_LOGGED is false and IS_GUEST is true; if both
     * flags are unset, the action goes ahead. The same guard opens every post action below.
     */
    override fun onMapLongPressed(position: Int, feedId: Long) {
        if (!preferences.getBoolean("IS_LOGGED", false) && preferences.getBoolean("IS_GUEST", false)) {
            RegistrationRequiredDialog(activity!!).show()
            return
        }
        hideFeed(position, feedId)
    }

    override fun onRouteEnded(position: Int, feedId: Long) {
        if (!preferences.getBoolean("IS_LOGGED", false) && preferences.getBoolean("IS_GUEST", false)) {
            RegistrationRequiredDialog(activity!!).show()
            return
        }

        // Deletion waits for the user's confirmation. The request starts before the dialog is
        // dismissed, and dialog is read from the field when the button is clicked.
        dialog = AppUtils.showSingleButtonDialog(activity!!, getString(R.string.delete_post),
                getString(R.string.are_you_sure_to_delete_post),
                getString(R.string.delete),
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        deleteFeed(position, feedId)
                        dialog!!.dismiss()
                    }
                })
    }

    override fun onRouteStarted(position: Int, feedId: Long) {
        if (!preferences.getBoolean("IS_LOGGED", false) && preferences.getBoolean("IS_GUEST", false)) {
            RegistrationRequiredDialog(activity!!).show()
            return
        }
        reportFeed(feedId)
    }

    override fun onMapClicked(position: Int, userId: Long) {
        if (!preferences.getBoolean("IS_LOGGED", false) && preferences.getBoolean("IS_GUEST", false)) {
            RegistrationRequiredDialog(activity!!).show()
            return
        }
        // The poster's id goes to the profile screen as the USER_ID extra.
        val intent = Intent(activity, UserProfileActivityNwq::class.java)
        intent.putExtra("USER_ID", userId)
        startActivity(intent)
    }

    override fun onCameraMoved(position: Int, feedId: Long) {
        if (!preferences.getBoolean("IS_LOGGED", false) && preferences.getBoolean("IS_GUEST", false)) {
            RegistrationRequiredDialog(activity!!).show()
            return
        }
        // The shared text always holds two post links built from iPostId. When vLocation is not
        // empty, it is added on a final line after unescapeJava turns Java escape sequences into
        // real characters.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        if (TextUtils.isEmpty((feedList[position] as FeedResponseFields).vLocation)) {
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_post) + " " + "iPhone:\n" + "com.app.autofeed://feedpost?feed=" + (feedList[position] as FeedResponseFields).iPostId.toString()
                    + "\n" + "Android:\n" + "http://autofeed.example/feedpost?feed=" + (feedList[position] as FeedResponseFields).iPostId.toString())
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_post) + " " + "iPhone:\n" + "com.app.autofeed://feedpost?feed=" + (feedList[position] as FeedResponseFields).iPostId.toString()
                    + "\n" + "Android:\n" + "http://autofeed.example/feedpost?feed=" + (feedList[position] as FeedResponseFields).iPostId.toString()
                    + "\n" + StringEscapeUtils.unescapeJava((feedList[position] as FeedResponseFields).vLocation))
        }

        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, "Share post"))
    }

    override fun onMapReady(position: Int, feedId: Long) {
        if (!preferences.getBoolean("IS_LOGGED", false) && preferences.getBoolean("IS_GUEST", false)) {
            RegistrationRequiredDialog(activity!!).show()
            return
        }
        // The position is stored before the comment dialog opens, so the count event it later
        // posts can be applied to this row.
        selectedPosition = position
        // A platform DialogFragment, shown on the activity's fragment manager with the feed id and
        // the post's media file.
        val commentFragment: DialogFragment = CommentListFragment().newInstance(feedId,
                (feedList[position] as FeedResponseFields).vMediaFile)
        commentFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog)
        commentFragment.show(activity!!.fragmentManager, "comment_fragment")
    }

    override fun onZoomChanged(position: Int, feedId: Long, action: Int) {
        if (!preferences.getBoolean("IS_LOGGED", false) && preferences.getBoolean("IS_GUEST", false)) {
            RegistrationRequiredDialog(activity!!).show()
            return
        }
        // Action 0 means like; any other value unlikes.
        if (action == 0) {
            likePost(position, feedId)
        } else {
            unlikePost(position, feedId)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser = isVisibleToUser
        // A null feedPullToRefresh means the view isn't inflated yet, so an early hint only
        // records visibility. Each time the fragment becomes visible, the search is cleared and
        // the feed reloads from the start with no keyword.
        if (feedPullToRefresh != null && isVisibleToUser) {
            System.out.println("==>> setUserVisibleHint : AdsFragment")
            (activity as HomeActivity).clearSearch()
            keyword = null
            feedList.clear()
            mFeedAdapter.notifyDataSetChanged()
            cancelFeedLoad()
            mLoadMore.reset()
            mLoadMore.loadMore()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchEvent) {

        // Search events reach every registered instance, but only the visible one applies the
        // keyword and reloads from offset zero.
        if (visibleToUser) {
            keyword = event.keyword
            feedList.clear()
            mFeedAdapter.notifyDataSetChanged()
            cancelFeedLoad()
            mLoadMore.reset()
            mLoadMore.loadMore()
        }
    }

    /**
     * The received count is added to the stored total; for example, 2 comments plus an event count
     * of 3 gives 5. It throws if the list has no row at selectedPosition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommnetCountReceived(event: CommentEvent) {
        (feedList[selectedPosition] as FeedResponseFields).totalComment = (feedList[selectedPosition] as FeedResponseFields).totalComment!! + event.count
        mFeedAdapter.notifyItemChanged(selectedPosition)
        mFeedAdapter.notifyItemRangeChanged(selectedPosition, feedList.size)
    }

    /**
     * EventBus rejects registering the same subscriber twice, and onStart runs again after every
     * stop while unregister happens only in onDestroy, hence the check.
     */
    override fun onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    /**
     * Unregistering here pairs with onStart, so events keep arriving while the fragment is stopped
     * but not yet destroyed.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
