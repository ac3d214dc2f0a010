/*
 * Lists blocked users page by page and lets each one be unblocked. onCreate sets up the toolbar
 * and the list, then asks EndlessScroller for the first page. The scroller calls fetchBlockedUsers
 * for each page and is told through onLoadFinished or onLoadFailed when a request ends. Both
 * requests carry a nonce, timestamp, signature and the stored bearer token, and an X-Authenticated
 * header of "false" logs the user out. Unblocking starts from the adapter through
 * onUserCountChanged, and the row is removed only after the server answers 200.
 */
package com.jallavia.settings

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks.UserListListener
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.network.ApiClient
import com.network.api.BlockUserApi
import com.network.model.SuccessResponse
import com.network.model.UserListResponse
import kotlinx.android.synthetic.main.activity_blocked_user.*
import retrofit2.Call
import retrofit2.Callback

class BlockedUserActivity : BaseActivity(), UserListListener {
    private lateinit var loadMoreHelper: EndlessScroller
    private lateinit var blockedUserAdapter: UserListAdapter
    /**
     * Rows shown by the adapter; the same list is given to EndlessScroller, so pages are appended
     * here and unblocked rows removed here.
     */
    private val blockedUsers = ArrayList<Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_user)
        setupToolbar()
        setupRecyclerView()
    }

    private fun setupToolbar() {
        imgBack.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.angle_left
            )
        )
        val title = resources.getString(R.string.blocked_user)
        setToolbarTitle(title, true, true)

    }

    private fun setupRecyclerView() {
        blockedUserAdapter =
            UserListAdapter(
                blockedUsers,
                this
            )
        rvBlockedUser.setAdapter(blockedUserAdapter)
        rvBlockedUser.setLayoutManager(LinearLayoutManager(this))

        loadMoreHelper = EndlessScroller(rvBlockedUser, blockedUsers).apply {
            setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                // Left empty; paging is driven only through onLoadMoreRequested.
                override fun onLoadMore() {
                }

                override fun onLoadMoreRequested(page: Int) {
                    fetchBlockedUsers()
                }

            })
        }

        // Requests the first page through the scroller.
        loadMoreHelper.loadMore()
    }

    private fun fetchBlockedUsers() {
        // When offline, the scroller is told the load failed so the pending page ends, and no
        // request is sent.
        if (!AppUtils.checkNetworkConnected(this, true)) {
            loadMoreHelper.onLoadFailed()
            return
        }

        // A new service instance is created for each request.
        val service = ApiClient().createService(BlockUserApi::class.java)
        service.blockUserList(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + getPreferences().getString("AUTHORIZATION", ""),
            loadMoreHelper.getOffset(),
            getLanguage()
        ).enqueue(object : Callback<UserListResponse?> {
            override fun onFailure(call: Call<UserListResponse?>, t: Throwable?) {
                dismissProgressDialog()
                loadMoreHelper.onLoadFailed()
                t?.printStackTrace()
            }

            override fun onResponse(
                call: Call<UserListResponse?>,
                response: retrofit2.Response<UserListResponse?>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val userListResponse = response.body()
                    // The comparison is case-sensitive, and a missing header gives null, which
                    // Kotlin's nullable equals treats as not equal to "false", so the body is
                    // still handled.
                    if (response.headers().get("X-Authenticated")
                            .equals("false", ignoreCase = false)
                    ) {
                        AppUtils.logout(this@BlockedUserActivity)
                    } else {
                        // This branches on the responseCode in the body, not on the HTTP status.
                        when (userListResponse?.responseCode) {
                            200 -> {
                                // Gives the scroller the page size and total count before the page
                                // is appended; the !! assertions throw if either value is missing.
                                loadMoreHelper.configure(
                                    userListResponse?.responseData!!.limit!!,
                                    userListResponse.responseData!!.totalCount!!
                                )
                                blockedUsers.addAll(userListResponse.responseData!!.userList!!)
                                blockedUserAdapter.notifyDataSetChanged()
                                loadMoreHelper.onLoadFinished()
                                tvNoDataFound.visibility = View.GONE
                                rvBlockedUser.visibility = View.VISIBLE
                            }
                            // A 204 means no blocked users, so the list is hidden and the server's
                            // message is shown in its place.
                            204 -> {
                                loadMoreHelper.onLoadFinished()
                                tvNoDataFound.visibility = View.VISIBLE
                                rvBlockedUser.visibility = View.GONE
                                tvNoDataFound.text = userListResponse?.responseMessage
                            }
                            else -> {
                                // Any other code ends the load as failed.
                                loadMoreHelper.onLoadFailed()
                            }
                        }
                    }
                } else {
                    // A non-2xx HTTP status is reported to the scroller as a failed load.
                    loadMoreHelper.onLoadFailed()
                }
            }
        })
    }

    /**
     * Unlike fetchBlockedUsers, going offline here returns without any callback.
     */
    private fun unblockUser(blockUserId: Long, position: Int) {
        if (!AppUtils.checkNetworkConnected(this, true))
            return

        val service = ApiClient().createService(BlockUserApi::class.java)
        service.unBlockuser(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer " + getPreferences().getString("AUTHORIZATION", ""),
            blockUserId,
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse?> {
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable?) {
                dismissProgressDialog()
                t?.printStackTrace()
            }

            override fun onResponse(
                call: Call<SuccessResponse?>,
                response: retrofit2.Response<SuccessResponse?>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()
                    if (response.headers().get("X-Authenticated")
                            .equals("false", ignoreCase = false)
                    ) {
                        AppUtils.logout(this@BlockedUserActivity)
                    } else {
                        when (successResponse?.responseCode) {
                            200 -> {
                                // position is the index the adapter reported for the row. After
                                // removal, rows from position onward are rebound so they pick up
                                // their shifted indexes: with 5 rows and an unblock at 2, four
                                // rows remain and indexes 2 and 3 are rebound.
                                blockedUsers.removeAt(position)
                                blockedUserAdapter.notifyItemRemoved(position)
                                blockedUserAdapter.notifyItemRangeChanged(position, blockedUsers.size)
                                if (blockedUsers.size <= 0) {
                                    tvNoDataFound.visibility = View.VISIBLE
                                    rvBlockedUser.visibility = View.GONE
                                    tvNoDataFound.text = getString(R.string.no_block_user_found)
                                }
                                // Tells the XMPP layer this user is no longer blocked, passing the
                                // id as a string.
                                XmppManager.getInstance().setUserBlocked(false, blockUserId.toString())
                            }
                        }

                        // Runs after every response body, whatever its code, so the empty text is
                        // hidden again while rows remain.
                        updateEmptyView()
                    }
                }
            }
        })
    }

    /**
     * Toggles only the empty-state text; the list's visibility is left unchanged.
     */
    fun updateEmptyView() {
        tvNoDataFound.visibility = if (blockedUsers.size > 0) View.GONE else View.VISIBLE
    }

    /**
     * The adapter's callback is treated as a request to unblock that user at that row.
     */
    override fun onUserCountChanged(blockUserId: Long, position: Int) {
        unblockUser(blockUserId, position)
    }
}
