/*
 * Lists the users who liked a post. onCreate sets up the toolbar and then a RecyclerView whose
 * adapter and EndlessScroller both hold the same likeList. Load requests from the scroller go to
 * loadLikes, which calls the signed FeedApi endpoint for the post id taken from the intent and
 * replaces the list with the response. Tapping a user, or that user's detail, opens the user's
 * profile.
 */
package com.jallavia.userprofile

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.FeedApi
import com.network.model.UserFeedLikeListResponse
import com.network.model.UserFeedLikeListResponseData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedLikeListActivity : BaseActivity(), View.OnClickListener, FeedLikeAdapter.OnLikeUserClickListener,FeedLikeAdapter.OnLikeDetailClickListener {
    private val TAG = javaClass.simpleName
    private lateinit var feedListAdapter: FeedLikeAdapter
    /**
     * Shared by reference with the adapter and the scroller, so it is changed in place and never
     * replaced.
     */
    private val likeList = ArrayList<Any?>()
    /**
     * Filled from the iPostId extra in setupRecyclerView before any load is requested; it stays 0
     * if the extra is absent.
     */
    private var postId: Long = 0L
    private lateinit var mLoadMore: EndlessScroller

    /***********************************************************************************************
     *******************
     * @uses API CALL FOR LIKE LIST
     ***********************************************************************************************
     **********************/

    private fun loadLikes() {

        //Check networkConnected
        if (!AppUtils.checkNetworkConnected(this, true)) return
        //ProgressBar visible
        showProgressDialog(this)

        // Each request carries a nonce, a timestamp and a signature from RequestSigner, a bearer
        // token from the AUTHORIZATION pref (empty if unset), the post id and the current
        // language.
        ApiClient().createService(FeedApi::class.java).userPostLike(RequestSigner.getNonce(),
            RequestSigner.getTimestamp(), RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(prefs, "AUTHORIZATION", ""),postId,getLanguage()
        ).enqueue(object : Callback<UserFeedLikeListResponse> {
            // On a network failure only the progress dialog is closed; the list and the
            // empty-state label are left as they were.
            override fun onFailure(call: Call<UserFeedLikeListResponse>?, t: Throwable?) {
                dismissProgressDialog()
                t!!.printStackTrace()
            }

            override fun onResponse(call: Call<UserFeedLikeListResponse>?, response: Response<UserFeedLikeListResponse>?) {
                dismissProgressDialog()
                if (response!!.isSuccessful) {
                    val responseData = response.body()?.responseData
                    // A successful response replaces the whole list rather than appending to it,
                    // so every load shows exactly the latest server result. A null body or null
                    // data leaves the list empty.
                    likeList.clear()
                    if (responseData != null) likeList.addAll(responseData)
                    feedListAdapter.notifyDataSetChanged()
                }
                // Also runs for unsuccessful responses, so an error status on the first load shows
                // the empty-state label.
                setNoDataVisible(likeList.isEmpty())
            }

        })
    }

    private fun setNoDataVisible(visible: Boolean) {
        // Any exception here is swallowed, which leaves the label's visibility unchanged.
        try {
            val noDataFound: AppCompatTextView = findViewById(ViewIds.tvNoDataFound)
            if (visible) {
                noDataFound.visibility = View.VISIBLE
            } else {
                noDataFound.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View?) {

    }
    /***********************************************************************************************
     ******************
     * @uses TOOLBAR SETUP
     ***********************************************************************************************
     *********************/

    private fun setupToolbar() {

        findViewById<AppCompatImageView>(ViewIds.imgBack).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.angle_left))
        val title: String = getString(R.string.lbl_feed_like_list)
        setToolbarTitle(title, true, true)
        findViewById<AppCompatTextView>(ViewIds.tvRightNav).visibility = View.GONE

        findViewById<AppCompatImageView>(ViewIds.imgBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        // Read before the scroller is created, because loadLikes sends this value.
        postId = intent.getLongExtra("iPostId", 0)
        feedListAdapter = FeedLikeAdapter(this, likeList, this,this)
        findViewById<RecyclerView>(ViewIds.recyclerFeedLikeList).adapter = feedListAdapter
        findViewById<RecyclerView>(ViewIds.recyclerFeedLikeList).layoutManager = LinearLayoutManager(this)

        val itemDecoration = DividerItemDecoration(this, RecyclerView.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(this@FeedLikeListActivity, R.drawable.divider)!!)
        }
        findViewById<RecyclerView>(ViewIds.recyclerFeedLikeList).addItemDecoration(itemDecoration)

        mLoadMore = EndlessScroller(findViewById<RecyclerView>(ViewIds.recyclerFeedLikeList), likeList)
        mLoadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            // This listener is the only place loadLikes is called. Exceptions thrown while
            // starting the request are printed and then dropped.
            override fun onLoadMoreRequested(page: Int) {
                try {
                    loadLikes()
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }
            }

            override fun onLoadMore() {

            }
        })
        mLoadMore.loadMore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the setup methods run, because they look up views by id.
        setContentView(R.layout.activity_feed_list)
        setupToolbar()
        setupRecyclerView()
    }

    override fun onLikeUserClick(
        item: UserFeedLikeListResponseData?,
        index: Int
    ) {
        val intent = Intent(this, UserProfileActivityNwq::class.java)
        // A null item or a null iUserId throws a NullPointerException here. Otherwise the id is
        // passed as a Long under USER_ID.
        intent.putExtra("USER_ID", item!!.iUserId!!.toLong())
        startActivity(intent)
    }

    override fun onLikeDetailClick(
        item: UserFeedLikeListResponseData?,
        index: Int
    ) {
        // Same navigation as onLikeUserClick, so tapping the user and tapping the detail lead to
        // the same profile screen.
        val intent = Intent(this, UserProfileActivityNwq::class.java)
        intent.putExtra("USER_ID", item!!.iUserId!!.toLong())
        startActivity(intent)
    }
}
