/*
 * Shows a paged list of notifications fetched from NotificationApi, and sends request-status
 * updates through GroupApi. onCreate clears the app's posted system notifications and then calls
 * initViews. initViews binds the adapter and an EndlessScroller to the same notifications list,
 * and the scroller's load-more request calls loadNotifications with its current offset. Pages are
 * appended to that shared list, so a reload from scratch clears the list and resets the scroller
 * first. onTimeRangeSelected is the TimeRangeListener callback; when it succeeds, the list is
 * cleared and reloaded from offset zero. In both calls, an X-Authenticated header of "false" logs
 * the user out.
 */
package com.jallavia.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import app.callbacks.TimeRangeListener
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.GroupApi
import com.network.api.NotificationApi
import com.network.model.NotificationListResponse
import com.network.model.NotificationListResponseData
import com.network.model.SuccessResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationActivity : BaseActivity(), View.OnClickListener, TimeRangeListener {
    /**
     * One list is owned here and handed to both the adapter and the scroller, so changing it and
     * calling notifyDataSetChanged keeps all three in step.
     */
    private val notifications = arrayListOf<Any?>()
    private lateinit var mNotificationAdapter: NotificationAdapter
    private lateinit var mLoadMore: EndlessScroller

    /**
     * Asks for the page at the scroller's current offset. The pull-refresh spinner is shown only
     * for offset 0, so later pages load without it.
     */
    private fun loadNotifications(){
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        if(mLoadMore.getOffset()==0){
            findViewById<SwipeRefreshLayout>(ViewIds.notiPullRefresh)?.isRefreshing = true
        }
        // A new client is built for each call. The request is signed with RequestSigner's nonce,
        // timestamp and signature, and sends a bearer token read from prefs, which defaults to ""
        // when none is stored.
        val apiInterface = ApiClient().createService(NotificationApi::class.java)
        val callBack = apiInterface.notificationtList(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(), RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(prefs, "AUTHORIZATION", ""),mLoadMore.getOffset(),getLanguage()
        )
        callBack.enqueue(object : Callback<NotificationListResponse> {
            // On a network failure the spinner is stopped and the scroller is told the load
            // failed; rows already loaded stay as they are.
            override fun onFailure(call: Call<NotificationListResponse>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(ViewIds.notiPullRefresh)?.isRefreshing = false
                mLoadMore.onLoadFailed()
            }
            override fun onResponse(
                call: Call<NotificationListResponse>,
                response: Response<NotificationListResponse>
            ) {
                dismissProgressDialog()
                findViewById<SwipeRefreshLayout>(ViewIds.notiPullRefresh)?.isRefreshing = false
                if (response.isSuccessful) {
                    // Kotlin's String?.equals returns false on a null receiver, so a missing
                    // header does not log out; only the exact value "false" does.
                    if (response.headers()["X-Authenticated"].equals("false")) {
                        AppUtils.logout(this@NotificationActivity)
                        return
                    }
                    val data = response.body()
                    // A null body makes this null, which falls into the else branch.
                    when (data?.responseCode) {
                        200 -> {
                            val notificationResponseData: NotificationListResponseData? =
                                data.responseData
                            // The server's offset decides replace or append. For example, offset 0
                            // after 40 rows were shown clears them, so the first page is not
                            // duplicated, while offset 20 appends to what is there.
                            if(data.responseData!!.offset==0){
                            notifications.clear()
                            }
                           // Passes the server's page size and total count to the scroller. Any
                           // missing field, or a missing notificationList below, throws through
                           // !!.
                           mLoadMore.configure(
                                notificationResponseData!!.limit!!,
                                notificationResponseData.totalCount!!
                            )

                                notifications.addAll(notificationResponseData.notificationList!!)

                            // Called after the rows are added, so the empty view reflects the new
                            // count.
                            updateEmptyState()

                            mNotificationAdapter.notifyDataSetChanged()
                            mLoadMore.onLoadFinished()
                        }
                        else -> {
                            // A non-200 code keeps the current rows but still refreshes the empty
                            // view.
                            mLoadMore.onLoadFailed()
                            updateEmptyState()
                        }
                    }
                } else {
                    // An HTTP error only reports the failure; the empty view is not touched.
                    mLoadMore.onLoadFailed()
                }
            }
        })
    }
    /**
     * The listener must be set before the first loadMore call, or nothing would handle the initial
     * request.
     */
    private fun initViews() {

        findViewById<AppCompatTextView>(ViewIds.tvRightNav).setVisibility(View.GONE)
        findViewById<AppCompatTextView>(ViewIds.textTitle).setText(resources.getString(R.string.lbl_notifications))
        findViewById<AppCompatTextView>(ViewIds.tvNoDataFound)
            .setText(resources.getString(R.string.no_notification_found))
        findViewById<RecyclerView>(ViewIds.rvNotification).layoutManager =
            LinearLayoutManager(this@NotificationActivity)
        mNotificationAdapter =
            NotificationAdapter(notifications, this@NotificationActivity, this@NotificationActivity)
        findViewById<RecyclerView>(ViewIds.rvNotification).adapter = mNotificationAdapter
          mLoadMore =
            EndlessScroller(
                findViewById<RecyclerView>(ViewIds.rvNotification),
                notifications
            )
        mLoadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {
            }

            // The limit argument is not forwarded; the request carries only the offset, and the
            // server returns the page size.
            override fun onLoadMoreRequested(limit: Int) {
                loadNotifications()
            }
        })
        mLoadMore.loadMore()
        val swipeRefresh = findViewById<SwipeRefreshLayout>(ViewIds.notiPullRefresh)
        // Pull-to-refresh empties the list, notifies the adapter and resets the scroller before
        // asking it to load again, so the reload starts from the first page.
        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                notifications.clear()
                mNotificationAdapter.notifyDataSetChanged()
                mLoadMore.reset()
                mLoadMore.loadMore()

                findViewById<SwipeRefreshLayout>(ViewIds.notiPullRefresh).isRefreshing = false
            }
        })
        findViewById<AppCompatImageView>(ViewIds.imgBack).setOnClickListener(this@NotificationActivity)
    }


    /**
     * Sends the selected status, widened to Long, for the given group and user. A blocking
     * progress dialog stays up until the call returns.
     */
    override fun onTimeRangeSelected(groupId: Long, userId: Long, status: Int) {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)
        val apiInterface = ApiClient().createService(GroupApi::class.java)
        val callBack = apiInterface.updateRequestStatus(
            RequestSigner.instance.getNonce(), RequestSigner.instance.getTimestamp(), RequestSigner.instance.getSignature(),
            "Bearer " + PrefsHelper.get<String>(prefs, "AUTHORIZATION", ""),
            groupId, userId, status.toLong(), getLanguage()
        )
        callBack.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                // A network failure is only logged; the user sees no message.
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    if (response.headers()["X-Authenticated"].equals("false")) {
                        AppUtils.logout(this@NotificationActivity)
                        return
                    }
                    val data = response.body()
                    when (data?.responseCode) {
                        200 -> {
                            // On success the list is rebuilt from offset 0, so the changed request
                            // shows its new state, and the server's message is shown for 2000 ms.
                            notifications.clear()
                            mNotificationAdapter.notifyDataSetChanged()
                            mLoadMore.reset()
                            loadNotifications()
                            SnackbarHelper.showPrimarySnackbar(
                                findViewById<LinearLayout>(ViewIds.llNotification),
                                data.responseMessage!!,
                                2000
                            )
                        }
                        else -> {
                            // Other response codes show the server's message. A null body or a
                            // null message throws through !!.
                            SnackbarHelper.showPrimarySnackbar(
                                findViewById<LinearLayout>(ViewIds.llNotification),
                                data!!.responseMessage!!,
                                2000
                            )
                        }
                    }
                }
            }
        })
    }

    override fun onClick(view: View?) {
        // Matches the clicked view by identity against the back image, which is the only view this
        // activity registers for clicks.
        if (view === findViewById<AppCompatImageView>(ViewIds.imgBack)) {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        // NotificationManager.cancelAll removes every notification this app has posted, since
        // opening this screen shows them in the list.
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        initViews()
    }

    /**
     * Shows exactly one of the no-data layout and the list, based on whether any rows are held.
     */
    fun updateEmptyState() {
        if (notifications.size > 0) {
            findViewById<View>(ViewIds.noDataLayout).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.rvNotification).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.noDataLayout).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rvNotification).visibility = View.GONE
        }
    }
}
