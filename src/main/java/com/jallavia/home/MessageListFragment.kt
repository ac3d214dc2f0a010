/*
 * Shows either the user's one-to-one chats or, in group mode, a paged list of groups, with two tab
 * labels to switch between them. Chat rows are read from the local chat database. Their names,
 * pictures and vehicle fields are refreshed through UserApi.userInfoAll, written back, and
 * filtered by searchKeyword in filterLocalChats. Group rows come page by page from GroupApi
 * through EndlessScroller, and the loading flag stops a second fetch from starting while one is in
 * flight. Lifecycle callbacks, tab clicks and EventBus search, chat and group events all clear and
 * reload whichever list isGroupMode selects, once setupRecyclerView has built that list's adapter.
 */
package com.jallavia.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds.btnCreateGrp
import app.ids.ViewIds.flGFeedRoot
import app.ids.ViewIds.groupPulltoRefresh
import app.ids.ViewIds.recyclerMessages
import app.ids.ViewIds.textGroup
import app.ids.ViewIds.textIndividual
import app.ids.ViewIds.txtNoGrp
import app.callbacks.ChatListener
import app.callbacks.ProgressListener
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.BaseFragment
import com.jallavia.chat.ChatActivity
import com.jallavia.chat.ChatListAdapter
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.model.ChatUser
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.events.ChatEvent
import com.jallavia.events.GroupListEvent
import com.jallavia.events.SearchEvent
import com.jallavia.group.CreateNewGroupActivity
import com.jallavia.group.GroupListAdapter
import com.jallavia.utils.AppUtils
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageListFragment : BaseFragment(), View.OnClickListener, ProgressListener, ChatListener
{
    // Set from the IS_GROUP_FEED argument. Only when true does setupRecyclerView start a load as
    // soon as the list is built.
    private var isGroupFeed: Boolean = false
    // User id sent with the group list request, converted to Int there; it stays 0 when the
    // arguments lack IS_GROUP_FEED.
    private var profileUserId: Long = 0
    private lateinit var mGroupListAdapter: GroupListAdapter
    private lateinit var mChatListAdapter: ChatListAdapter
    // Paging helper for the group list; it supplies the request offset and receives limit and
    // totalCount from each response.
    private lateinit var mLoadMoreGroup: EndlessScroller
    // Chooses which list, adapter and empty text every reload path uses; the tab clicks in onClick
    // set it.
    private var isGroupMode = false
    // When true, the create-group button stays hidden, and the flag is passed to GroupListAdapter.
    private var isOtherUser: Boolean = false
    // The dialogs are kept in fields so their confirm handlers can dismiss them after starting the
    // request.
    private var deleteDialog: Dialog? = null
    private var leaveDialog: Dialog? = null
    // True from the moment a group page is requested until fetchGroups gives up, fails or gets a
    // response; while set, further load-more requests are ignored.
    private var loading: Boolean = false
    // Last value passed to setUserVisibleHint; onSearch ignores events while it is false.
    private var visibleToUser: Boolean = false
    // Null means no filter. It is sent to the group API and matched case-insensitively against
    // chat user names; onStart and becoming visible clear it.
    private var searchKeyword: String? = null;
    // Shared by reference with GroupListAdapter and the EndlessScroller, so it is always cleared
    // and refilled in place, never replaced.
    private val groupList = ArrayList<Any?>()
    // Backing list of ChatListAdapter, rebuilt from the database by filterLocalChats.
    private val chatList =  ArrayList<Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_message_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        isGroupMode = false
        val bundle = arguments
        bundle?.let {
            // The other flags are read only when IS_GROUP_FEED is present; otherwise they keep
            // their defaults of false and 0.
            if (it.containsKey("IS_GROUP_FEED")) {
                isGroupFeed = it.getBoolean("IS_GROUP_FEED")
                isGroupMode = it.getBoolean("IS_GROUP")
                isOtherUser = it.getBoolean("is_other_user")
                profileUserId = it.getLong("USER_ID")
            }
        }
        // setupTabs clicks the tab for the current mode, and that click already runs
        // setupRecyclerView and a first load; the call that follows then builds the list again.
        setupTabs()
        setupRecyclerView()

    }
    // Paints the individual tab as selected and wires the click handlers, then simulates a click
    // on the tab that matches isGroupMode so onClick does the mode setup.
    private fun setupTabs()
    {
        requireView().findViewById<AppCompatButton>(btnCreateGrp).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(textIndividual).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorBlack))
        requireView().findViewById<AppCompatTextView>(textGroup).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
        requireView().findViewById<AppCompatTextView>(textIndividual).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(textGroup).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(btnCreateGrp).setOnClickListener(this)
        if(isGroupMode)
        {
            requireView().findViewById<AppCompatTextView>(textGroup).performClick()
        }
        else
        {
            requireView().findViewById<AppCompatTextView>(textIndividual).performClick()
        }
        // Pull-to-refresh starts disabled here; both branches of setupRecyclerView enable it
        // again.
        requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).isEnabled = false
    }

    // Creates a fresh adapter over the shared list for the current mode, attaches it with a new
    // layout manager, and installs the matching pull-to-refresh handler.
    private fun setupRecyclerView()
    {
        if(isGroupMode)
        {
            requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).isEnabled = true
            requireView().findViewById<RecyclerView>(recyclerMessages).visibility = View.VISIBLE
            // The fragment is passed in as the listener whose onProgress and onStatusUpdated
            // callbacks open the delete and leave confirmations.
            mGroupListAdapter = GroupListAdapter(groupList, this, isOtherUser)
            groupList.clear()
            mGroupListAdapter.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(recyclerMessages).run {
                adapter = mGroupListAdapter
                layoutManager = LinearLayoutManagerWrapper(activity)
            }
            mLoadMoreGroup = EndlessScroller(requireView().findViewById(recyclerMessages), groupList)
            mLoadMoreGroup.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                override fun onLoadMoreRequested(page: Int)
                {
                    // Guard against overlapping page requests; fetchGroups resets the flag on
                    // every exit path it handles.
                    if(!loading)
                    {
                        loading = true
                        fetchGroups()
                    }
                }
                override fun onLoadMore()
                {
                }
            })
            if(isGroupFeed)
            {
                mLoadMoreGroup.onBottomReached()
            }
            // A group refresh empties the list and restarts paging from the first page. The
            // spinner is turned off here, and fetchGroups switches it back on when the request
            // starts.
            requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).setOnRefreshListener {
                groupList.clear()
                mGroupListAdapter.notifyDataSetChanged()
                mLoadMoreGroup.reset()
                mLoadMoreGroup.onBottomReached()
                requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).isRefreshing = false
            }

        }
        else
        {
            requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).isEnabled = true
            // Tapping a chat row opens ChatActivity with request code 320; onActivityResult
            // reloads the local list when it returns RESULT_OK.
            mChatListAdapter = ChatListAdapter(object : ChatListener {
                override fun onChatMessage(position: Int, chatUser: ChatUser)
                {
                    super.onChatMessage(position, chatUser)
                    val intent = Intent(context, ChatActivity::class.java)
                    intent.putExtra("JID", chatUser.mJid)
                    intent.putExtra("USER_NAME", chatUser.mUserName)
                    intent.putExtra("USER_IMAGE", chatUser.mUrl)
                    startActivityForResult(intent,320)
                }
            }, chatList)
            chatList.clear()
            mChatListAdapter.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(recyclerMessages).run {
                adapter = mChatListAdapter
                layoutManager = LinearLayoutManagerWrapper(activity)
            }
            if(isGroupFeed)
            {
                refreshChatUserInfo(true)
            }

            // The spinner is cleared first; refreshChatUserInfo(true) sets it again only if there
            // are stored chats and the network check passes.
            requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).setOnRefreshListener {
                chatList.clear()
                mChatListAdapter.notifyDataSetChanged()
                requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).isRefreshing = false
                refreshChatUserInfo(true)
            }
        }
        requireView().findViewById<RecyclerView>(recyclerMessages).addOnScrollListener(ScrollListener())
    }

    // Requests the group page at the scroller's current offset with a signed, bearer-authorised
    // call, then appends the rows and reports success or failure back to the scroller.
    private fun fetchGroups() {

        // When offline, the load is marked failed without showing the spinner, so the scroller can
        // request the page again later.
        if (!AppUtils.checkNetworkConnected(activity as Context, true))
        {
            loading = false
            mLoadMoreGroup.onLoadFailed()
            return
        }
        (requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh)).isRefreshing = true

        val groupApi = ApiClient().createService(GroupApi::class.java)
        // Nonce, timestamp and signature come from RequestSigner. The bearer token is read from
        // prefs under AUTHORIZATION and is an empty string when unset.
        groupApi.groupList(RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${PrefsHelper.get((activity as BaseActivity).prefs, "AUTHORIZATION", "")}",
            mLoadMoreGroup.getOffset(),
            profileUserId.toInt(),
            searchKeyword,
            language
        ).enqueue(object : Callback<GroupListResponse>{

            override fun onFailure(call: Call<GroupListResponse>?, error: Throwable?) {
                (requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh)).isRefreshing = false
                loading = false
                mLoadMoreGroup.onLoadFailed()
            }

            override fun onResponse(call: Call<GroupListResponse>?, response: Response<GroupListResponse>?)
            {
                try {
                    loading = false
                    // Offset 1 is the first page, so old rows are dropped before appending; later
                    // pages append to what is already shown.
                    if(mLoadMoreGroup.getOffset() == 1)
                    {
                        groupList.clear()
                    }
                    (requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh)).isRefreshing = false
                    // For a non-successful HTTP status, only the spinner and the loading flag are
                    // reset; the scroller and the empty view are left as they are.
                    if (response!!.isSuccessful)
                    {
                        // The server reports an expired session through this header
                        if (response.headers().get("X-Authenticated").equals("false", false))
                        {
                            // The header check is case-sensitive, and a missing header never
                            // matches, so only the exact value false logs out; handling then stops
                            // without touching the list.
                            AppUtils.logout(activity as Context)
                            return
                        }
                        val groupListResponse = response.body()
                        if (groupListResponse?.responseCode == 200)
                        {
                            val responseData = groupListResponse.responseData
                            // If limit, totalCount or groupList is missing, this line throws; the
                            // catch below only prints it, so no later step of this branch runs.
                            val limit: Int = responseData?.limit!!
                            val totalCount: Int = responseData.totalCount!!
                            // The scroller gets the page size and total before onLoadFinished, so
                            // it can judge whether more pages remain.
                            mLoadMoreGroup.configure(limit, totalCount)
                            groupList.addAll(responseData.groupList!!)
                            mGroupListAdapter.notifyDataSetChanged()
                            mLoadMoreGroup.onLoadFinished()
                        }else{
                            // Any responseCode other than 200, including a missing body, is
                            // reported as a failed load.
                            mLoadMoreGroup.onLoadFailed()
                        }
                        updateEmptyView()
                    }
                } catch (e: Throwable) {
                    // Anything thrown in this handler, such as a null response or a missing field,
                    // is printed and then dropped.
                    e.printStackTrace()
                }
            }
         })
    }

    // Deletes the group behind a progress dialog. On responseCode 200, it removes the row at the
    // adapter position captured when the confirm dialog opened; any other code shows the server
    // message as an error snackbar.
    private fun deleteGroup(position: Int, groupId: Long)
    {
        showProgressDialog(context!!)
        AppUtils.checkNetworkConnected(context!!, true)
        val service = ApiClient().createService(GroupApi::class.java)
        service.deleteGroup(
        RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                "Bearer ${PrefsHelper.get((activity as BaseActivity).prefs, "AUTHORIZATION", "")}",
                groupId,
                language
        ).enqueue(object : Callback<SuccessResponse> {

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable)
            {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>)
            {
                dismissProgressDialog()
                if (response.isSuccessful)
                {
                    val mIsAroundFollowSuccessResponse = response.body()!!
                    if (mIsAroundFollowSuccessResponse.responseCode == 200)
                    {
                        // After removeAt, the rows that follow move up one place, so they are
                        // rebound to match their new positions.
                        groupList.removeAt(position)
                        mGroupListAdapter.notifyItemRemoved(position)
                        mGroupListAdapter.notifyItemRangeChanged(position, groupList.size)
                        SnackbarHelper.showPrimarySnackbar(requireView().findViewById<FrameLayout>(flGFeedRoot), mIsAroundFollowSuccessResponse.responseMessage!!, 2000)
                        updateEmptyView()
                    }
                    else
                    {
                        SnackbarHelper.showErrorSnackbar(requireView().findViewById<FrameLayout>(flGFeedRoot), mIsAroundFollowSuccessResponse.responseMessage!!, 2000)
                    }
                }
            }
        })
    }

    // Same flow as deleteGroup, against the leave endpoint. A successful leave also removes the
    // row at the captured position.
    private fun leaveGroup(position: Int, groupId: Long)
    {
        showProgressDialog(context!!)
        AppUtils.checkNetworkConnected(context!!, true)
        val service = ApiClient().createService(GroupApi::class.java)
        service.leaveGroup(
        RequestSigner.instance.getNonce(),
                RequestSigner.instance.getTimestamp(),
                RequestSigner.instance.getSignature(),
                "Bearer ${PrefsHelper.get((activity as BaseActivity).prefs, "AUTHORIZATION", "")}",
                groupId,
            language).enqueue(object : Callback<SuccessResponse>
            {

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable)
            {
                t.printStackTrace()
                dismissProgressDialog()
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                dismissProgressDialog()
                if (response.isSuccessful)
                {
                    val mIsAroundFollowSuccessResponse = response.body()!!
                    if (mIsAroundFollowSuccessResponse.responseCode == 200)
                    {
                        groupList.removeAt(position)
                        mGroupListAdapter.notifyItemRemoved(position)
                        mGroupListAdapter.notifyItemRangeChanged(position, groupList.size)
                        SnackbarHelper.showPrimarySnackbar(requireView().findViewById<FrameLayout>(flGFeedRoot), mIsAroundFollowSuccessResponse.responseMessage!!, 2000)
                        updateEmptyView()
                    }
                    else
                    {
                        SnackbarHelper.showErrorSnackbar(requireView().findViewById<FrameLayout>(flGFeedRoot), mIsAroundFollowSuccessResponse.responseMessage!!, 2000)
                    }
                }
            }
        })
    }
    // Shows the no-results text when the current mode's list is empty, and does nothing once the
    // view is gone. In group mode the text is set on every call; in chat mode it is set only when
    // the text is shown.
    private fun updateEmptyView()
    {
        if(view?.findViewById<AppCompatTextView>(txtNoGrp) == null)return
        if(isGroupMode)
        {
            if (groupList.size > 0){
                requireView().findViewById<AppCompatTextView>(txtNoGrp).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(txtNoGrp).visibility =  View.VISIBLE
            }
            requireView().findViewById<AppCompatTextView>(txtNoGrp).text = getString(R.string.no_group)
        }
        else
        {
            if (chatList.size > 0){
                requireView().findViewById<AppCompatTextView>(txtNoGrp).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(txtNoGrp).visibility =  View.VISIBLE
                requireView().findViewById<AppCompatTextView>(txtNoGrp).text = getString(R.string.no_chat_found)
            }
        }
    }
    // Loads the stored chat users for userId and returns early when there are none. Otherwise it
    // asks the server for fresh profile data for all of them, saves any changes, and rebuilds the
    // list from the database.
    private fun refreshChatUserInfo(showRefresh: Boolean)
    {
        val mList = AppDatabase.getInstance().chatDao().getChatUsers("$userId")
        if(mList.isEmpty())
        {
            updateEmptyView()
            return
        }
        // With showRefresh false, the network check and the spinner are skipped and the request is
        // sent anyway.
        if(showRefresh && !AppUtils.checkNetworkConnected(activity as Context, true))
        {
            filterLocalChats()
            return
        }
        if(showRefresh && view?.findViewById<SwipeRefreshLayout>(groupPulltoRefresh) != null){
            requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).isRefreshing = true
        }
        val builder = StringBuilder()
        // Builds a comma-separated id list with a trailing comma; JIDs 12 and 34 give "12,34,".
        for (chatModel in mList) {
            builder.append(chatModel.mJid)
            builder.append(",");
        }
        val service = ApiClient().createService(UserApi::class.java)
        service.userInfoAll(
            nonce = RequestSigner.instance.getNonce(),
            timestamp = RequestSigner.instance.getTimestamp(),
            token = RequestSigner.instance.getSignature(),
            authorization = "Bearer ${PrefsHelper.get((activity as BaseActivity).prefs, "AUTHORIZATION", "")}",
            iUserId = builder.toString(),
            lang = language
        ).enqueue(object : Callback<UserInfoListResponse>{
            override fun onFailure(call: Call<UserInfoListResponse>?, t: Throwable?) {
                if(showRefresh && view?.findViewById<SwipeRefreshLayout>(groupPulltoRefresh) != null){
                    requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).isRefreshing = false
                }
                filterLocalChats()
            }

            override fun onResponse(call: Call<UserInfoListResponse>?, response: Response<UserInfoListResponse>?) {
                if(showRefresh && view?.findViewById<SwipeRefreshLayout>(groupPulltoRefresh) != null){
                    requireView().findViewById<SwipeRefreshLayout>(groupPulltoRefresh).isRefreshing = false
                }
                // Only a successful HTTP status reaches the rebuild below; any other status leaves
                // the visible list as it was.
                if (response!!.isSuccessful) {
                    val body = response.body()
                    val userList = body?.responseData?.userList
                    if (userList != null) {
                        for (`object` in userList) {
                            // Each stored mJid is parsed as a Long to match the server's iUserId,
                            // so a JID that is not numeric makes toLong throw here.
                            val chatModel = mList.find { it.mJid.toLong() == `object`.iUserId }

                            if (chatModel != null) {
                                chatModel.mUserName = `object`.vName
                                chatModel.vVehicleColorCode = `object`.vVehicleColorCode
                                chatModel.vVehicleBrandLogo = `object`.vVehicleBrandLogo
                                chatModel.mUrl = `object`.vProfilePic
                                // Each matched user is written back, so filterLocalChats and later
                                // reads see the new name, picture and vehicle fields.
                                AppDatabase.getInstance().chatDao().updateChatUser(chatModel)
                            }
                        }
                    }
                    // The visible list is rebuilt from the database after a successful response,
                    // and also after a failed request.
                    filterLocalChats()
                }
            }
        })
    }

    // Tabs are recognised by identity against the views in the current layout.
    override fun onClick(view: View?)
    {
        when
        {
            view === requireView().findViewById<AppCompatTextView>(textIndividual) -> {
                requireView().findViewById<AppCompatButton>(btnCreateGrp).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(textIndividual).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorBlack))
                requireView().findViewById<AppCompatTextView>(textGroup).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
                isGroupMode = false
                setupRecyclerView()
                // setupRecyclerView has just cleared chatList, so this refresh fills it again.
                refreshChatUserInfo(true)
            }
            view === requireView().findViewById<AppCompatTextView>(textGroup) -> {

                // Group creation is offered only on the user's own list.
                if(isOtherUser)
                {
                    requireView().findViewById<AppCompatButton>(btnCreateGrp).visibility = View.GONE
                }
                else
                {
                    requireView().findViewById<AppCompatButton>(btnCreateGrp).visibility = View.VISIBLE
                }
                requireView().findViewById<AppCompatTextView>(textIndividual).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorGray1))
                requireView().findViewById<AppCompatTextView>(textGroup).setTextColor(ContextCompat.getColor(activity as Context, R.color.colorBlack))
                isGroupMode = true
                setupRecyclerView()
                // Resets paging so the first group page is requested for the newly built list.
                mLoadMoreGroup.reset()
                mLoadMoreGroup.onBottomReached()
            }
            view === requireView().findViewById<AppCompatButton>(btnCreateGrp) -> {
                startActivity(Intent(activity, CreateNewGroupActivity::class.java))
            }
        }
    }

    class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    // Opens the delete confirmation; position and groupId are captured when the dialog opens and
    // used unchanged on confirm.
    override fun onProgress(position: Int, groupId: Long)
    {
        deleteDialog = AppUtils.showSingleButtonDialog(context!!, getString(R.string.delete_group), getString(R.string.are_you_sure_to_delete_group), getString(R.string.delete), object : View.OnClickListener {
            override fun onClick(v: View?) {
                deleteGroup(position, groupId)
                deleteDialog!!.dismiss()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from a chat screen: reload the local chat list
        if(requestCode == 320 && resultCode == Activity.RESULT_OK)
        {
            filterLocalChats()
        }
    }

    // Rebuilds chatList from the database every time rather than filtering the current rows. Names
    // are compared as lowercase substrings, so keyword an matches Ana and Dan; a null or empty
    // keyword keeps every row.
    private fun filterLocalChats()
    {
        chatList.clear()
        val mList = AppDatabase.getInstance().chatDao().getChatUsers("$userId")
        if(TextUtils.isEmpty(searchKeyword)){
            chatList.addAll(mList)
        }else{
            mList.forEach {
                if(it.mUserName.toLowerCase().contains(searchKeyword!!.toLowerCase())){
                    chatList.add(it)
                }
            }
        }
        mChatListAdapter.notifyDataSetChanged()
        updateEmptyView()
    }

    override fun onStatusUpdated(position: Int, groupId: Long)
    {
        // position and groupId come from the adapter when the dialog opens. They are used unchanged
        // when the user confirms.
        leaveDialog = AppUtils.showSingleButtonDialog(context!!, getString(R.string.leave_group), getString(R.string.are_you_sure_to_leave_group), getString(R.string.leave), object : View.OnClickListener {

            override fun onClick(v: View?) {
                leaveGroup(position, groupId)
                leaveDialog!!.dismiss()
            }
        })
    }

    // Registration is guarded because onStart runs on every return to the screen while onDestroy
    // unregisters only once. Each start also clears the search and reloads the current mode from
    // scratch.
    override fun onStart()
    {
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this)
        }
        searchKeyword = null
        if(isGroupMode){
            groupList.clear()
            mGroupListAdapter.notifyDataSetChanged()
            mLoadMoreGroup.reset()
            mLoadMoreGroup.onBottomReached()
        }
        else{
            chatList.clear()
            mChatListAdapter.notifyDataSetChanged()
            refreshChatUserInfo(true)
        }
        super.onStart()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchEvent) {
        // Search applies only when this page and the parent MessageTabsFragment are both visible. The
        // cast throws under any other parent.
        if(visibleToUser && (parentFragment as MessageTabsFragment).isUserVisible()){
            searchKeyword  = event.keyword
            // In group mode the keyword goes to the server with a restarted first page; in chat
            // mode it is applied locally after the refresh.
            if(isGroupMode){
                groupList.clear()
                mGroupListAdapter.notifyDataSetChanged()
                mLoadMoreGroup.reset()
                mLoadMoreGroup.onBottomReached()
            }
            else{
                refreshChatUserInfo(true)
            }
        }
    }

    // Records visibility for onSearch. When the view exists and the page becomes visible, it
    // ensures the XMPP connection, clears the search and reloads the current mode.
    override fun setUserVisibleHint(isVisibleToUser: Boolean)
    {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser = isVisibleToUser
        if(null != view?.findViewById<SwipeRefreshLayout>(groupPulltoRefresh) && visibleToUser)
        {
            XmppManager.getInstance().connectIfNeeded()
            println("==>> setUserVisibleHint : MessageListFragment")
            searchKeyword = null
            if(isGroupMode){
                groupList.clear()
                mGroupListAdapter.notifyDataSetChanged()
                mLoadMoreGroup.reset()
                // Installs the same guarded load-more listener that setupRecyclerView uses before
                // requesting the first page.
                mLoadMoreGroup.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
                    override fun onLoadMoreRequested(page: Int)
                    {
                        if(!loading)
                        {
                            loading = true
                            fetchGroups()
                        }
                    }
                    override fun onLoadMore()
                    {
                    }
                })
                mLoadMoreGroup.onBottomReached()
            }else{
                chatList.clear()
                mChatListAdapter.notifyDataSetChanged()
                refreshChatUserInfo(true)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatListUpdate(event: ChatEvent)
    {
        if (!isGroupMode) {
            // Passing false skips the spinner and the network check, so chat events update the
            // list quietly.
            refreshChatUserInfo(false)
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupiListUpdate(event: GroupListEvent) {
        // Registration lasts until onDestroy, so events can arrive after the view is gone; the
        // view check keeps this handler from reloading then.
        if(isGroupMode && view != null){
            groupList.clear()
            mGroupListAdapter.notifyDataSetChanged()
            mLoadMoreGroup.reset()
            mLoadMoreGroup.onBottomReached()
        }
    }

    override fun onDestroy() {
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onResume()
    {
        super.onResume()
        // In group mode the chat adapter may never have been created, so it is checked before use.
        if(this::mChatListAdapter.isInitialized)
        {
            mChatListAdapter.notifyDataSetChanged()
        }
    }

    // Only defers to the ChatListener default; chat row taps are handled by the listener given to
    // ChatListAdapter.
    override fun onChatMessage(position: Int, chatMessage: ChatUser)
    {
        super.onChatMessage(position, chatMessage)
    }
}
