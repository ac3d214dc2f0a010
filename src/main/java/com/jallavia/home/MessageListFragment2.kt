/*
 * Shows either the user's one-to-one chats or their groups in one shared RecyclerView, switching
 * between the two with the tab labels. The group tab loads pages from a signed server request,
 * using EndlessScroller offsets, and appends them to groupList. The chat tab reads chat users from
 * the local database, refreshes their profile data from the server, writes it back, and then
 * rebuilds chatList from the database, filtered by searchKeyword. EventBus chat, group-list and
 * search events, and visibility changes, trigger reloads. setupRecycler must run after isGroupTab
 * changes, because it creates the adapter and scroller that the other methods use.
 */
package com.jallavia.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.ChatListener
import app.callbacks.ProgressListener
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.chat.ChatActivity
import com.jallavia.chat.ChatListAdapter
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.model.ChatMessage
import com.jallavia.chat.model.ChatUser
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.events.ChatEvent
import com.jallavia.events.GroupListEvent
import com.jallavia.events.SearchEvent
import com.jallavia.group.CreateNewGroupActivity
import com.jallavia.group.GroupListAdapter
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.LinearLayoutManagerWrapper
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.GroupApi
import com.network.api.UserApi
import com.network.model.GroupListResponse
import com.network.model.SuccessResponse
import com.network.model.UserInfoListResponse
import kotlinx.android.synthetic.main.fragment_message_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageListFragment2 : BaseFragment(), View.OnClickListener, ProgressListener, ChatListener {
    /**
     * Rows for the group tab. The same list is shared with GroupListAdapter and EndlessScroller,
     * grows one page at a time in loadGroups, and is cleared on refresh, search, events and
     * becoming visible.
     */
    private var groupList = ArrayList<Any?>()
    private lateinit var mGroupListAdapter: GroupListAdapter
    private lateinit var mLoadMoreGroup: EndlessScroller
    /**
     * Picks the tab. setupRecycler, updateEmptyState and the event handlers branch on it, and
     * onClick sets it before rebuilding.
     */
    private var isGroupTab: Boolean = false
    /**
     * Taken from the "IS_GROUP_FEED" argument. When true, setupRecycler starts the first load
     * itself.
     */
    private var isGroupFeed: Boolean = false
    private var deleteDialog: Dialog? = null
    private var leaveDialog: Dialog? = null
    /**
     * Mirrors setUserVisibleHint so onSearch can ignore events while this page is hidden.
     */
    private var isUserVisible = false
    /**
     * Sent with the group request and used by refreshChatList as a case-insensitive filter. Null
     * or empty means no filter. It is reset to null on becoming visible and on pause.
     */
    private var searchKeyword: String? = null
    /**
     * Read from preferences in setupTabs, with 0 as the default, and sent to the group request.
     */
    private var currentUserId: Long = 0L
    /**
     * Chat rows, rebuilt from the database on each refreshChatList call.
     */
    private var chatList = ArrayList<Any>()
    private lateinit var mChatListAdapter: ChatListAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isGroupTab = false

        // Arguments are required: the args!! on the "IS_GROUP" line throws when the fragment has
        // none. A missing "IS_GROUP" key reads as false, which means the chat tab.
        val args = arguments
        if (args != null && args.containsKey("IS_GROUP_FEED")) {
            isGroupFeed = args.getBoolean("IS_GROUP_FEED")
        }

        isGroupTab = args!!.getBoolean("IS_GROUP")

        // setupTabs performs a tab click, which already calls setupRecycler and starts a load. The
        // setupRecycler call after it rebuilds the adapter for the same tab once more.
        setupTabs()
        setupRecycler()
    }

    //------------------setupTabs()------------------
    private fun setupTabs() {
        // Read here because setupTabs runs before any request that sends currentUserId.
        currentUserId = PrefsHelper.get<Long>(preferences, "USER_ID", 0L)!!

        // The starting state matches the chat tab. The performClick below then applies the colours
        // and button of whichever tab was chosen.
        btnCreateGrp.visibility = View.GONE

        textIndividual.setTextColor(
            ContextCompat.getColor(
                activity as Context,
                R.color.colorBlack
            )
        )
        textGroup.setTextColor(
            ContextCompat.getColor(
                activity as Context,
                R.color.colorGray1
            )
        )


        textIndividual.setOnClickListener(this)
        textGroup.setOnClickListener(this)
        btnCreateGrp.setOnClickListener(this)

        // performClick runs onClick synchronously, so the chosen tab's recycler is built and its
        // first load starts before setupTabs returns.
        if (isGroupTab)
            textGroup.performClick()
        else
            textIndividual.performClick()

        // Only stays disabled until setupRecycler, which enables pull-to-refresh in both branches.
        groupPulltoRefresh.isEnabled = false
    }

    //------------------End setupTabs()------------------

    //------------------setupRecycler()------------------
    private fun setupRecycler() {
        // recyclerMessages and groupPulltoRefresh serve both tabs. Each call replaces the adapter,
        // layout manager and refresh listener, and adds another scroll listener.
        if (isGroupTab) {
            groupPulltoRefresh.isEnabled = true
            recyclerMessages
                .visibility = View.VISIBLE
            // The adapter receives this fragment, and the list is cleared, so a tab switch starts
            // empty.
            mGroupListAdapter = GroupListAdapter(groupList, this, false)
            groupList.clear()
            mGroupListAdapter.notifyDataSetChanged()
            recyclerMessages
                .adapter = mGroupListAdapter
            recyclerMessages
                .layoutManager =
                LinearLayoutManagerWrapper(activity)
            // The scroller watches the recycler and shares groupList. Its getOffset value is what
            // loadGroups sends, so reset must come before reloading a cleared list.
            mLoadMoreGroup = EndlessScroller(
                recyclerMessages,
                groupList
            )

            mLoadMoreGroup.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                override fun onLoadMore() {
                }

                // The page number is ignored; loadGroups takes its position from the scroller's
                // offset instead.
                override fun onLoadMoreRequested(mPage: Int) {
                    loadGroups()
                }
            })

            if (isGroupFeed) {
                mLoadMoreGroup.onBottomReached()
            }

            // A refresh empties the list, resets the offset and asks for the first page. The
            // spinner is cleared here, and loadGroups shows its own while its request is pending.
            groupPulltoRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    groupList.clear()
                    mGroupListAdapter.notifyDataSetChanged()
                    mLoadMoreGroup.reset()
                    mLoadMoreGroup.onBottomReached()
                    groupPulltoRefresh.isRefreshing = false
                }
            })
        } else {
            groupPulltoRefresh.isEnabled = true

            // A tap clears HomeActivity's red dot and opens ChatActivity with the user's JID, name
            // and image. Request code 320 is matched in onActivityResult, and the activity must be
            // a HomeActivity or the cast throws.
            val chatListener = object : ChatListener {
                override fun onChatMessage(position: Int, chatUser: ChatUser) {
                    super.onChatMessage(position, chatUser)
                    (activity as HomeActivity).setRedDotVisible(false)
                    val intent = Intent(getContext(), ChatActivity::class.java)
                    intent.putExtra("JID", chatUser.mJid)
                    intent.putExtra("USER_NAME", chatUser.mUserName)
                    intent.putExtra("USER_IMAGE", chatUser.mUrl)
                    startActivityForResult(intent, 320)
                }
            }

            mChatListAdapter = ChatListAdapter(
                chatListener,
                chatList, PrefsHelper.get<Long>(preferences, "USER_ID", 0L).toString()
            )

            chatList.clear()
            mChatListAdapter.notifyDataSetChanged()
            recyclerMessages
                .adapter = mChatListAdapter
            recyclerMessages
                .layoutManager = LinearLayoutManagerWrapper(activity)

            // Without a group feed, the chat load comes from onClick instead.
            if (isGroupFeed) {
                loadChatUsers(true)
            }

            // The spinner is cleared first. loadChatUsers(true) turns it back on only if there are
            // stored users and the network is up.
            groupPulltoRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    chatList.clear()
                    mChatListAdapter.notifyDataSetChanged()
                        groupPulltoRefresh.isRefreshing = false
                        loadChatUsers(true)
                }
            })
        }

        // Any scroll, in either direction, dismisses the search in HomeActivity.
        recyclerMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (activity as HomeActivity).dismissSearch()
            }
        })
    }

    //------------------loadGroups()------------------
    private fun loadGroups() {
        // Returns when the view is gone, because the synthetic view references are then null.
        if (groupPulltoRefresh == null) return
        // When offline, nothing is sent and the scroller is told the load failed.
        if (!AppUtils.checkNetworkConnected(activity as Context, true)) {
            mLoadMoreGroup.onLoadFailed()
            return
        }
        groupPulltoRefresh.isRefreshing = true

        val api = ApiClient().createService(GroupApi::class.java)
        // A signed request: nonce, timestamp and signature from RequestSigner, plus the stored
        // bearer token. currentUserId is narrowed to Int, which keeps only its low 32 bits.
        api.groupList(
            RequestSigner.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${PrefsHelper.get<String>((activity as BaseActivity).prefs, "AUTHORIZATION", "")}",
            mLoadMoreGroup.getOffset(), currentUserId.toInt(),
            searchKeyword, language
        ).enqueue(object : Callback<GroupListResponse> {
            override fun onFailure(call: Call<GroupListResponse>, t: Throwable) {
                if (groupPulltoRefresh != null)
                    groupPulltoRefresh.isRefreshing = false
                mLoadMoreGroup.onLoadFailed()
            }

            override fun onResponse(
                call: Call<GroupListResponse>,
                response: Response<GroupListResponse>
            ) {
                // The response can arrive after the view is destroyed, so nothing is touched then.
                if (groupPulltoRefresh == null) return
                groupPulltoRefresh.isRefreshing = false
                if (response.isSuccessful) {

                    // The header value can be null, and a null equals("false") is false, so a
                    // missing header does not log the user out.
                    if (response.headers().get("X-Authenticated").equals("false")) {
                        AppUtils.logout(activity as Context)
                        return
                    }

                    val mResponse: GroupListResponse? = response.body()
                    // A null body or any code other than 200 goes to onLoadFailed.
                    if (mResponse?.responseCode == 200) {
                        //Success
                        val mResponseData = mResponse.responseData
                        // limit and totalCount must both be present or the !! throws. configure
                        // receives them before the page is appended.
                        val mLimit: Int = mResponseData?.limit!!
                        val mTotalCount: Int = mResponseData.totalCount!!
                        mLoadMoreGroup.configure(
                            mLimit, mTotalCount
                        )

                        groupList.addAll(mResponseData.groupList!!)
                        mGroupListAdapter.notifyDataSetChanged()
                        mLoadMoreGroup.onLoadFinished()
                    } else {
                        //Failed
                        mLoadMoreGroup.onLoadFailed()
                    }
                    // Runs for both body outcomes, but not when the HTTP status is unsuccessful.
                    updateEmptyState()
                }
            }
        })
    }
    //------------------End loadGroups()------------------

    //------------------deleteGroup()------------------
    private fun deleteGroup(position: Int, groupId: Long) {
        // context!! throws if the fragment is detached. The dialog is closed in both callbacks.
        showProgressDialog(context!!)
        // The result is ignored; the request is sent either way
        AppUtils.checkNetworkConnected(context!!, true)

        val api = ApiClient().createService(GroupApi::class.java)
        api.deleteGroup(
            RequestSigner.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${PrefsHelper.get<String>((activity as BaseActivity).prefs, "AUTHORIZATION", "")}",
            groupId,
            language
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
                if(response.isSuccessful) {
                    // A successful status with an empty body throws here.
                    val mResponse = response.body()!!
                    if (mResponse.responseCode == 200) {
                        //Success
                        groupList.removeAt(position)
                        mGroupListAdapter.notifyItemRemoved(position)
                        // Rebinds every row from the removed index onward, so rows that hold their
                        // position see the shifted indexes. For example, deleting row 1 of 5
                        // rebinds from row 1 on.
                        mGroupListAdapter.notifyItemRangeChanged(position, groupList.size)
                        SnackbarHelper.showPrimarySnackbar(
                            flGFeedRoot,
                            mResponse.responseMessage!!,
                            2000
                        )
                        // Shows the empty label when the last group was removed.
                        updateEmptyState()
                    } else {
                        //Failed
                        SnackbarHelper.showErrorSnackbar(
                            flGFeedRoot,
                            mResponse.responseMessage!!,
                            2000
                        )
                    }
                }
            }
        })
    }
    //------------------End deleteGroup()------------------

    //------------------leaveGroup()------------------
    private fun leaveGroup(position: Int, groupId: Long) {
        // Follows the same steps as deleteGroup, but calls the leave endpoint. On success the
        // group is also removed from this list by its captured position.
        showProgressDialog(context!!)
        // The result is ignored; the request is sent either way
        AppUtils.checkNetworkConnected(context!!, true)

        val api = ApiClient().createService(GroupApi::class.java)
        api.leaveGroup(
            RequestSigner.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${PrefsHelper.get<String>((activity as BaseActivity).prefs, "AUTHORIZATION", "")}",
            groupId,
            language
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
                if(response.isSuccessful) {
                    val mResponse = response.body()!!
                    if (mResponse.responseCode == 200) {
                        //Success
                        groupList.removeAt(position)
                        mGroupListAdapter.notifyItemRemoved(position)
                        mGroupListAdapter.notifyItemRangeChanged(position, groupList.size)
                        SnackbarHelper.showPrimarySnackbar(
                            flGFeedRoot,
                            mResponse.responseMessage!!,
                            2000
                        )
                        updateEmptyState()
                    } else {
                        //Failed
                        SnackbarHelper.showErrorSnackbar(
                            flGFeedRoot,
                            mResponse.responseMessage!!,
                            2000
                        )
                    }
                }
            }
        })
    }
    //------------------End leaveGroup()------------------

    private fun updateEmptyState() {
        // Can be called from callbacks after the view is gone.
        if (txtNoGrp == null) return
        // The group tab always resets the label text. The chat tab sets its text only when the
        // label is shown.
        if (isGroupTab) {
            if (groupList.size > 0)
                txtNoGrp.visibility = View.GONE
            else
                txtNoGrp.visibility = View.VISIBLE

            txtNoGrp.text = getString(R.string.no_group)
        } else {
            if (chatList.size > 0)
                txtNoGrp.visibility = View.GONE
            else {
                txtNoGrp.visibility = View.VISIBLE
                txtNoGrp.text = getString(R.string.no_chat_found)
            }
        }
    }

    //------------------onClick()------------------
    override fun onClick(view: View?) {
        // Compares the clicked view by identity with the synthetic view references.
        when (view) {
            textIndividual -> {
                btnCreateGrp.visibility = View.GONE
                textIndividual.setTextColor(
                    ContextCompat.getColor(
                        activity as Context,
                        R.color.colorBlack
                    )
                )
                textGroup.setTextColor(
                    ContextCompat.getColor(
                        activity as Context,
                        R.color.colorGray1
                    )
                )
                // Must be set before setupRecycler, which picks its branch from this flag.
                isGroupTab = false
                setupRecycler()
                // Always reloads with the spinner, whatever isGroupFeed is.
                loadChatUsers(true)
            }
            textGroup -> {
                btnCreateGrp.visibility = View.VISIBLE
                textIndividual.setTextColor(
                    ContextCompat.getColor(
                        activity as Context,
                        R.color.colorGray1
                    )
                )
                textGroup.setTextColor(
                    ContextCompat.getColor(
                        activity as Context,
                        R.color.colorBlack
                    )
                )
                // setupRecycler creates mLoadMoreGroup, so reset and onBottomReached must come
                // after it, or the lateinit field may still be uninitialized.
                isGroupTab = true
                setupRecycler()
                mLoadMoreGroup.reset()
                mLoadMoreGroup.onBottomReached()
            }
            btnCreateGrp -> {
                startActivity(Intent(getActivity(), CreateNewGroupActivity::class.java))
            }
        }
    }
    //------------------End onClick()------------------

    //------------------onProgress()------------------
    override fun onProgress(position: Int, groupId: Long) {
        // Deletion happens only from the dialog's button. The dialog is kept in a field so the
        // button's listener can close it once the request is sent.
        deleteDialog = AppUtils.showSingleButtonDialog(context!!,
            getString(R.string.delete_group), getString(R.string.are_you_sure_to_delete_group), getString(R.string.delete),
            View.OnClickListener {
                deleteGroup(position, groupId)
                deleteDialog!!.dismiss()
            })
    }
    //------------------End onProgress()------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 320 is the code used when opening ChatActivity. Only an OK result rebuilds the list, and
        // it does so from the database without a network call.
        if (requestCode == 320) {
            if (resultCode == Activity.RESULT_OK) {
                refreshChatList()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatListUpdate(event: ChatEvent) {
        if (!isGroupTab) {
            loadChatUsers()
        }
    }

    //------------------onStatusUpdated()------------------
    override fun onStatusUpdated(position: Int, groupId: Long) {
        // Same confirm-then-act flow as onProgress, but it leaves the group instead of deleting
        // it.
        leaveDialog = AppUtils.showSingleButtonDialog(context!!,
            getString(R.string.leave_group), getString(R.string.are_you_sure_to_leave_group), getString(R.string.leave),
            View.OnClickListener {
                leaveGroup(position, groupId)
                leaveDialog!!.dismiss()
            })

    }
    //------------------End onStatusUpdated()------------------

    override fun onStart() {
        // Registration is checked first because registering the same subscriber twice makes
        // EventBus throw. It is undone only in onDestroy, so events still arrive while the
        // fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        super.onStart()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupiListUpdate(event: GroupListEvent) {
        if (isGroupTab) {
            groupList.clear()
            mGroupListAdapter.notifyDataSetChanged()
            mLoadMoreGroup.reset()
            mLoadMoreGroup.onBottomReached()
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchEvent) {
        // Search applies only while both this fragment and its parent are visible. The parent must
        // be a MessageTabsFragment or the cast throws.
        if (isUserVisible) {
            val parentFragmentRef = parentFragment as MessageTabsFragment
            if (parentFragmentRef.isUserVisible()) {
                // Stored before the reload so that loadGroups sends it and refreshChatList filters
                // with it.
                searchKeyword = event.keyword
                if (isGroupTab) {
                    groupList.clear()
                    mGroupListAdapter.notifyDataSetChanged()
                    mLoadMoreGroup.reset()
                    mLoadMoreGroup.onBottomReached()
                } else {
                    // The chat result is filtered when loadChatUsers ends in refreshChatList. With
                    // no stored users it returns earlier and chatList keeps its old rows.
                    loadChatUsers(true)
                }
            }
        }
    }

    /**
     * Can be called before the view exists. The null check then skips the reload, and only
     * isUserVisible is recorded.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUserVisible = isVisibleToUser
        if (groupPulltoRefresh != null) {
            if (isVisibleToUser) {
                // Becoming visible reconnects chat if needed, drops any search, and reloads the
                // current tab from scratch.
                XmppManager.getInstance().connectIfNeeded()
                println("==>> setUserVisibleHint : MessageListFragment")
                (activity as HomeActivity).clearSearch()
                searchKeyword = null
                if (isGroupTab) {
                    groupList.clear()
                    mGroupListAdapter.notifyDataSetChanged()
                    mLoadMoreGroup.reset()
                    mLoadMoreGroup.onBottomReached()
                } else {
                    chatList.clear()
                    mChatListAdapter.notifyDataSetChanged()
                    loadChatUsers(true)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The chat adapter exists only after setupRecycler has run for the chat tab, so it is
        // checked first.
        if (::mChatListAdapter.isInitialized)
            mChatListAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        (activity as HomeActivity).clearSearch()
        // Leaving the page drops the search and rebuilds the chat rows unfiltered, even while the
        // group tab is shown.
        searchKeyword = null
        if (::mChatListAdapter.isInitialized)
            refreshChatList()
    }

    //------------------loadChatUsers()------------------
    private fun loadChatUsers(mShowProgress: Boolean = false) {
        // Reads stored chat users for userId, not for currentUserId. Every later step works from
        // this database list.
        val mUserList =
            AppDatabase.getInstance().chatDao().getChatUsers(userId.toString())
        // With nothing stored, no request is sent and chatList is left as it was.
        if (mUserList.isEmpty()) {
            updateEmptyState()
            return
        }

        // The network is checked only when a spinner is wanted. When offline, the stored data is
        // shown as it is.
        if (mShowProgress && !AppUtils.checkNetworkConnected(activity as Context, true)) {
            refreshChatList()
            return
        }
        if (mShowProgress && groupPulltoRefresh != null) {
            groupPulltoRefresh.isRefreshing = true
        }

        // JIDs are joined with a trailing comma, so two users "a" and "b" give "a,b,".
        val mBuilder = StringBuilder()
        for (user in mUserList) {
            mBuilder.append(user.mJid).append(",")
        }

        val api = ApiClient().createService(UserApi::class.java)
        api.userInfoAll(
            RequestSigner.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${PrefsHelper.get<String>((activity as BaseActivity).prefs, "AUTHORIZATION", "")}",
            mBuilder.toString(), language
        ).enqueue(object : Callback<UserInfoListResponse> {
            override fun onFailure(call: Call<UserInfoListResponse>, t: Throwable) {
                if (mShowProgress && groupPulltoRefresh != null) {
                    groupPulltoRefresh.isRefreshing = false
                }
                refreshChatList()
            }

            override fun onResponse(
                call: Call<UserInfoListResponse>,
                response: Response<UserInfoListResponse>
            ) {
                if (mShowProgress && groupPulltoRefresh != null) {
                    groupPulltoRefresh.isRefreshing = false
                }
                if (response.isSuccessful) {
                    val mResponse: UserInfoListResponse? = response.body()
                    val list = mResponse?.responseData?.userList
                    if (list != null) {
                        // For each returned user, the stored record and its last message are
                        // looked up by iUserId and userId. A missing record or message raises an
                        // exception, which is logged, and the loop goes on.
                        for (i in 0 until list.size) {
                            val mDb = AppDatabase.getInstance().chatDao().getChatUser(
                                list.get(i).iUserId?.toString(),
                                userId.toString()
                            )

                            try {
                                val lastMessage = AppDatabase.getInstance().chatDao().getLastMessage(
                                    list.get(i).iUserId?.toString(),
                                    userId.toString()
                                )
                                updateChatUser(mDb, lastMessage)
                            } catch (e: Exception) {
                                LogUtils.logError("updateLastMessage", Log.getStackTraceString(e))
                            }

                            // updateChatUser changed mDb in place, so its last-message fields are
                            // saved here together with the new profile fields. mUrl and
                            // vProfilePic get the same picture.
                            if (mDb != null) {
                                mDb.mUserName = list.get(i).vName
                                mDb.vVehicleColorCode = list.get(i).vVehicleColorCode
                                mDb.vVehicleBrandLogo = list.get(i).vVehicleBrandLogo
                                mDb.vProfilePic = list.get(i).vProfilePic
                                mDb.mUrl = list.get(i).vProfilePic
                                AppDatabase.getInstance().chatDao().insertChatUser(mDb)
                            }
                        }
                    }
                    // Runs on any successful status, even when the list is null. A failed status
                    // leaves chatList unchanged.
                    refreshChatList()
                }
            }
        })
    }

    //------------------updateChatUser()------------------
    private fun updateChatUser(
        mDb: ChatUser,
        lastMessage: ChatMessage
    ): ChatUser {
        // Copies text, type, sticker and date from the message into the user object and returns
        // that same object.
        mDb.setmLastMessage(lastMessage.getMessageText())
        mDb.setmLastMessageType(lastMessage.getType())
        mDb.setStickerImageId(lastMessage.getStickerImageId())
        mDb.setMessageDate(lastMessage.getMessageDate())
        return mDb
    }

    //------------------refreshChatList()------------------
    fun refreshChatList() {
        // mChatListAdapter must already exist, since it is a lateinit field that throws when
        // unset.
        chatList.clear()
        val list =
            AppDatabase.getInstance().chatDao().getChatUsers(userId.toString())
        // Null and empty both count as no filter, so every stored user is shown.
        if (TextUtils.isEmpty(searchKeyword))
            chatList.addAll(list)
        else {
            for (user in list) {
                // Case-insensitive substring match in the default locale: the keyword "ann"
                // matches "Joanne".
                if (user.mUserName.toLowerCase().contains(searchKeyword!!.toLowerCase())) {
                    chatList.add(user)
                }
            }
        }
        mChatListAdapter.notifyDataSetChanged()
        updateEmptyState()
    }
}
