/*
 * Shows one group's member list, loaded page by page, and runs the group actions: mute or unmute,
 * delete, leave, add members, and remove, promote or demote a member. The group id, admin flag and
 * member status come from the launching intent. Every network action follows the same steps: check
 * connectivity, show the progress dialog, sign the request with nonce, timestamp, signature and
 * the stored bearer token, enqueue a Retrofit call, and dismiss the dialog in the callback.
 * memberList is shared by reference with the adapter and the EndlessScroller. Every reload clears
 * it, resets the scroller and calls loadMore, which leads back to loadMembers.
 */
package com.jallavia.group

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import app.callbacks.RowListener
import app.pagination.EndlessScroller

import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.events.GroupListEvent
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.GroupApi
import com.network.model.SuccessResponse
import com.network.model.UserListResponse
import com.network.model.UserListResponseFields

import kotlinx.android.synthetic.main.activity_group_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupInfoActivity : BaseActivity(), RowListener, DialogInterface.OnDismissListener {
    /**
     * Read from the "G_ID" extra (default 0) and sent with every group request and with the
     * AddMemberActivity and profile intents.
     */
    private var groupId: Long = 0
    /**
     * Value 2 shows the add-user icon and the delete button instead of mute. It is also passed to
     * the adapter and to AddMemberActivity.
     */
    private var adminFlag: Int = 0
    /**
     * When this is 3, the mute button runs followGroup directly and is labelled unmute;
     * followGroup resets it to 0 on success.
     */
    private var memberStatus = 0
    /**
     * The three dialog fields are kept so each confirm lambda can dismiss its own dialog. This
     * activity is their dismiss listener, so dismissing one restores the button styling.
     */
    private var deleteDialog: Dialog? = null
    private var leaveDialog: Dialog? = null
    private var muteDialog: Dialog? = null
    private lateinit var myGroupMemberAdapter: GroupMemberAdapter
    /**
     * Holds Any? so the same list can go to the adapter and the scroller. The row callbacks index
     * it by adapter position and cast entries to UserListResponseFields.
     */
    private val memberList = ArrayList<Any?>()
    /**
     * onActivityResult reloads the member list for this request code whatever the result code is.
     */
    private var profileRequestCode = 1001
    /**
     * Set to true on the first loadMembers call and not cleared in this class, so later pages and
     * reloads run without showing the progress dialog.
     */
    private var isLoadingMembers = false // Shows the progress dialog only for the first page
    private lateinit var loadMoreHelper: EndlessScroller

    /**
     * setupViews runs after setContentView because it reaches the synthetic view properties of
     * activity_group_info.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_info)
        setToolbarTitle(getString(R.string.group_info), true, true)
        setupViews()
    }

    override fun onStart() {
        // Registration stays in place from the first onStart until onDestroy. The isRegistered
        // check is needed because EventBus throws when an already registered subscriber registers
        // again on a later onStart.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        super.onStart()
    }

    override fun onDestroy() {
        // Because unregistering happens only here, a GroupListEvent posted while the activity is
        // stopped still triggers a reload.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The extras must be read before updateMuteButton and the adapter are set up, because both
     * depend on memberStatus and adminFlag.
     */
    private fun setupViews() {
        groupId = intent.getLongExtra("G_ID", 0)
        adminFlag = intent.getIntExtra("IS_ADMIN", 0)
        memberStatus = intent.getIntExtra("memberStatus", 0)
        updateMuteButton()
        
        // The activity is passed as the RowListener, so row taps come back as onRowAdded,
        // onRowRemoved, onRowMoved and onRowChanged.
        myGroupMemberAdapter = GroupMemberAdapter(this, prefs, adminFlag, memberList, this)
        recyclerGMemberList.adapter = myGroupMemberAdapter
        recyclerGMemberList.layoutManager = LinearLayoutManager(this)
        
        // Initialize the pagination helper
        loadMoreHelper = EndlessScroller(
            recyclerGMemberList,
            memberList // Use the member list directly
        )
        
        // The page number is ignored. loadMembers takes its position from getOffset instead, and
        // onLoadMore is left empty.
        loadMoreHelper.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMoreRequested(page: Int) {
                loadMembers()
            }

            override fun onLoadMore() {

            }
        })
        
        // Initial load
        loadMoreHelper.loadMore()
        
        // For non-admins the icon's visibility stays as the layout defines it, but the click
        // listener below is attached in every case.
        if (adminFlag == 2) {
            imgRightNav.visibility = View.VISIBLE
        }
        imgRightNav.setImageResource(R.drawable.add_user)
        imgRightNav.setOnClickListener {
            // Request code 181 is matched in onActivityResult, where only RESULT_OK triggers a
            // member reload.
            startActivityForResult(
                Intent(this, AddMemberActivity::class.java)
                    .putExtra("IS_INSIDE_GROUP", true)
                    .putExtra("IS_ADMIN", adminFlag)
                    .putExtra("G_ID", groupId), 181
            )
        }
        // btn_leaveGroup is not toggled here, so it keeps its layout visibility for both roles.
        if (adminFlag == 2) {
            btn_unfollowGroup.visibility = View.GONE
            btn_deleteGroup.visibility = View.VISIBLE
        } else {
            btn_unfollowGroup.visibility = View.VISIBLE
            btn_deleteGroup.visibility = View.GONE
        }
        btn_unfollowGroup.setOnClickListener {
            // A member with status 3 unmutes without confirmation. Any other status highlights the
            // mute button and asks for confirmation first.
            if (memberStatus == 3) {
                followGroup()
            } else {
                // Update button backgrounds for mute mode
                btn_unfollowGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue) // Selected state
                btn_deleteGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border) // Not selected state
                btn_leaveGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border) // Not selected state
                
                // Update text colors
                btn_unfollowGroup.setTextColor(ContextCompat.getColor(this, R.color.colorWhite)) // Selected state text
                btn_deleteGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary)) // Not selected state text
                btn_leaveGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary)) // Not selected state text
                
                // The lambda dismisses the dialog after starting unfollowGroup, and that dismissal
                // fires onDismiss, which puts all three buttons back in the unselected style.
                muteDialog = AppUtils.showSingleButtonDialog(this, getString(R.string.mute), getString(R.string.are_you_sure_to_unfollow_group), getString(R.string.mute), mL = {
                    unfollowGroup()
                    muteDialog!!.dismiss()
                })
                // muteDialog is assigned before the user can press the button, so the !! in the
                // lambda sees the dialog returned by showSingleButtonDialog.
                muteDialog!!.setOnDismissListener(this)
            }
        }
        btn_deleteGroup.setOnClickListener {
            // Update button backgrounds for delete mode
            btn_deleteGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue) // Selected state
            btn_unfollowGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border) // Not selected state
            btn_leaveGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border) // Not selected state
            
            // Update text colors
            btn_unfollowGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary)) // Not selected state text
            btn_deleteGroup.setTextColor(ContextCompat.getColor(this, R.color.colorWhite)) // Selected state text
            btn_leaveGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary)) // Not selected state text
            
            // Confirming starts deleteGroup and then dismisses the dialog. Cancelling the dialog
            // only resets the button styles through onDismiss.
            deleteDialog = AppUtils.showSingleButtonDialog(this, getString(R.string.delete_group), getString(R.string.are_you_sure_to_delete_group), getString(R.string.delete), mL = {
                deleteGroup()
                deleteDialog!!.dismiss()
            })
            deleteDialog!!.setOnDismissListener(this)
        }
        btn_leaveGroup.setOnClickListener {
            // Update button backgrounds for leave mode
            btn_leaveGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue) // Selected state
            btn_unfollowGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border) // Not selected state
            btn_deleteGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border) // Not selected state

            // Update text colors
            btn_unfollowGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary)) // Not selected state text
            btn_deleteGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary)) // Not selected state text
            btn_leaveGroup.setTextColor(ContextCompat.getColor(this, R.color.colorWhite)) // Selected state text
            
            // Same flow as delete: confirm calls leaveGroup, and any dismissal restores the
            // unselected look.
            leaveDialog = AppUtils.showSingleButtonDialog(this, getString(R.string.leave_group), getString(R.string.are_you_sure_to_leave_group), getString(R.string.leave), mL = {
                leaveGroup()
                leaveDialog!!.dismiss()
            })
            leaveDialog!!.setOnDismissListener(this)
        }
    }

    private fun followGroup() {
        // When offline, the method returns before the progress dialog is shown.
        // checkNetworkConnected gets true as its second argument.
        if (!AppUtils.checkNetworkConnected(this@GroupInfoActivity, true)) return
        showProgressDialog(this)
        val service = ApiClient().createService(GroupApi::class.java)
        val call = service.followGroup(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            groupId,
            this.getLanguage()
        )
        // Retrofit on Android delivers these callbacks on the main thread, so the UI and activity
        // calls inside them are made on that thread.
        call.enqueue(object : Callback<com.network.model.SuccessResponse> {
            override fun onFailure(call: Call<com.network.model.SuccessResponse>, t: Throwable) {
                // A transport failure is only logged; nothing tells the user beyond the progress
                // dialog closing.
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<com.network.model.SuccessResponse>, response: retrofit2.Response<com.network.model.SuccessResponse>) {
                dismissProgressDialog()
                // A non-2xx status returns quietly once the dialog is gone, and body!! below
                // throws if a 2xx response has no body.
                if (!response.isSuccessful) return
                val body = response.body()
                when {
                    body!!.responseCode == 200 -> {
                        memberStatus = 0
                        // This also closes the group feed screen, when it is still alive.
                        GroupFeedActivity.getCurrentActivity()?.finish()
                        finish()
                        // The post comes after finish(), but the activity is still registered
                        // until onDestroy, so onGroupiListUpdate here also receives it.
                        EventBus.getDefault().post(GroupListEvent(true))
                        SnackbarHelper.showPrimarySnackbar(llGInforoot, body.responseMessage!!, 2000)
                    }
                    else -> {
                        SnackbarHelper.showErrorSnackbar(llGInforoot, body.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    private fun loadMembers() {
        // When offline, the method returns before any loadMoreHelper callback or progress dialog
        // runs.
        if (!AppUtils.checkNetworkConnected(this@GroupInfoActivity, true)) return
        if (!isLoadingMembers) {
            showProgressDialog(this)
            isLoadingMembers = true
        }
        
        val service = ApiClient().createService(GroupApi::class.java)
        // The paging position comes from loadMoreHelper.getOffset(), not from the page
        // argument. Every reload site therefore clears memberList together with reset() before
        // calling loadMore().
        val call = service.memberList(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            groupId,
            loadMoreHelper.getOffset(),
            this.getLanguage()
        )
        call.enqueue(object : Callback<UserListResponse> {
            override fun onFailure(call: Call<UserListResponse>?, t: Throwable?) {
                // onLoadFailed lets the scroller know this page did not arrive.
                t?.printStackTrace()
                dismissProgressDialog()
                loadMoreHelper.onLoadFailed()
            }
            override fun onResponse(call: Call<UserListResponse>?, response: Response<UserListResponse>?) {
                dismissProgressDialog()
                // A non-2xx status returns without calling onLoadFinished or onLoadFailed on the
                // scroller.
                if (!response!!.isSuccessful) return
                val body = response.body()
                // The header test is case-sensitive. A missing header yields null, and the
                // nullable equals returns false for it, so the user stays logged in. It is only
                // checked for 2xx responses.
                if (response.headers().get("X-Authenticated").equals("false", false)) {
                    AppUtils.logout(this@GroupInfoActivity)
                    return
                }
                when {
                    // The safe call sends a null body to the else branch.
                    body?.responseCode == 200 -> {
                        // The server's page size and total count go to the scroller before the
                        // rows are appended, so its paging state matches the list it tracks.
                        loadMoreHelper.configure(body.responseData!!.limit!!, body.responseData!!.totalCount!!)
                        memberList.addAll(body.responseData!!.userList!!)
                        myGroupMemberAdapter.notifyDataSetChanged()
                        // onLoadFinished runs after the adapter is notified, so the scroller acts
                        // on the list that now includes the new rows.
                        loadMoreHelper.onLoadFinished()
                    }
                    else -> {
                        loadMoreHelper.onLoadFailed()
                        SnackbarHelper.showErrorSnackbar(llGInforoot, body!!.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * Only admins reach this path, because btn_deleteGroup is visible only when adminFlag is 2.
     */
    private fun deleteGroup() {
        if (!AppUtils.checkNetworkConnected(this@GroupInfoActivity, true)) return
        showProgressDialog(this)
        val service = ApiClient().createService(GroupApi::class.java)
        val call = service.deleteGroup(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            groupId,
            this.getLanguage()
        )
        call.enqueue(object : Callback<com.network.model.SuccessResponse> {
            override fun onFailure(call: Call<com.network.model.SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<com.network.model.SuccessResponse>, response: retrofit2.Response<com.network.model.SuccessResponse>) {
                dismissProgressDialog()
                if (!response.isSuccessful) return
                val body = response.body()
                when {
                    body!!.responseCode == 200 -> {
                        // Here the refresh event is posted before either screen is finished, while
                        // followGroup posts it after finishing.
                        EventBus.getDefault().post(GroupListEvent(true))
                        GroupFeedActivity.getCurrentActivity()?.finish()
                        finish()
                    }
                    else -> {
                        SnackbarHelper.showErrorSnackbar(llGInforoot, body.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * Unlike the other actions, the response handling is wrapped in a catch, so a null body or
     * missing message is logged instead of crashing.
     */
    private fun leaveGroup() {
        if (!AppUtils.checkNetworkConnected(this@GroupInfoActivity, true)) return
        showProgressDialog(this)
        val service = ApiClient().createService(GroupApi::class.java)
        val call = service.leaveGroup(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            groupId,
            this.getLanguage()
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (!response.isSuccessful) return
                try {
                    val body = response.body()
                    when {
                        body!!.responseCode == 200 -> {
                            EventBus.getDefault().post(GroupListEvent(true))
                            GroupFeedActivity.getCurrentActivity()?.finish()
                            finish()
                        }
                        else -> {
                            SnackbarHelper.showErrorSnackbar(llGInforoot, body.responseMessage!!, 2000)
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Runs only after the mute dialog is confirmed, and on success it closes both group screens.
     */
    private fun unfollowGroup() {
        if (!AppUtils.checkNetworkConnected(this@GroupInfoActivity, true)) return
        showProgressDialog(this)
        val service = ApiClient().createService(GroupApi::class.java)
        val call = service.unfollowGroup(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            groupId,
            this.getLanguage()
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (!response.isSuccessful) return
                val body = response.body()
                when {
                    body!!.responseCode == 200 -> {
                        // adminFlag changes just before this activity finishes.
                        adminFlag=3
                        GroupFeedActivity.getCurrentActivity()?.finish()
                        finish()
                        EventBus.getDefault().post(GroupListEvent(true))
                        SnackbarHelper.showPrimarySnackbar(llGInforoot, body.responseMessage!!, 2000)
                    }
                    else -> {
                        SnackbarHelper.showErrorSnackbar(llGInforoot, body.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * Runs on the main thread and ignores the event's contents. Every GroupListEvent, including
     * those posted by this class, clears the list and loads it again from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupiListUpdate(event: GroupListEvent) {
        // The list is cleared together with reset so that the list and the scroller's offset both
        // start from the beginning.
        memberList.clear()
        myGroupMemberAdapter.notifyDataSetChanged()
        // Reset pagination for fresh data
        loadMoreHelper.reset()
        loadMoreHelper.loadMore()
    }

    /**
     * Any return from the profile screen, whatever its result code, triggers a full reload in
     * onActivityResult.
     */
    override fun onRowAdded(position: Int, id: Long) {
        startActivityForResult(Intent(this, UserProfileActivityNwq::class.java).putExtra("USER_ID", id).putExtra("G_ID", groupId), profileRequestCode)
    }

    /**
     * position is the adapter index captured when the request is sent, and it is used unchanged
     * once the server answers.
     */
    override fun onRowRemoved(position: Int, id: Long) {
        if (!AppUtils.checkNetworkConnected(this@GroupInfoActivity, true)) return
        showProgressDialog(this)
        val service = ApiClient().createService(GroupApi::class.java)
        val call = service.removeGroupMember(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            groupId,
            id,
            this.getLanguage()
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (!response.isSuccessful) return
                val body = response.body()
                when {
                    body!!.responseCode == 200 -> {
                        // notifyItemRemoved animates the removal, and the range change makes the
                        // rows after it rebind with their new positions.
                        memberList.removeAt(position)
                        myGroupMemberAdapter.notifyItemRemoved(position)
                        myGroupMemberAdapter.notifyItemRangeChanged(position, memberList.size)
                    }
                    else -> {
                        SnackbarHelper.showErrorSnackbar(llGInforoot, body.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * Sends 1 as the third makeModerator argument and, on success, sets the row's type to 1.
     */
    override fun onRowMoved(position: Int, id: Long) {
        if (!AppUtils.checkNetworkConnected(this@GroupInfoActivity, true)) return
        showProgressDialog(this)
        val service = ApiClient().createService(GroupApi::class.java)
        val call = service.makeModerator(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            groupId,
            id,
            1,
            this.getLanguage()
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (!response.isSuccessful) return
                val body = response.body()
                when {
                    body!!.responseCode == 200 -> {
                        // A failed cast or an index outside the list is swallowed here, which
                        // leaves that row's display unchanged.
                        try {
                            (memberList[position] as UserListResponseFields).type = 1
                            myGroupMemberAdapter.notifyItemChanged(position)
                        } catch (e: Exception) {

                        }
                    }
                    else -> {
                        SnackbarHelper.showErrorSnackbar(llGInforoot, body.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    /**
     * The reverse of onRowMoved: it sends 0 and sets type to 2. This branch has no try, so a
     * failed cast or a bad index throws.
     */
    override fun onRowChanged(position: Int, id: Long) {
        if (!AppUtils.checkNetworkConnected(this@GroupInfoActivity, true)) return
        showProgressDialog(this)
        val service = ApiClient().createService(GroupApi::class.java)
        val call = service.makeModerator(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + prefs.getString("AUTHORIZATION", ""),
            groupId,
            id,
            0,
            this.getLanguage()
        )
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (!response.isSuccessful) return
                val body = response.body()
                when {
                    body!!.responseCode == 200 -> {
                        (memberList[position] as UserListResponseFields).type = 2
                        myGroupMemberAdapter.notifyItemChanged(position)
                    }
                    else -> {
                        SnackbarHelper.showErrorSnackbar(llGInforoot, body.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The two request codes differ, so only one of these branches runs for a given result.
        if (requestCode == 181 && resultCode == Activity.RESULT_OK) {
            memberList.clear()
            myGroupMemberAdapter.notifyDataSetChanged()
            // Reset pagination for fresh data
            loadMoreHelper.reset()
            loadMoreHelper.loadMore()
        }
        // No result-code check here: both RESULT_OK and a cancel from the profile screen reload
        // the list.
        if (requestCode == profileRequestCode) {
            memberList.clear()
            myGroupMemberAdapter.notifyDataSetChanged()
            // Reset pagination for fresh data
            loadMoreHelper.reset()
            loadMoreHelper.loadMore()
        }
    }

    /**
     * Every dialog dismissal sets all three buttons to the border style with primary text. That
     * includes the mute button, even though updateMuteButton gives it the filled style when
     * memberStatus is not 3.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        btn_unfollowGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border)
        btn_deleteGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border)
        btn_leaveGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border)
        btn_unfollowGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        btn_deleteGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        btn_leaveGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }
    
    /**
     * Called only once from setupViews, so later changes to memberStatus do not update the label
     * or style.
     */
    private fun updateMuteButton() {
        if (memberStatus == 3) {
            // Show "Unmute" when muted
            btn_unfollowGroup.text = getString(R.string.unmute)
            btn_unfollowGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue_border)
            btn_unfollowGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        } else {
            // Show "Mute" when not muted
            btn_unfollowGroup.text = getString(R.string.mute)
            btn_unfollowGroup.setBackgroundResource(R.drawable.bg_rounded_corner_blue)
            btn_unfollowGroup.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        }
    }
}
