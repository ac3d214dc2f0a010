/*
 * Lists users page by page so members can be picked, then either creates a new group with the
 * picked users or adds them to an existing group, depending on whether the launching intent
 * carries IS_INSIDE_GROUP. setupViews wires the list, an EndlessScroller whose load requests call
 * loadUsers, the search box, the clear icon and the submit button. loadUsers appends each page to
 * userList, which the adapter and the scroller share, and row taps come back through
 * onCountUpdated, which flips isMember on the row and keeps the ID lists in step. Each of the
 * three requests is signed with nonce, timestamp, signature and the bearer token from prefs, and a
 * response header X-Authenticated of "false" logs the user out. Searching, clearing the field and
 * a speech result each clear the list, reset the scroller and load from its first page again.
 */
package com.jallavia.group

import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks.CounterListener
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.events.GroupListEvent
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.GroupApi
import com.network.api.UserApi
import com.network.model.SuccessResponse
import com.network.model.UserListResponse
import com.network.model.UserListResponseFields
import kotlinx.android.synthetic.main.activity_add_member.*
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class AddMemberActivity : BaseActivity(), CounterListener, View.OnClickListener {

    private lateinit var memberAdapter: MemberSelectionAdapter

    /**
     * Set by the first loadUsers call and cleared nowhere in this class, so later loads, including
     * those after a search reset, run without the progress dialog.
     */
    private var isLoading = false
    /**
     * Stays 0 unless IS_INSIDE_GROUP is present, in which case it comes from G_ID; it is sent with
     * both the member list request and addGroupMember.
     */
    private var groupId = 0L
    private var isInsideGroup = false
    /**
     * Holds UserListResponseFields rows as Any?; the same list is given to the adapter and the
     * scroller, and positions from onCountUpdated index straight into it.
     */
    private val userList = ArrayList<Any?>()
    /**
     * For a new group these IDs are sent to createGroup; inside a group it mirrors newUserIds and
     * only serves the at-least-one check on submit.
     */
    private val selectedUserIds = ArrayList<Long>()
    /**
     * Inside a group these are the users to add; outside one, loadUsers overwrites it with a copy
     * of selectedUserIds so rows on later pages can be marked.
     */
    private val newUserIds = ArrayList<Long>()
    /**
     * A row whose ID is in this list ignores taps inside a group.
     */
    private val existingMemberIds = ArrayList<Long>()
    /**
     * Created in setupViews; supplies the request offset and is told after each page whether the
     * load finished or failed.
     */
    private lateinit var loadMoreHelper: EndlessScroller

    /**
     * Adds newUserIds to groupId; when checkNetworkConnected fails it returns before any dialog is
     * shown. IDs are joined with commas, e.g. [5, 9] becomes "5,9". On code 200 it sets RESULT_OK
     * and finishes, so the caller learns of the change.
     */
    private fun addMembersToGroup() {
        if (!AppUtils.checkNetworkConnected(this, true)) return

        showProgressDialog(this)

        val userService = ApiClient().createService(GroupApi::class.java)

        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val authorization = "Bearer " + prefs.getString("AUTHORIZATION", "")
        val membersString = TextUtils.join(",", newUserIds)

        userService.addGroupMember(
            nonce, timestamp, signature, authorization, groupId, membersString, getLanguage()
        ).enqueue(object : Callback<SuccessResponse?> {
            override fun onResponse(c: Call<SuccessResponse?>, r: Response<SuccessResponse?>) {
                dismissProgressDialog()
                if (r.isSuccessful) {
                    val res = r.body()
                    // A missing header gives null, and Kotlin's nullable equals then returns
                    // false, so only an explicit, exactly lower-case "false" logs out.
                    if (r.headers()["X-Authenticated"].equals("false", ignoreCase = false)) {
                        AppUtils.logout(this@AddMemberActivity)
                    } else {
                        // Any response code other than 200 shows the server's message as an error
                        // and keeps the screen open; HTTP error statuses only close the dialog.
                        when(res?.responseCode) {
                            200 -> {
                                SnackbarHelper.showPrimarySnackbar(
                                    llAdMRoot,
                                    res.responseMessage!!,
                                    2000
                                )
                                setResult(RESULT_OK)
                                finish()
                            }
                            else -> {
                                SnackbarHelper.showErrorSnackbar(
                                    llAdMRoot,
                                    res!!.responseMessage!!,
                                    2000)
                            }
                        }
                    }
                }
            }

            // Transport or parsing failures show the generic API error after the dialog is
            // dismissed.
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable?) {
                dismissProgressDialog()
                t?.printStackTrace()
                showApiError()
            }
        })
    }

    /**
     * Creates a group named by G_NAME with selectedUserIds as members, passing the optional
     * image's name and length rather than the File itself; without MEDIA_FILE the name is empty
     * and the size 0.
     */
    private fun createGroupWithMembers() {
        var mediaFile: File? = null
        var fileName = ""
        if (intent.hasExtra("MEDIA_FILE")) {
            // MEDIA_FILE must have been put as a Serializable File, and FILE_NAME must then be
            // present or the !! throws.
            mediaFile = intent.extras!!["MEDIA_FILE"] as File
            fileName = intent.getStringExtra("FILE_NAME")!!
        }

        val fileSize = mediaFile?.length() ?: 0L

        if (!AppUtils.checkNetworkConnected(this, true)) return

        showProgressDialog(this)

        val userService = ApiClient().createService(GroupApi::class.java)

        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val authorization = "Bearer " + prefs.getString("AUTHORIZATION", "")

        // G_NAME is required, G_DESC may be null and G_CATEGORY defaults to 0.
        val groupName = intent.getStringExtra("G_NAME")!!
        val groupDesc = intent.getStringExtra("G_DESC")
        val groupCategory = intent.getIntExtra("G_CATEGORY", 0)
        val membersString = TextUtils.join(",", selectedUserIds)

        userService.createGroup(
            nonce, timestamp, signature, authorization, groupName,
            membersString, groupDesc, groupCategory, fileName, fileSize, "image/jpeg", getLanguage()
        ).enqueue(object : Callback<SuccessResponse?> {
            override fun onResponse(c: Call<SuccessResponse?>, r: Response<SuccessResponse?>) {
                dismissProgressDialog()
                if (r.isSuccessful) {
                    val res = r.body()
                    if (r.headers()["X-Authenticated"].equals("false", ignoreCase = false)) {
                        AppUtils.logout(this@AddMemberActivity)
                    } else {
                        when(res?.responseCode) {
                            200 -> {
                                SnackbarHelper.showPrimarySnackbar(
                                    llAdMRoot,
                                    res.responseMessage!!,
                                    2000
                                )
                                // Finishing CreateNewGroupActivity.activity, when it is still
                                // alive, closes the creation screen beneath this one, and the event
                                // lets listeners refresh the group list.
                                CreateNewGroupActivity.getActivity()?.finish()
                                EventBus.getDefault().post(GroupListEvent(true))
                                finish()
                            }
                            else -> {
                                SnackbarHelper.showErrorSnackbar(
                                    llAdMRoot,
                                    res!!.responseMessage!!,
                                    2000
                                )
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable?) {
                dismissProgressDialog()
                t?.printStackTrace()
                showApiError()
            }
        })
    }

    /**
     * Requests the next page for the current search text, group and signed-in user (USER_ID, 0
     * when absent) at the scroller's offset.
     */
    private fun loadUsers() {

        if (!AppUtils.checkNetworkConnected(this, true)) return

        // The progress dialog is only shown for the first page
        if (!isLoading) showProgressDialog(this)

        isLoading = true

        val userService = ApiClient().createService(UserApi::class.java)
        val nonce = RequestSigner.instance.getNonce()
        val timestamp = RequestSigner.instance.getTimestamp()
        val signature = RequestSigner.instance.getSignature()
        val authorization =
            "Bearer " + prefs.getString("AUTHORIZATION", "")

        // The offset comes from the scroller, not from the onLoadMoreRequested argument, so
        // resetting the scroller is what restarts paging.
        val offset = loadMoreHelper.getOffset()
        val searchValue = editSearch!!.text.toString()
        val currentUserId = prefs.getLong("USER_ID", 0L)

        userService.categorizedMember(
            nonce, timestamp, signature, authorization, offset,
            groupId, currentUserId, searchValue, getLanguage()
        ).enqueue(object : Callback<UserListResponse?> {
            override fun onResponse(c: Call<UserListResponse?>, r: Response<UserListResponse?>) {
                dismissProgressDialog()
                if (r.isSuccessful) {
                    val res = r.body()
                    if (r.headers()["X-Authenticated"].equals("false", ignoreCase = false)) {
                        AppUtils.logout(this@AddMemberActivity)
                    } else {
                        when(res?.responseCode) {
                            200 -> {
                                val user = res.responseData
                                // Passes the server's page limit and total count to the scroller
                                // before the page is marked finished.
                                loadMoreHelper.configure(user!!.limit!!, user.totalCount!!)
                                val tuList: List<UserListResponseFields?> = user.userList!!
                                // Pages are appended; callers that start a new search clear
                                // userList themselves first.
                                userList.addAll(tuList)
                                // Outside a group, copying the picks here lets the loop mark them
                                // on every page, e.g. with user 3 picked, a later page holding
                                // user 3 shows it as selected.
                                if (!isInsideGroup) {
                                    newUserIds.clear()
                                    newUserIds.addAll(selectedUserIds)
                                }
                                // Walks the whole list rather than the new page only, and only
                                // ever sets isMember to 1, so marks are never cleared here.
                                for (user in userList) {
                                    user as UserListResponseFields
                                    if (containsUserId(newUserIds, user.iUserId!!)) {
                                        user.isMember = 1
                                    }
                                }
                                memberAdapter.notifyDataSetChanged()
                                loadMoreHelper.onLoadFinished()
                            }
                            else -> {
                                loadMoreHelper.onLoadFailed()
                                SnackbarHelper.showErrorSnackbar(
                                    llAdMRoot,
                                    res!!.responseMessage!!,
                                    2000
                                )
                            }
                        }
                        // Runs after both success and error codes, so the "no result" text follows
                        // whatever userList now holds.
                        updateEmptyView()
                    }
                } else {
                    // On an HTTP error the scroller is still told the load failed.
                    loadMoreHelper.onLoadFailed()
                    updateEmptyView()
                }
            }

            // On a transport failure the list and empty view are left as they were and no message
            // is shown.
            override fun onFailure(call: Call<UserListResponse?>, t: Throwable?) {
                dismissProgressDialog()
                loadMoreHelper.onLoadFailed()
                t?.printStackTrace()
            }
        })
    }

    /**
     * isInsideGroup and groupId are read first because the adapter, the button text and the first
     * request all depend on them. The scroller is built on the same userList the adapter shows,
     * and loadMore at the end starts the first fetch through onLoadMoreRequested.
     */
    private fun setupViews() {

        if (intent.hasExtra("IS_INSIDE_GROUP")) {
            isInsideGroup = true
            groupId = intent.getLongExtra("G_ID", 0)
        }

        // The adapter gets the mode flag and this activity as its CounterListener, which routes
        // row taps to onCountUpdated.
        memberAdapter = if (isInsideGroup) {
            MemberSelectionAdapter(true, userList, this)
        } else {
            MemberSelectionAdapter(false, userList, this)
        }

        recyclerMemberList!!.adapter = memberAdapter
        recyclerMemberList!!.layoutManager = LinearLayoutManager(this)
        loadMoreHelper = EndlessScroller(recyclerMemberList!!, userList)
        loadMoreHelper.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {
            }

            override fun onLoadMoreRequested(offset: Int) {
                loadUsers()
            }
        })

        loadMoreHelper.loadMore()

        btnCreateGrp!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Inside a group selectedUserIds mirrors newUserIds, so this single check covers
                // both modes.
                if (selectedUserIds.size > 0) {
                    if (isInsideGroup) {
                        addMembersToGroup()
                    } else {
                        createGroupWithMembers()
                    }
                } else {
                    SnackbarHelper.showErrorSnackbar(llAdMRoot,
                        getString(R.string.add_member_to_group), 2000)
                }
            }
        })
        if (isInsideGroup) {
            btnCreateGrp!!.text = getString(R.string.done)
        } else {
            btnCreateGrp!!.text = getString(R.string.create_group)
        }

        editSearch!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, id: Int, event: KeyEvent?): Boolean {
                // The search action clears the rows, resets the scroller so the offset restarts,
                // and loads with the current text.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    userList.clear()
                    memberAdapter.notifyDataSetChanged()
                    loadMoreHelper.reset()
                    loadMoreHelper.loadMore()
                    AppUtils.hideKeyboard(this@AddMemberActivity, editSearch)
                    return true
                }
                return false
            }
        })

        // Add TextWatcher to the EditText
        editSearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                LogUtils.logError("beforeTextChanged", "beforeTextChanged")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtils.logError("onTextChanged", "onTextChanged")
            }

            // Only an emptied field triggers a reload, bringing back the unfiltered list; typed
            // text is searched only on the search action. Both branches set the same icon.
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    userList.clear()
                    memberAdapter.notifyDataSetChanged()
                    loadMoreHelper.reset()
                    loadMoreHelper.loadMore()
                    AppUtils.hideKeyboard(this@AddMemberActivity, editSearch)
                    imgVoice!!.setImageResource(R.drawable.cancel)
                } else {

                    imgVoice!!.setImageResource(R.drawable.cancel)
                }
            }
        })

        imgVoice!!.setOnClickListener(this@AddMemberActivity)
    }

    /**
     * Toggles the "no result found" text on whether any rows are loaded.
     */
    private fun updateEmptyView() {
        if (userList.size > 0) {
            txtNoMember!!.visibility = View.GONE
        } else {
            txtNoMember!!.visibility = View.VISIBLE
            txtNoMember!!.text = getString(R.string.no_result_found)
        }
    }

    /**
     * Linear scan over the list; used for each row on every page load.
     */
    fun containsUserId(list: ArrayList<Long>, userIdToSearch: Long): Boolean {
        return list.any { it == userIdToSearch }
    }

    fun hideKeyboard() {
        AppUtils.hideKeyboard(this, editSearch)
    }

    /**
     * Takes the first recognizer result as the search text. setText with non-empty text only
     * changes the icon in the text watcher, so the reload below is what runs the search.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SPEECH_INPUT && resultCode == RESULT_OK && data != null) {
            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
            if (result.isNotEmpty()) {
                val spokenText = result[0]
                editSearch.setText(spokenText)
                editSearch.setSelection(editSearch.length())

                userList.clear()
                memberAdapter.notifyDataSetChanged()
                loadMoreHelper.reset()
                loadMoreHelper.loadMore()
            }
        }
    }

    companion object {
        /**
         * Matched against requestCode in onActivityResult.
         */
        private val REQUEST_CODE_SPEECH_INPUT = 101
    }

    /**
     * Only the icon is handled; clearing the text fires the text watcher's empty branch, which
     * reloads the full list.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            imgVoice!!.id -> {
                if (editSearch!!.length() > 0) {
                    editSearch!!.setText("")  // Clear EditText
                }
                hideKeyboard()
            }
        }
    }

    /**
     * setContentView must run before setupViews, since setupViews reaches the views from this
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_member)
        setToolbarTitle(getString(R.string.add_members), isShowAppLogo = true, isShowBackBtn = true)
        setupViews()
    }

    /**
     * position indexes userList directly; userId is not used.
     */
    override fun onCountUpdated(position: Int, userId: Long) {
        // For a new group a tap toggles the row: a first tap on user 7 sets isMember to 1 and adds
        // 7, and a second tap sets 0 and removes it.
        if (!isInsideGroup) {
            val user = userList[position] as UserListResponseFields
            if (user.isMember != 1) {
                user.isMember = 1
                selectedUserIds.add(user.iUserId!!)
            } else {
                user.isMember = 0
                selectedUserIds.remove(user.iUserId)
            }
            memberAdapter.notifyDataSetChanged()
        } else {
            val user = userList[position] as UserListResponseFields
            // Users in existingMemberIds are left untouched; others toggle in newUserIds, which is
            // then copied into selectedUserIds so the submit check sees the same count.
            if (!existingMemberIds.contains(user.iUserId)) {
                if (user.isMember != 1) {
                    user.isMember = 1
                    newUserIds.add(user.iUserId!!)
                } else {
                    user.isMember = 0
                    newUserIds.remove(user.iUserId)
                }

                // allSelectedMembers is the same list object as newUserIds, not a copy; clearing
                // selectedUserIds first does not affect it.
                val allSelectedMembers: MutableList<Long> = newUserIds
                selectedUserIds.clear()
                for (memberId in allSelectedMembers) {
                    selectedUserIds.add(memberId)
                }
                memberAdapter.notifyDataSetChanged()
            }
        }
    }
}
