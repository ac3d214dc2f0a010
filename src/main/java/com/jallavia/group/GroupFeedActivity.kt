/*
 * Shows one group's paged feed and runs the group actions around it. setupViews reads the group
 * id, admin value, member status and category from the launching intent, then fills the join
 * badge, the description and the options sheet, and wires the EndlessScroller so that each load
 * request calls loadFeeds. loadFeeds appends pages to feedList and passes each response through
 * applyGroupInfo, which refreshes the title and admin value from the server. Adapter events arrive
 * through the MapEventListener callbacks, which this activity maps to delete, like, unlike,
 * comment, share, report and member-removal requests. Each request checks the network, shows
 * progress and, on a 200 code, updates feedList or posts a GroupListEvent and finishes. EventBus
 * registration runs from onStart to onDestroy, and the companion holds the live instance that
 * reportUser reads.
 */
package com.jallavia.group

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.MapEventListener
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.events.CommentEvent
import com.jallavia.events.GroupFeedEvent
import com.jallavia.events.GroupListEvent
import com.jallavia.feed.AddFeedActivity
import com.jallavia.other.CommentListFragment
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.ImageLoader
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.network.ApiClient
import com.network.api.FeedApi
import com.network.api.GroupApi
import com.network.api.LikeApi
import com.network.api.UserApi
import com.network.model.FeedListResponse
import com.network.model.FeedListResponseData
import com.network.model.FeedResponseFields
import com.network.model.SuccessResponse
import com.network.model.UserMasterResponseFields
import java.io.File
import kotlinx.android.synthetic.main.activity_group_feed.*
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This activity is responsible for showing Group feed and more module related to group.
 */
class GroupFeedActivity : BaseActivity(), MapEventListener {

    /**
     * Confirmation dialogs are kept in fields so that the confirm click inside them can dismiss
     * them. Each one is replaced every time its option is tapped in the options sheet.
     */
    private var deleteDialog: Dialog? = null
    private var leaveDialog: Dialog? = null
    /**
     * Membership value from the memberStatus extra. setupViews branches on 0, 1, 2, 3, 4, 5 and
     * 11. The join badge calls joinGroup only while the value is 11, and the current value is
     * forwarded to GroupInfoActivity.
     */
    private var memberStatus = 0
    /**
     * The value 2 unlocks every option in the sheet and the add-member button. It starts from the
     * IS_ADMIN extra and is overwritten by the member type in each feed response that carries one.
     */
    private var isAdmin = 0
    /**
     * Feed index whose comment sheet was opened last. onCommentCountReceived adds incoming counts
     * to the item at this index.
     */
    private var lastPosition = 0
    private var groupId: Long = 0
    /**
     * Set from the result of ChangeGroupImageActivity. It is read only by updateGroup when
     * isNameUpdate is false.
     */
    private var imageFile: File? = null
    private lateinit var feedAdapter: GroupFeedAdapter
    private lateinit var loadMore: EndlessScroller
    /**
     * This list is shared by reference with the adapter and the scroller. Every change made here
     * must be followed by an adapter notify call, or the rows go out of step with the data.
     */
    private val feedList = ArrayList<Any?>()
    /**
     * Filled from the G_IMAGE extra when present and handed to ChangeGroupImageActivity; it stays
     * empty when the extra is absent.
     */
    private var groupImage = ""
    /**
     * onActivityResult matches this request code to recognise the result of
     * ChangeGroupImageActivity.
     */
    private val imageRequestCode = 466
    private var imagePath = ""

    /**
     * Sends a request to join the current group and updates the join view with the result.
     */
    private fun joinGroup() {

        // With no connection, nothing is sent and no progress is shown; every request method in
        // this class starts with this check.
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }

        showProgressDialog(this)
        val groupApi = ApiClient().createService(GroupApi::class.java)

        // The request carries the nonce, timestamp and signature, the bearer token from the
        // AUTHORIZATION preference, the group id and the language. The other request methods here
        // build their calls the same way.
        groupApi.joinMember(RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", ""),
            groupId,
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            // A transport failure only logs and hides the progress. memberStatus and the badge
            // stay as they were, so the user can tap again.
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                dismissProgressDialog()
                // A response outside the HTTP 2xx range only hides the progress. Inside that
                // range, the body's responseCode alone decides between success and error.
                if (response.isSuccessful) {
                    val successResponse = response.body()!!
                    when (successResponse.responseCode) {
                        200 -> {

                            // After a successful join the status leaves 11, so the llJoined click
                            // no longer calls joinGroup: category 1 becomes joined, others pending.
                            memberStatus = if (intent.getIntExtra("G_CATEGORY", 0) == 1) 1 else 0

                            // set joined icon replacing with join button.
                            llJoined.visibility = View.VISIBLE

                            // The badge image and text follow the category extra. Category 1 shows
                            // the joined state; any other value shows the pending-request state.
                            if (intent.getIntExtra("G_CATEGORY", 0) == 1) {
                                imgIconJoin.setImageResource(R.drawable.joined)
                            } else {
                                imgIconJoin.setImageResource(R.drawable.help_small)
                            }
                            // set joined text replacing with join button.

                            if (intent.getIntExtra("G_CATEGORY", 0) == 1) {
                                txtJoinRequest.text = getString(R.string.joined)
                            } else {

                                txtJoinRequest.text = getString(R.string.lbl_request_pending)
                            }
                            SnackbarHelper
                                .showPrimarySnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                        else -> {
                            // A rejected join sets memberStatus to 0, so the badge click stops
                            // calling joinGroup until setupViews runs again.
                            memberStatus = 0
                            SnackbarHelper
                                .showErrorSnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                    }
                }
            }
        })
    }

    /**
     * Deletes a feed post of the group.
     * @param position is the position of the post in the feed list.
     * @param feedId is the id of the post to delete.
     */
    private fun deleteFeed(position: Int, feedId: Long) {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)
        val feedApi = ApiClient().createService(FeedApi::class.java)

        feedApi.deleteFeed(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", ""),
            feedId,
            groupId,
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()!!
                    when (successResponse.responseCode) {
                        200 -> {
                            // The position comes from the adapter callback and is removed without
                            // checking the feed id, so the list must not have shifted since the
                            // tap. The range notify rebinds the rows that follow. For example,
                            // removing index 2 of 5 items moves items 3 and 4 down to 2 and 3.
                            feedList.removeAt(position)
                            feedAdapter.notifyItemRemoved(position)
                            feedAdapter.notifyItemRangeChanged(position, feedList.size)
                            SnackbarHelper
                                .showPrimarySnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                        else -> {
                            SnackbarHelper
                                .showErrorSnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                    }

                    // This runs for both outcomes, so the empty message appears once the last post
                    // is removed.
                    updateEmptyView()
                }
            }


        })
    }

    /**
     * Load feed will load feeds for selected group.
     */
    private fun loadFeeds() {
        if (!AppUtils.checkNetworkConnected(this, true)) return
        // Only the first page (offset 0) shows the pull-to-refresh spinner; later pages load
        // without it.
        if (loadMore.getOffset() == 0) gFeedPullToRefresh.isRefreshing = true
        val feedApi = ApiClient().createService(FeedApi::class.java)

        // The page is chosen by the scroller's current offset, not by the offset argument passed
        // to the listener. The group id follows the token, and the remaining filters are passed as
        // 0, null and an empty string.
        feedApi.feedGet(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            loadMore.getOffset(),
            "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", ""),
            groupId,
            0,
            null,
            "",
            getLanguage()
        ).enqueue(object : Callback<FeedListResponse> {
            override fun onFailure(call: Call<FeedListResponse>, t: Throwable) {
                t.printStackTrace()
                gFeedPullToRefresh.isRefreshing = false
            }

            override fun onResponse(
                call: Call<FeedListResponse>,
                response: Response<FeedListResponse>
            ) {
                gFeedPullToRefresh.isRefreshing = false
                if (response.isSuccessful) {
                    val headers = response.headers()
                    // When the X-Authenticated header is exactly "false", the user is logged out
                    // and nothing else is applied. A missing header gives null, which does not
                    // equal "false", so the page is processed normally.
                    if (headers["X-Authenticated"].equals("false", ignoreCase = false)) {
                        AppUtils.logout(this@GroupFeedActivity)
                        return
                    }
                    val successResponse = response.body()!!
                    when (successResponse.responseCode) {
                        200 -> {
                            // Group info is applied before the null and empty checks, so the title
                            // and admin state update even when the page holds no posts.
                            applyGroupInfo(response.body()!!.responseData)
                            if (response.body()!!.responseData == null) return
                            // An empty or missing page returns early, skipping configure and
                            // onLoadFinished, so the paging state stays as it was.
                            if (response.body()!!.responseData!!.feedList.isNullOrEmpty()) {
                                updateEmptyView()
                                return
                            }
                            // The limit and total count from the server are given to the scroller
                            // on every page, before the items are appended.
                            loadMore.configure(
                                response.body()!!.responseData!!.limit!!.toInt(),
                                response.body()!!.responseData!!.totalCount!!
                            )
                            // Pages are appended. Refresh and onGroupFeedReceived clear the list
                            // and reset the scroller first, so a new first page does not duplicate
                            // items.
                            feedList.addAll(response.body()!!.responseData!!.feedList!!)
                            feedAdapter.notifyDataSetChanged()
                            loadMore.onLoadFinished()
                        }
                        else -> {
                            // A non-200 code reports the failure to the scroller and leaves
                            // feedList unchanged.
                            loadMore.onLoadFailed()
                        }
                    }
                    updateEmptyView()
                }

            }
        })
    }


    /** Setviews method will setup all the views and its related stuff like click listners also.*/

    private fun setupViews() {
        imgRightNav.visibility = View.VISIBLE
        imgRightNav.setImageResource(R.drawable.options_white)

        // Missing extras default to 0, and a group id of 0 is still sent in every request.
        groupId = intent.getLongExtra("G_ID", 0)
        isAdmin = intent.getIntExtra("IS_ADMIN", 0)
        memberStatus = intent.getIntExtra("memberStatus", 0)


        if (intent.hasExtra("G_IMAGE")) {
            groupImage = intent.getStringExtra("G_IMAGE")!!
        }

        // The adapter receives isAdmin as it stands now; applyGroupInfo later writes the server
        // value into its feedType.
        feedAdapter = GroupFeedAdapter(isAdmin, feedList, getPreferences(), this)

        feedList.clear()
        feedAdapter.notifyDataSetChanged()
        recyclerGroupFeed.adapter = feedAdapter
        recyclerGroupFeed.layoutManager = LinearLayoutManager(this)

        // The scroller watches the recycler and shares feedList. Its listener turns each load
        // request into a loadFeeds call, and loadFeeds reads the offset back from the scroller.
        loadMore = EndlessScroller(recyclerGroupFeed, feedList)
        loadMore.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMoreRequested(offset: Int) {
                loadFeeds()

            }

            override fun onLoadMore() {}
        })

        // The first load starts only after the adapter and scroller exist, because loadFeeds uses
        // both of them.
        loadMore.loadMore()
        // Refresh empties the list and resets the scroller before asking it to load again, so
        // paging restarts from offset 0.
        gFeedPullToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                feedList.clear()
                feedAdapter.notifyDataSetChanged()
                loadMore.reset()
                loadMore.loadMore()
                gFeedPullToRefresh.isRefreshing = false

            }


        })


        recyclerGroupFeed.setHasFixedSize(true)

        // AddFeedActivity receives the group id. This screen reloads only on refresh or when a
        // GroupFeedEvent with isGroupFeed set arrives.
        llAddFeed.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@GroupFeedActivity, AddFeedActivity::class.java)
                intent.putExtra("G_ID", groupId)
                startActivity(intent)
            }
        })

        // A missing or empty G_DESC shows the no-description text.
        if (intent.getStringExtra("G_DESC").isNullOrEmpty()) {
            txtGroupDescription.text = getString(R.string.lbl_no_description_found)

        } else {
            // unescapeJava decodes Java escape sequences in the description. A malformed escape
            // raises IllegalArgumentException, and in that case the raw extra is shown unchanged.
            txtGroupDescription.text = try {
                StringEscapeUtils.unescapeJava(intent.getStringExtra("G_DESC"))
            } catch (e: IllegalArgumentException) {
                intent.getStringExtra("G_DESC")
            }
        }

        // Member status 0: the user is not part of the group yet.
        if (memberStatus == 0) {
            llJoined.visibility = View.VISIBLE
            // Category 1 shows the joined badge and enables group info; any other category shows
            // the pending text and disables group info. Both checks set the same flags, so the
            // pair always agrees.
            if (intent.getIntExtra("G_CATEGORY", 0) == 1) {

                imgIconJoin.setImageResource(R.drawable.joined)
                llGroupInfo.isClickable = true
                llGroupInfo.isEnabled = true
            } else {

                imgIconJoin.setImageResource(R.drawable.help_small)
                llGroupInfo.isClickable = false
                llGroupInfo.isEnabled = false

            }

            if (intent.getIntExtra("G_CATEGORY", 0) == 1) {

                txtJoinRequest.text = getString(R.string.joined)
                llGroupInfo.isClickable = true
                llGroupInfo.isEnabled = true
            } else {

                txtJoinRequest.text = getString(R.string.lbl_request_pending)

                llGroupInfo.isClickable = false
                llGroupInfo.isEnabled = false
            }


        } else if (memberStatus == 1) {
            llJoined.visibility = View.VISIBLE
            imgIconJoin.setImageResource(R.drawable.joined)

            txtJoinRequest.text = getString(R.string.joined)
            llGroupInfo.isClickable = true
            llGroupInfo.isEnabled = true
        } else if (memberStatus == 11) {

            // Status 11 shows the add icon with join text (category 1) or join-request text (other
            // categories). It is the only state in which the badge click calls joinGroup.
            llJoined.visibility = View.VISIBLE
            imgIconJoin.setImageResource(R.drawable.ic_add_circle_outline_blue)
            txtJoinRequest.text =
                getString(if (intent.getIntExtra("G_CATEGORY", 0) == 1) R.string.lbl_join
                else R.string.lbl_join_request)
            llGroupInfo.isClickable = false
            llGroupInfo.isEnabled = false
        } else if (memberStatus == 2) {
            // Statuses 2, 3 and 4 hide the badge and enable group info. Status 5 hides the badge
            // and disables group info. Any status not listed falls through to the joined display.
            llJoined.visibility = View.GONE
            llGroupInfo.isClickable = true
            llGroupInfo.isEnabled = true
        } else if (memberStatus == 3) {
            llJoined.visibility = View.GONE
            llGroupInfo.isClickable = true
            llGroupInfo.isEnabled = true
        } else if (memberStatus == 4) {

            llJoined.visibility = View.GONE
            llGroupInfo.isClickable = true
            llGroupInfo.isEnabled = true
        } else if (memberStatus == 5) {

            llJoined.visibility = View.GONE
            llGroupInfo.isClickable = false
            llGroupInfo.isEnabled = false
        } else {
            llJoined.visibility = View.VISIBLE
            imgIconJoin.setImageResource(R.drawable.joined)

            txtJoinRequest.text = getString(R.string.joined)

            llGroupInfo.isClickable = true
            llGroupInfo.isEnabled = true
        }
        //  For public & private
        if (intent.getIntExtra("G_CATEGORY", 0) == 1) {
            rlList.visibility = View.VISIBLE
            llAddFeed.visibility = View.VISIBLE
        } else {
            // For categories other than 1, the feed list and add-post button stay hidden while the
            // status is 11 or 0, and every other status shows them. Category 1 always shows them.
            if (memberStatus == 11) {
                rlList.visibility = View.GONE
                llAddFeed.visibility = View.GONE
            } else if (memberStatus == 0) {

                rlList.visibility = View.GONE
                llAddFeed.visibility = View.GONE
            } else {
                rlList.visibility = View.VISIBLE
                llAddFeed.visibility = View.VISIBLE
            }
        }


        val preferences = getPreferences()

        // USER_PREF must hold a stored user. Gson returns null for an empty string, and the
        // profile image line below would then throw.
        val user = Gson().fromJson(
            PrefsHelper.get(preferences, "USER_PREF", ""),
            UserMasterResponseFields::class.java
        )


        ImageLoader.with(this).load(user.vProfilePic).into(imgUserProfile)

        // The options sheet reuses the post pop-up layout and renames its five buttons for group
        // actions. It is built anew on every tap, so the isAdmin value at tap time decides which
        // buttons show.
        imgRightNav.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val view = View.inflate(this@GroupFeedActivity, R.layout.pop_up_feed, null)
                val dialog = Dialog(this@GroupFeedActivity)
                dialog.setContentView(view)
                // Full width, wrap height, a transparent background and bottom gravity make the
                // dialog sit at the foot of the screen.
                dialog.window!!.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT

                )
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val wlp = dialog.window!!.attributes
                wlp.gravity = Gravity.BOTTOM
                dialog.window!!.attributes = wlp


                dialog.findViewById<AppCompatButton>(R.id.textHidePost).text =
                    getString(R.string.delete_group)
                dialog.findViewById<AppCompatButton>(R.id.textViewUserProf).text =
                    getString(R.string.leave_group)
                dialog.findViewById<AppCompatButton>(R.id.textUnfollowUser).text =
                    getString(R.string.manage_members)
                dialog.findViewById<AppCompatButton>(R.id.textReportPost).text =
                    getString(R.string.manage_group_name)
                dialog.findViewById<AppCompatButton>(R.id.textRemovePost).text =
                    getString(R.string.manage_group_image)

                // Admins (value 2) see all five options; everyone else sees only leave group.
                if (isAdmin == 2) {

                    dialog.findViewById<AppCompatButton>(R.id.textHidePost).visibility = View.VISIBLE
                    dialog.findViewById<AppCompatButton>(R.id.textViewUserProf).visibility = View.VISIBLE
                    dialog.findViewById<AppCompatButton>(R.id.textUnfollowUser).visibility = View.VISIBLE
                    dialog.findViewById<AppCompatButton>(R.id.textReportPost).visibility = View.VISIBLE
                    dialog.findViewById<AppCompatButton>(R.id.textRemovePost).visibility = View.VISIBLE
                } else {

                    dialog.findViewById<AppCompatButton>(R.id.textHidePost).visibility = View.GONE
                    dialog.findViewById<AppCompatButton>(R.id.textViewUserProf).visibility = View.VISIBLE
                    dialog.findViewById<AppCompatButton>(R.id.textUnfollowUser).visibility = View.GONE
                    dialog.findViewById<AppCompatButton>(R.id.textReportPost).visibility = View.GONE
                    dialog.findViewById<AppCompatButton>(R.id.textRemovePost).visibility = View.GONE
                }
                dialog.findViewById<AppCompatButton>(R.id.textHidePost).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {

                        // The confirm dialog is stored in deleteDialog so its own button can
                        // dismiss it. The sheet closes at once, before the user confirms, and
                        // deleteGroup runs only from the confirm button.
                        deleteDialog = AppUtils.showSingleButtonDialog(
                            this@GroupFeedActivity,
                            getString(R.string.delete_group),
                            getString(R.string.are_you_sure_to_delete_group),
                            getString(R.string.delete),
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    deleteGroup()
                                    deleteDialog!!.dismiss()
                                }
                            })
                        dialog.dismiss()
                    }
                })
                dialog.findViewById<AppCompatButton>(R.id.textViewUserProf)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {

                            // Leaving uses the same confirm flow: leaveGroup runs only from the
                            // confirm button, and leaveDialog lets that button close the dialog.
                            leaveDialog = AppUtils.showSingleButtonDialog(
                                this@GroupFeedActivity,
                                getString(R.string.leave_group),
                                getString(R.string.are_you_sure_to_leave_group),
                                getString(R.string.leave),
                                object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        leaveGroup()
                                        leaveDialog!!.dismiss()
                                    }
                                })
                            dialog.dismiss()
                        }
                    })
                dialog.findViewById<AppCompatButton>(R.id.textUnfollowUser)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Manage members reuses the group info click, so it opens
                            // GroupInfoActivity with the current isAdmin and memberStatus.
                            performGroupInfoClick()
                            dialog.dismiss()
                        }
                    })
                dialog.findViewById<AppCompatButton>(R.id.textReportPost)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Change name opens the edit dialog; change image at the next option
                            // goes through ChangeGroupImageActivity and onActivityResult.
                            showEditGroupNameDialog()
                            dialog.dismiss()
                        }
                    })
                dialog.findViewById<AppCompatButton>(R.id.textRemovePost)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            startChangeGroupImage()
                            dialog.dismiss()
                        }
                    })
                dialog.findViewById<AppCompatButton>(R.id.btnCancelDialog).setOnClickListener(
                    DialogDismissListener(dialog)
                )
                dialog.show()
            }
        })


        // Non-admins get INVISIBLE rather than GONE, so the button keeps its space in the layout.
        // applyGroupInfo sets the visibility again on every response.
        if (isAdmin != 2)
            llAddMember.visibility = View.INVISIBLE

        llAddMember.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@GroupFeedActivity, AddMemberActivity::class.java)
                intent.putExtra("IS_INSIDE_GROUP", true)
                intent.putExtra("G_ID", groupId)
                startActivity(intent)

            }
        })
        // Group info receives the live isAdmin and memberStatus, so it gets any value changed by a
        // feed response or a join.
        llGroupInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val groupInfoIntent = Intent(this@GroupFeedActivity, GroupInfoActivity::class.java)
                groupInfoIntent.putExtra("IS_INSIDE_GROUP", true)
                groupInfoIntent.putExtra("IS_ADMIN", isAdmin)
                groupInfoIntent.putExtra("memberStatus", memberStatus)
                groupInfoIntent.putExtra("G_ID", groupId)
                startActivity(groupInfoIntent)


            }
        })
        // The listener is always attached, but it joins only while memberStatus is 11. A tap after
        // a join succeeds or fails therefore does nothing.
        llJoined.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (memberStatus == 11) {
                    joinGroup()
                }
            }
        })

    }

    /**
     * Likes a feed post.
     * @param position is current position on list.
     * @param feedId is feed id.
     */
    private fun likeFeed(position: Int, feedId: Long) {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)
        val feedApi = ApiClient().createService(LikeApi::class.java)



        feedApi.likePost(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", ""),
            feedId,
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()!!
                    when (successResponse.responseCode) {
                        200 -> {
                            // The list holds Any?, so the item is cast to FeedResponseFields.
                            // totalLike is raised by one locally, for example from 4 to 5, without
                            // reloading the post, and only that row is rebound.
                            val group = feedList[position] as FeedResponseFields
                            group.isLike = 1
                            group.totalLike = group.totalLike!!.toInt() + 1
                            feedAdapter.notifyItemChanged(position)
                        }
                        else -> {
                            SnackbarHelper
                                .showErrorSnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                    }
                }
            }
        }) }

    /**
     * Deletes the current group.
     */
    private fun deleteGroup() {

        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)
        val groupApi = ApiClient().createService(GroupApi::class.java)

        groupApi.deleteGroup(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", ""),
            groupId,
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()!!
                    when (successResponse.responseCode) {
                        200 -> {
                            // Subscribers receive GroupListEvent(true) before this screen
                            // finishes.
                            EventBus.getDefault().post(GroupListEvent(true))
                            finish()
                            SnackbarHelper
                                .showPrimarySnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                        else -> {
                            SnackbarHelper
                                .showErrorSnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                    }
                }
            }
        })
    }

    /**
     * LeaveGroup is used to implement if user want to remove himself from particular group.
     */
    private fun leaveGroup() {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)
        val groupApi = ApiClient().createService(GroupApi::class.java)

        groupApi.leaveGroup(RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", ""),
            groupId,
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()!!
                    when (successResponse.responseCode) {
                        200 -> {

                            // Same exit path as deleteGroup: post GroupListEvent(true), then
                            // finish.
                            EventBus.getDefault().post(GroupListEvent(true))
                            finish()
                            SnackbarHelper
                                .showPrimarySnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)

                        }
                        else -> {
                            SnackbarHelper
                                .showErrorSnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                    }
                }
            }
        })
    }

    /**
     * StartChangeGroupImage is called to navigate next activity in order to change group image/picture.
     */
    private fun startChangeGroupImage() {

        val intent = Intent(this, ChangeGroupImageActivity::class.java)
        intent.putExtra("G_IMAGE", groupImage)
        // The result returns to onActivityResult under imageRequestCode, which stores the chosen
        // file and uploads it.
        startActivityForResult(intent, imageRequestCode)
    }

    /**
     * ShowEditGroupNameDialog is used to performe edit functionality for group name.
     */
    private fun showEditGroupNameDialog() {

        val dialog = Dialog(this)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // requestWindowFeature must be called before setContentView, which is why the content is
        // set after it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is not cancelable, so back presses and outside touches leave it open; only
        // the cancel and OK buttons close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_change_group_name_dialog)
        // The field is prefilled from the G_NAME extra given at launch, not from the name in the
        // latest feed response.
        dialog.findViewById<AppCompatEditText>(R.id.editGroupName).setText(intent.getStringExtra("G_NAME"))
        dialog.findViewById<AppCompatTextView>(R.id.textDCancel).setOnClickListener(
            DialogCancelListener(dialog)
        )

        dialog.findViewById<AppCompatTextView>(R.id.textDOk)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // An empty name keeps the dialog open and shows an error. Text made only of
                    // spaces is not empty and passes this check.
                    if (TextUtils.isEmpty(dialog.findViewById<AppCompatEditText>(R.id.editGroupName).text.toString())) {

                        SnackbarHelper.showErrorSnackbar(
                            llGFeedRoot,
                            getString(R.string.group_name_can_not_be_blank),
                            2000
                        )
                        return
                    }
                    // The name is Java-escaped before it is sent, the counterpart of the
                    // unescapeJava used when applyGroupInfo sets the title; for example, a tab is
                    // sent as a backslash followed by t. On success, updateGroup finishes this
                    // activity.
                    updateGroup(
                        StringEscapeUtils.escapeJava(
                            dialog.findViewById<AppCompatEditText>(R.id.editGroupName).text.toString()
                        ), true
                    )
                    dialog.dismiss()
                }
            })
        dialog.show()
    }

    /**
     * PerformGroup method is used to performe click on action button.
     */
    private fun performGroupInfoClick() {

        // This runs llGroupInfo's own click listener, so both paths open GroupInfoActivity with
        // the same extras.
        llGroupInfo.performClick()
    }

    /**
     * Removes a member from the current group.
     * @param memberId is member id of particular group.
     */
    private fun removeGroupMember(memberId: Long) {

        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)
        val groupApi = ApiClient().createService(GroupApi::class.java)

        groupApi.removeGroupMember(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", ""),
            groupId,
            memberId,
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()!!
                    when (successResponse.responseCode) {
                        200 -> {

                            // Success only shows the message; feedList is neither changed nor
                            // reloaded.
                            SnackbarHelper
                                .showPrimarySnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)

                        }
                        else -> {
                            SnackbarHelper
                                .showErrorSnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                    }
                }
            }
        })
    }

    /**
     * ReportUser method is used to report particular  user.
     * @param userId is just used for user id.
     * @param dialog is the report dialog, cancelled on success.
     * @param message is message which is used for user report.
     */
    private fun reportUser(userId: Long, dialog: Dialog, message: String) {
        // The context, preferences and progress dialog come from the companion's currentActivity
        // rather than from this instance, so it must be set. onCreate sets it and onDestroy clears
        // it.
        if (!AppUtils.checkNetworkConnected(currentActivity as Context, true)) return
        showProgressDialog(currentActivity as Context)
        val userApi = ApiClient().createService(UserApi::class.java)

        userApi.addUserReport(
            RequestSigner.getNonce(), RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get((currentActivity as BaseActivity).getPreferences(), "AUTHORIZATION", ""),
            userId, message,
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()!!
                    when (successResponse.responseCode) {
                        200 -> {
                            SnackbarHelper
                                .showPrimarySnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                            // The report dialog closes only on success, so after an error the user
                            // can edit the message and send again.
                            dialog.cancel()
                        }
                        else -> {
                            SnackbarHelper
                                .showErrorSnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                        }
                    }
                }
            }

        })

    }

    /**
     * UpdateEmptyViews method is used to show messages in case if user feed is not there.
     */
    private fun updateEmptyView() {

        // Called after each feed response and after each delete, so the message follows the list
        // size at those points.
        if (feedList.size > 0) {
            txtNoPost.visibility = View.GONE
        } else {
            txtNoPost.visibility = View.VISIBLE
            txtNoPost.text = getString(R.string.no_result_found)

        }


    }

    /**
     * Unlkefeed method is used to implementation if user want to unlike feeds.
     * @param position is current position of particular list.
     * @param feedId is the id of the post to unlike.
     */
    private fun unlikeFeed(position: Int, feedId: Long) {
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)
        val feedApi = ApiClient().createService(LikeApi::class.java)


        feedApi.likeIPostIdDelete(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", ""),
            feedId,
            getLanguage()
        )
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    t.printStackTrace()
                    dismissProgressDialog()
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        val successResponse = response.body()!!
                        when (successResponse.responseCode) {
                            200 -> {
                                // Mirror of likeFeed: it sets isLike to 0 and lowers totalLike by
                                // one, for example from 5 to 4, then rebinds only that row.
                                val group = feedList[position] as FeedResponseFields
                                group.isLike = 0
                                group.totalLike = group.totalLike!!.toInt() - 1
                                feedAdapter.notifyItemChanged(position)
                            }
                            else -> {
                                SnackbarHelper
                                    .showErrorSnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Updates the group name or the group image.
     * @param groupName is the new name of the group.
     * @param isNameUpdate is true when only the name changes, false when the picked image is uploaded.
     */
    private fun updateGroup(groupName: String, isNameUpdate: Boolean) {

        // The defaults describe a name-only update: no file, an empty path and type, and scope 0.
        var fileLength: Long = 0
        var filePath = ""
        var fileContentType = ""
        var imageContainScope = 0
        // An image update needs the imageFile stored by onActivityResult. It sends the file
        // length, the stored path, a fixed image/jpeg type and scope 1.
        if (!isNameUpdate) {
            fileLength = imageFile!!.length()
            filePath = imagePath
            fileContentType = "image/jpeg"
            imageContainScope = 1
        }
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        showProgressDialog(this)
        val groupApi = ApiClient().createService(GroupApi::class.java)

        // Both kinds of update pass the name and two nulls. An image update arrives from
        // onActivityResult with an empty name.
        groupApi.updateGroup(
            RequestSigner.getNonce(),
            RequestSigner.getTimestamp(),
            RequestSigner.getSignature(),
            "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", ""),
            groupId,
            groupName,
            null,
            imageContainScope,
            null,
            filePath,
            fileLength,
            fileContentType,
            getLanguage()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>,
                response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful) {
                    val successResponse = response.body()!!

                    when (successResponse.responseCode) {
                        200 -> {
                            SnackbarHelper
                                .showPrimarySnackbar(llGFeedRoot, successResponse.responseMessage!!, 2000)
                            // Success posts GroupListEvent(true) and closes this screen, the same
                            // exit path as leaving or deleting.
                            EventBus.getDefault().post(GroupListEvent(true))
                            finish()
                        }
                        else -> {
                            SnackbarHelper
                                .showErrorSnackbar(
                                    llGFeedRoot,
                                    successResponse.responseMessage!!,
                                    2000
                                )
                        }
                    }
                }
            }

        })

    }

    /**
     * Applies the group name and the user's member type from the feed response.
     * @param data is the feed response data, may be null.
     */
    private fun applyGroupInfo(data: FeedListResponseData?) {

        // When the data or its group info is missing, nothing changes and the title and admin
        // state keep their earlier values.
        if (data == null) return
        val groupResponseFields = data.gropInfo ?: return
        // A missing group name leaves the title set in onCreate from G_NAME.
        groupResponseFields.vGroupName?.let {
            setToolbarTitle(StringEscapeUtils.unescapeJava(it), true, true)
        }


        // A null member type keeps the current isAdmin; otherwise isAdmin becomes the member
        // type's integer value.
        if (groupResponseFields.tiMemberType != null) {

            if (groupResponseFields.tiMemberType!!.toInt().toString().isEmpty())
                isAdmin = 0
            else
                isAdmin = groupResponseFields.tiMemberType!!.toInt()
        }

        // This runs on every page, so the add-member button follows the latest value and is
        // VISIBLE only for 2.
        if (isAdmin != 2)
            llAddMember.visibility = View.INVISIBLE
        else
            llAddMember.visibility = View.VISIBLE


        // The adapter's feedType is kept equal to isAdmin after each response.
        feedAdapter.feedType = isAdmin
    }


    /**
     * A reusable click listener bound to one dialog. dismiss closes the dialog without firing its
     * cancel listener, unlike DialogCancelListener.
     */
    class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }


    /*
   * Helper listener that cancels the given dialog
   */
    class DialogCancelListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.cancel()
        }
    }

    /**
     * OnSlotOpened method is supposed to delete feed.
     * @param position is position reference.
     * @param id is the feed id.
     */
    override fun onSlotOpened(position: Int, id: Long) {
        // The adapter's slot-opened callback deletes the post at once, with no confirmation step
        // in this activity.
        deleteFeed(position, id)
    }

    /**
     * OnSlotClosed method is supposed to initiate user profile activity.
     * @param position is position reference.
     * @param id is the user id.
     */
    override fun onSlotClosed(position: Int, id: Long) {
        // Opens the profile for the user id, with the current group id attached.
        val userProfileIntent = Intent(this, UserProfileActivityNwq::class.java)
        userProfileIntent.putExtra("USER_ID", id)
        userProfileIntent.putExtra("G_ID", groupId)
        startActivity(userProfileIntent)
    }

    /**
     * Builds the report dialog for a user id and returns it. OK starts disabled at half opacity.
     * OkButtonTextWatcher enables it on the first text change and never disables it again. The
     * trimmed message is sent through reportUser, which cancels the dialog on success.
     */
    fun showReportDialog(id: Long): Dialog {

        val dialog = Dialog(this)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // The window feature is requested before setContentView below, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.custom_report_user_alert_dialog)

        dialog.findViewById<AppCompatTextView>(R.id.textOk)
            .setTextColor(ContextCompat.getColor(this, R.color.colorDialogBlue))
        dialog.findViewById<AppCompatTextView>(R.id.textOk)
            .typeface = ResourcesCompat.getFont(this, R.font.roboto_medium)
        dialog.findViewById<AppCompatTextView>(R.id.textOk).isEnabled = false
        dialog.findViewById<AppCompatTextView>(R.id.textOk).alpha = 0.5f

        dialog.findViewById<AppCompatEditText>(R.id.editMessage).addTextChangedListener(
            OkButtonTextWatcher(
                dialog
            )
        )
        dialog.findViewById<AppCompatTextView>(R.id.textOk)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // getTrimText is an AppUtils extension, brought into scope by with(AppUtils).
                    reportUser(
                        id,
                        dialog,
                        with(AppUtils) { dialog.findViewById<AppCompatEditText>(R.id.editMessage).getTrimText() }
                    )
                }
            })
        dialog.show()
        return dialog
    }

    /**
     * OnPageChanged method is supposed to perform report user action.
     * @param position is position reference.
     * @param id is the user id.
     */
    override fun onPageChanged(position: Int, id: Long) {
        showReportDialog(id)
    }

    /**
     * Only onTextChanged acts. Any edit, even one that empties the field, enables OK and restores
     * full opacity.
     */
    class OkButtonTextWatcher(private val dialog: Dialog) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            dialog.findViewById<AppCompatTextView>(R.id.textOk).isEnabled = true
            dialog.findViewById<AppCompatTextView>(R.id.textOk).alpha = 1.0f
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    /**
     * OnDragStarted method shares a link to the feed post.
     * @param position is position reference.
     * @param id is the feed id.
     */
    override fun onDragStarted(position: Int, id: Long) {
        // Shares a plain-text link built from the share_post string and the iPostId of the item at
        // position. The id argument is not used in the link.
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            getString(R.string.share_post) + " " + "http://social.example/feedpost?feed="
                    + (feedList[position] as FeedResponseFields).iPostId.toString()
        )
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, "Share post"))
    }

    /**
     * OnDragEnded method is supposed to remove group user.
     * @param position is position reference.
     * @param id is the member id.
     */
    override fun onDragEnded(position: Int, id: Long) {
        removeGroupMember(id)
    }

    override fun onPlaceSelected(position: Int, name: String, location: LatLng) {
        // The selected place is opened through openMaps with its name and coordinates.
        this.openMaps(name, location.latitude, location.longitude)
    }

    override fun onFocusChanged(position: Int, id: Long) {
        // The position is stored before the sheet opens, so a later CommentEvent updates the
        // comment count of this item.
        lastPosition = position
        val fragment = CommentListFragment()
        val element = feedList[position] as FeedResponseFields
        // The comment sheet receives the feed id and the item's media file.
        val comment = fragment.newInstance(id, element.vMediaFile)
        comment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog)
        comment.show(fragmentManager, "comment_fragment")
    }

    override fun onRangeChanged(position: Int, id: Long, type: Int) {
        // Type 0 likes the post; any other value unlikes it.
        if (type == 0) {
            likeFeed(position, id)
        } else {
            unlikeFeed(position, id)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the image request is handled. The returned file and path
        // are stored, then uploaded through updateGroup with an empty name and isNameUpdate false.
        if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK) {
            // The file comes out of the extras under G_IMAGEFILE and is cast to File, and the path
            // comes from G_IMAGE.
            imageFile = data!!.extras!!["G_IMAGEFILE"] as File
            imagePath = data.getStringExtra("G_IMAGE")!!
            updateGroup("", false)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentCountReceived(commentEvent: CommentEvent) {
        // The event's count is added to the stored total; for example, 3 comments plus a count of
        // 2 gives 5. It targets lastPosition, so it depends on onFocusChanged having set that
        // index for the current list.
        val group = feedList[lastPosition] as FeedResponseFields
        (feedList[lastPosition] as FeedResponseFields).totalComment = (
            group.totalComment!! + commentEvent.count
        )
        feedAdapter.notifyItemChanged(lastPosition)
        feedAdapter.notifyItemRangeChanged(lastPosition, feedList.size)

    }

    companion object {
        /**
         * Static reference to the live instance, read by reportUser and getCurrentActivity.
         * onDestroy clears it only if it still points to the instance being destroyed, so a newer
         * instance is never cleared by an older one.
         */
        private var currentActivity: Activity? = null

        fun getCurrentActivity(): Activity? {
            return currentActivity
        }

    }

    /**
     * Sets the layout and the toolbar title, then sets up the views.
     * @param savedInstanceState is the saved state bundle.
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before the layout and setupViews run, so reportUser can read it from the first
        // adapter callback.
        currentActivity = this
        setContentView(R.layout.activity_group_feed)
        // The G_NAME title shows until a feed response supplies a group name in applyGroupInfo.
        setToolbarTitle(intent.getStringExtra("G_NAME") ?: "", true, true)
        setupViews()
    }

    override fun onDestroy() {
        // The isRegistered check makes this step a no-op when onStart never registered this
        // instance.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        if (currentActivity === this) currentActivity = null
        super.onDestroy()
    }

    /**
     * onGroupFeedReceived is used to handle group feed events.
     * @param groupFeedEvent is just a feed event used to handle feeds.
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupFeedReceived(groupFeedEvent: GroupFeedEvent) {

        // A true flag reloads from the first page with the same steps as pull-to-refresh; false is
        // ignored.
        if (groupFeedEvent.isGroupFeed) {
            feedList.clear()
            feedAdapter.notifyDataSetChanged()
            loadMore.reset()
            loadMore.loadMore()
        }
    }

    override fun onStart() {
        // Registering in onStart and unregistering only in onDestroy keeps events arriving while
        // the screen is stopped. The check avoids a second registration, which EventBus rejects,
        // each time the screen returns.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }


}
