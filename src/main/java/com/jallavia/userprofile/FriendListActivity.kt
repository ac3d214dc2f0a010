/*
 * Shows a paged list of either a user's friends or incoming friend requests, chosen by an intent
 * flag, and opens a profile screen when a row is tapped. onCreate builds the toolbar, then
 * setupRecyclerView reads the intent extras, binds the adapter to the shared items list and wires
 * an EndlessScroller whose load-more callback calls one of the two fetch methods. Each fetch sends
 * a signed request with the scroller's offset; a non-empty reply either replaces items (first
 * page) or extends them, then refreshes the adapter. The empty-state label follows items after
 * every response or failure. A report dialog and an accept/reject request call are also hosted
 * here.
 */
package com.jallavia.userprofile

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.intOrDefault
import com.network.ApiClient
import com.network.api.FollowUserApi
import com.network.model.FriendListResponse
import com.network.model.FriendRequestListResponse
import com.network.model.FriendRequestResponseFields
import com.network.model.FriendResponseFields
import com.network.model.SuccessResponse

import kotlinx.android.synthetic.main.activity_friend_list.*
import kotlinx.android.synthetic.main.dialog_report_user.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FriendListActivity : BaseActivity(), View.OnClickListener,
    FriendRequestAdapter.FriendActionListener,
    FriendRequestAdapter.RequestActionListener {

    private val TAG = FriendListActivity::class.java.simpleName

    /**
     * The same list instance is held by the adapter and the EndlessScroller, so fetches mutate it
     * in place and then notify the adapter rather than replacing it.
     */
    private val items = arrayListOf<Any?>()
    /**
     * Filled from the "iUserId" extra in setupRecyclerView, 0 when absent, and sent as an Int by
     * requestFriendList only.
     */
    private var userId: Long = 0L
    private lateinit var friendListAdapter: FriendRequestAdapter
    private lateinit var mLoadMore: EndlessScroller


    /**
     * Shows the label when true and sets it to GONE otherwise, so it takes no layout space while
     * rows are present.
     */
    private fun setNoDataVisible(isVisible: Boolean) {
        try {
            if (isVisible) tvNoDataFound.visibility = View.VISIBLE else
                tvNoDataFound.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    //Friend list and friend request setup
    private fun setupRecyclerView() {
        // When the "friendlist" extra is true the screen lists requests and uses the request
        // fetch; when it is false or missing it lists friends.
        val isFriendRequest = intent.getBooleanExtra("friendlist", false)
        userId = intent.getLongExtra("iUserId", 0)
        if (isFriendRequest)
            tvNoDataFound.setText(getString(R.string.no_request_found))
        else
            tvNoDataFound.setText(getString(R.string.no_friend_found))
        // This activity is passed as both the friend and the request listener, and the mode flag
        // lets the adapter pick which row kind and callback to use.
        friendListAdapter = FriendRequestAdapter(this, items, isFriendRequest, this, this)
        recyclerFriendList.adapter = friendListAdapter
        recyclerFriendList.setLayoutManager(LinearLayoutManager(this))

        val decorator = DividerItemDecoration(this, RecyclerView.VERTICAL)
        decorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        recyclerFriendList.addItemDecoration(decorator)
        // Must be assigned before any fetch, because both request methods read
        // mLoadMore.getOffset() and lateinit would throw.
        mLoadMore = EndlessScroller(recyclerFriendList, items)
        mLoadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            // The position argument is not used; the mode captured above alone decides which
            // endpoint supplies the next page.
            override fun onLoadMoreRequested(position: Int) {
                if (!isFriendRequest)
                    requestFriendList() else requestFriendRequests()
            }

            override fun onLoadMore() {
            }
        })
        // No fetch method is called directly from onCreate, so the first page depends on this call
        // into the scroller.
        mLoadMore.loadMore()
    }
    //setup toolbar
    private fun setupToolbar() {
        imgBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.angle_left))
        val title = getString(R.string.lbl_friends)
        setToolbarTitle(title, isShowAppLogo = true, isShowBackBtn = true)
        // The right toolbar action only opens the report dialog.
        tvRightNav.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showReportDialog()
            }
        })
    }

    //report dialog
    private fun showReportDialog() {
        val v = View.inflate(this,R.layout.dialog_report_user,null)
        // Sized to full width and content height, centered, with a transparent window background
        // so only the inflated layout is drawn.
        val dialog = Dialog(this)
        dialog.setContentView(v)
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // below do.
        dialog.setCancelable(false)
        val wmlp = dialog.window!!.attributes
        // The let block ignores its receiver and returns Gravity.CENTER, so the result is plain
        // centering.
        wmlp.gravity =Gravity.CENTER.let { Gravity.CENTER }
        dialog.window!!.attributes = wmlp
        dialog.btnSubmitDialog.setOnClickListener(SubmitClickListener(dialog)  )
        dialog.btnCancelDialog.setOnClickListener(CancelClickListener(dialog))
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Keeps the dialog open while the message field is blank or whitespace; any other text
     * dismisses it.
     */
    private class SubmitClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (dialog.msgEdt.text!!.isBlank()) {
                return
            }
            dialog.dismiss()
        }
    }
    private class CancelClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }


    //api call
    private fun requestFriendList() {
        AppUtils.checkNetworkConnected(this,true)
        showProgressDialog(this)
        val service = ApiClient().createService(FollowUserApi::class.java)
        val call = service.friendList(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(), RequestSigner.instance.getSignature(),
            "Bearer "+prefs.getString("AUTHORIZATION",""), mLoadMore.getOffset(), userId.toInt(),
            "", getLanguage()
        )
        // Captured when the request is sent, not when it returns: with items empty the reply
        // replaces them, with 10 rows already shown the reply is appended after them.
        val isFirstPage = items.isEmpty()
        call.enqueue(object : Callback<FriendListResponse> {
            override fun onFailure(call: Call<FriendListResponse>?, t: Throwable?) {
                dismissProgressDialog()
                setNoDataVisible(items.isEmpty())
                t?.printStackTrace()
            }

            override fun onResponse(
                call: Call<FriendListResponse>?,
                response: Response<FriendListResponse>?
            ) {
                dismissProgressDialog()
                if (response!!.isSuccessful) {
                    // A reply with zero entries leaves items untouched, so an empty later page
                    // does not wipe earlier rows.
                    if (response.body()?.responseData?.friendList?.size.intOrDefault(-1)>0) {
                        // The first page replaces the list; later pages are appended to it.
                        if (isFirstPage) items.clear()
                        items.addAll(response.body()?.responseData?.friendList as ArrayList<FriendRequestResponseFields>)
                        friendListAdapter.notifyDataSetChanged()
                    }
                }
                // Runs for both successful and error HTTP responses, keeping the empty-state label
                // in step with items.
                setNoDataVisible(items.isEmpty())
            }
        })
    }

    //friend request api call
    private fun requestFriendRequests() {
        AppUtils.checkNetworkConnected(this,true)
        showProgressDialog(this)
        val service = ApiClient().createService(FollowUserApi::class.java)
        val call = service.friendRequestList(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(), RequestSigner.instance.getSignature(),
            "Bearer "+prefs.getString("AUTHORIZATION",""), mLoadMore.getOffset(), getLanguage()
        )
        // Same first-page capture as in requestFriendList; the request call sends no user id, only
        // the offset and language.
        val isFirstPage = items.isEmpty()
        call.enqueue(object : Callback<FriendRequestListResponse> {
            override fun onFailure(call: Call<FriendRequestListResponse>?, t: Throwable?) {
                dismissProgressDialog()
                setNoDataVisible(items.isEmpty())
                t?.printStackTrace()
            }

            override fun onResponse(
                call: Call<FriendRequestListResponse>?,
                response: Response<FriendRequestListResponse>?
            ) {
                dismissProgressDialog()
                if (response!!.isSuccessful) {
                    // Same rule as the friend list: only a non-empty request list changes the
                    // rows.
                    if (response.body()?.responseData?.requestList?.size.intOrDefault(-1)>0) {
                        if (isFirstPage) items.clear()
                        items.addAll(response.body()?.responseData?.requestList as ArrayList<FriendRequestResponseFields>)
                        friendListAdapter.notifyDataSetChanged()
                    }
                }
                setNoDataVisible(items.isEmpty())
            }
        })
    }

    /**
     * Opens the profile screen with the tapped friend's id under "USER_ID"; position is not used.
     */
    override fun onFriendClicked(item: FriendResponseFields, position: Int) {
        val intent = Intent(this, UserProfileActivityNwq::class.java)
        intent.putExtra("USER_ID", item.iUserId)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupToolbar and setupRecyclerView touch its synthetic
        // views, and the scroller is created last because it needs the configured RecyclerView.
        setContentView(R.layout.activity_friend_list)
        setupToolbar()
        setupRecyclerView()
    }

    /**
     * Same navigation as onFriendClicked, taking the id from a request row.
     */
    override fun onRequestClicked(item: FriendRequestResponseFields, position: Int) {
        val intent = Intent(this, UserProfileActivityNwq::class.java)
        intent.putExtra("USER_ID", item.iUserId)
        startActivity(intent)
    }
    //accept and reject request api
    fun acceptOrRejectRequest(status: Int, id: Long){
        AppUtils.checkNetworkConnected(this,true)
        val service = ApiClient().createService(FollowUserApi::class.java)
        val caller = service.acceptRejectRequest(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(), RequestSigner.instance.getSignature(),
            "Bearer "+prefs.getString("AUTHORIZATION",""),
            id, status, getLanguage())
        caller.enqueue(object : Callback<SuccessResponse>{
            override fun onResponse(
                call: Call<SuccessResponse>?,
                response: Response<SuccessResponse>?
            ){
                if (response!!.isSuccessful){
                    response.body()
                    friendListAdapter.notifyDataSetChanged()
                }
                setNoDataVisible(items.isEmpty())
            }

            override fun onFailure(call: Call<SuccessResponse>?, t: Throwable?) {
                // On failure the adapter and label are left as they were.
                t!!.printStackTrace()
            }
        })
    }
}
