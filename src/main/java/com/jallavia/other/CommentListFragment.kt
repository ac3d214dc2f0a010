package com.jallavia.other

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.StatusListener
import app.ids.ViewIds
import app.pagination.EndlessScroller
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.events.CommentEvent
import com.jallavia.feed.FeedCommentAdapter
import com.jallavia.feed.ReplyCommentAdapter
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.SnackbarHelper
import com.network.ApiClient
import com.network.api.CommentApi
import com.network.api.HomeListApi
import com.network.model.CommentListResponse
import com.network.model.CommentResponseFields
import com.network.model.HomeListResponse
import com.network.model.SuccessResponse
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The comments of one post, shown over the screen that opened it: the post's picture, its
 * comments page by page (each with its latest reply), and a box to write a comment (typing "@"
 * and a name offers the users to mention). Reply or
 * "view more replies" opens the comment's thread, where replies are listed and written. Own
 * comments and replies can be edited and deleted, any of them liked, and a tapped @mention opens
 * that user's profile. On close it posts a CommentEvent with the change in the post's comment
 * count (comments and replies added, less those deleted).
 *
 * A framework DialogFragment, as its callers show it with the activity's fragmentManager.
 */
class CommentListFragment : DialogFragment(), StatusListener {

    private var postId: Long = 0
    private var mediaUrl: String? = null

    private lateinit var prefs: SharedPreferences
    private lateinit var rootView: View
    private lateinit var recyclerComments: RecyclerView
    private lateinit var recyclerReplies: RecyclerView
    private lateinit var textNoComments: AppCompatTextView
    private lateinit var textTitle: AppCompatTextView
    private lateinit var replyBar: LinearLayout
    private lateinit var textReplyTo: AppCompatTextView
    private lateinit var editComment: CustomClickableEditText

    private val comments = ArrayList<Any?>()
    private val replies = ArrayList<Any?>()
    private lateinit var commentAdapter: FeedCommentAdapter
    private lateinit var replyAdapter: ReplyCommentAdapter
    private lateinit var commentPager: EndlessScroller
    private lateinit var replyPager: EndlessScroller

    /** The comment whose thread is open; null while the comment list shows. */
    private var openThread: CommentResponseFields? = null
    /** Mention put before the text of a reply to a reply ("#name|id# "). */
    private var mentionPrefix = ""
    /** The comment or reply being edited, and whether it is a top-level comment. */
    private var editing: CommentResponseFields? = null
    private var editingComment = true
    private var countChange = 0
    private var requestRunning = false
    /** Count each list's reloads, so that a page asked for an earlier one is dropped. */
    private var commentGeneration = 0
    private var replyGeneration = 0

    /**
     * A new fragment for the comments of the post postId; mediaUrl is the post's picture or
     * video, shown above the comments when present.
     */
    fun newInstance(postId: Long, mediaUrl: String?): CommentListFragment {
        val fragment = CommentListFragment()
        val args = Bundle()
        args.putLong(ARG_POST_ID, postId)
        args.putString(ARG_MEDIA_URL, mediaUrl)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postId = arguments?.getLong(ARG_POST_ID, 0L) ?: 0L
        mediaUrl = arguments?.getString(ARG_MEDIA_URL)
        prefs = PrefsHelper.getPrefs(activity)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity, theme) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                // Back leaves an open thread first, then closes the comments.
                if (openThread != null) closeThread() else super.onBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_comment_list, container, false)
        recyclerComments = rootView.findViewById(ViewIds.recyclerCommentList)
        recyclerReplies = rootView.findViewById(ViewIds.recyclerReplyList)
        textNoComments = rootView.findViewById(ViewIds.textNoCommentsFound)
        textTitle = rootView.findViewById(ViewIds.textTotalComments)
        replyBar = rootView.findViewById(ViewIds.rlReplyLayout)
        textReplyTo = rootView.findViewById(ViewIds.textReplyUser)
        editComment = rootView.findViewById(ViewIds.editComment)
        editComment.getTextChangeObservable().subscribe { searchUsers(it) }

        val imgMedia = rootView.findViewById<ImageView>(ViewIds.imgMedia)
        if (mediaUrl.isNullOrEmpty()) {
            imgMedia.visibility = View.GONE
        } else {
            imgMedia.visibility = View.VISIBLE
            AppUtils.loadImageFromUrl(activity, mediaUrl!!, imgMedia, false)
        }

        rootView.findViewById<AppCompatImageView>(ViewIds.imgCloseDialog).setOnClickListener {
            if (openThread != null) closeThread() else dismiss()
        }
        rootView.findViewById<AppCompatImageView>(ViewIds.imgCloseReplyBar).setOnClickListener {
            clearInputMode()
        }
        rootView.findViewById<AppCompatButton>(ViewIds.btnPostComment).setOnClickListener {
            send()
        }

        recyclerComments.layoutManager = LinearLayoutManager(activity)
        commentAdapter = FeedCommentAdapter(comments, prefs, this)
        recyclerComments.adapter = commentAdapter
        commentPager = EndlessScroller(recyclerComments, comments)
        commentPager.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {}
            override fun onLoadMoreRequested(offset: Int) {
                loadComments()
            }
        })

        recyclerReplies.layoutManager = LinearLayoutManager(activity)
        replyAdapter = ReplyCommentAdapter(replies, prefs, this)
        recyclerReplies.adapter = replyAdapter
        replyPager = EndlessScroller(recyclerReplies, replies)
        replyPager.setLoadMoreListener(object : EndlessScroller.LoadMoreListener {
            override fun onLoadMore() {}
            override fun onLoadMoreRequested(offset: Int) {
                loadReplies()
            }
        })

        showCommentList()
        reloadComments()
        return rootView
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        EventBus.getDefault().post(CommentEvent(countChange))
    }

    private fun authorization() = "Bearer " + prefs.getString("AUTHORIZATION", "")

    private fun language(): Int = (activity as? BaseActivity)?.getLanguage() ?: prefs.getInt("language", 2)

    private fun api(): CommentApi = ApiClient().createService(CommentApi::class.java)

    /** True when the server ended the session; the user is then logged out. */
    private fun sessionEnded(response: Response<*>): Boolean {
        if (response.headers()["X-Authenticated"] == "false") {
            dismissAllowingStateLoss()
            AppUtils.logout(activity)
            return true
        }
        return false
    }

    private fun showError(message: String?) {
        SnackbarHelper.showErrorSnackbar(rootView, message ?: getString(R.string.api_error_msg), 2000)
    }

    // ----- lists -----

    private fun showCommentList() {
        openThread = null
        recyclerComments.visibility = View.VISIBLE
        recyclerReplies.visibility = View.GONE
        textTitle.text = getString(R.string.comments)
        clearInputMode()
        updateEmptyView()
    }

    private fun reloadComments() {
        commentGeneration++
        comments.clear()
        commentAdapter.notifyDataSetChanged()
        commentPager.reset()
        commentPager.loadMore()
    }

    private fun reloadReplies() {
        replyGeneration++
        replies.clear()
        replyAdapter.notifyDataSetChanged()
        replyPager.reset()
        replyPager.loadMore()
    }

    private fun loadComments() {
        if (!AppUtils.checkNetworkConnected(activity, true)) {
            commentPager.onLoadFailed()
            return
        }
        api().commentList(
            RequestSigner.getNonce(), RequestSigner.getTimestamp(), RequestSigner.getSignature(),
            authorization(), postId, commentPager.getOffset(), TYPE_POST, language()
        ).enqueue(PageCallback(comments, commentAdapter, commentPager, commentGeneration))
    }

    private fun loadReplies() {
        val thread = openThread ?: return
        if (!AppUtils.checkNetworkConnected(activity, true)) {
            replyPager.onLoadFailed()
            return
        }
        api().commentList(
            RequestSigner.getNonce(), RequestSigner.getTimestamp(), RequestSigner.getSignature(),
            authorization(), thread.iPostCommentId!!, replyPager.getOffset(), TYPE_REPLY, language()
        ).enqueue(PageCallback(replies, replyAdapter, replyPager, replyGeneration))
    }

    /** Adds one page of comments or replies to its list. */
    private inner class PageCallback(
        private val list: ArrayList<Any?>,
        private val adapter: RecyclerView.Adapter<*>,
        private val pager: EndlessScroller,
        private val generation: Int
    ) : Callback<CommentListResponse> {
        override fun onResponse(call: Call<CommentListResponse>, response: Response<CommentListResponse>) {
            if (!isAdded) return
            if (generation != (if (list === replies) replyGeneration else commentGeneration)) return
            if (sessionEnded(response)) return
            val body = response.body()
            val data = body?.responseData
            if (response.isSuccessful && body?.responseCode == 200 && data != null) {
                pager.configure(data.limit ?: PAGE_SIZE, data.totalCount ?: 0)
                list.addAll(data.commentList.orEmpty())
                adapter.notifyDataSetChanged()
                pager.onLoadFinished()
            } else {
                pager.onLoadFailed()
                if (body?.responseMessage != null) showError(body.responseMessage)
            }
            updateEmptyView()
        }

        override fun onFailure(call: Call<CommentListResponse>, t: Throwable) {
            t.printStackTrace()
            if (!isAdded) return
            if (generation != (if (list === replies) replyGeneration else commentGeneration)) return
            pager.onLoadFailed()
            updateEmptyView()
        }
    }

    private fun updateEmptyView() {
        val shown = if (openThread == null) comments else replies
        textNoComments.visibility = if (shown.none { it != null }) View.VISIBLE else View.GONE
    }

    /** Offers the users whose name holds query (the text typed after "@") for a mention. */
    private fun searchUsers(query: String) {
        ApiClient().createService(HomeListApi::class.java).homeList(
            RequestSigner.getNonce(), RequestSigner.getTimestamp(), RequestSigner.getSignature(),
            authorization(), 0, search = query, lang = language()
        ).enqueue(object : Callback<HomeListResponse> {
            override fun onResponse(call: Call<HomeListResponse>, response: Response<HomeListResponse>) {
                if (!isAdded || sessionEnded(response)) return
                editComment.setAdapter(response.body()?.responseData)
            }

            override fun onFailure(call: Call<HomeListResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    // ----- threads and input -----

    private fun openThread(comment: CommentResponseFields) {
        openThread = comment
        recyclerComments.visibility = View.GONE
        recyclerReplies.visibility = View.VISIBLE
        textTitle.text = getString(R.string.replies)
        replyTo(comment, false)
        reloadReplies()
    }

    private fun closeThread() {
        showCommentList()
    }

    /** Sets the input to answer the open thread; withMention names the replied-to user. */
    private fun replyTo(target: CommentResponseFields, withMention: Boolean) {
        editing = null
        mentionPrefix = if (withMention && target.iUserId != null) "#${target.vName}|${target.iUserId}# " else ""
        textReplyTo.text = getString(R.string.replying_to, target.vName ?: "")
        replyBar.visibility = View.VISIBLE
        editComment.requestFocus()
    }

    private fun startEditing(item: CommentResponseFields, isComment: Boolean) {
        editing = item
        editingComment = isComment
        mentionPrefix = ""
        textReplyTo.text = getString(R.string.editing_comment)
        replyBar.visibility = View.VISIBLE
        editComment.setEditText(StringEscapeUtils.unescapeJava(item.txComment ?: ""))
        editComment.setSelection(editComment.length())
        editComment.requestFocus()
    }

    /** Back to plain writing: a comment on the post, or a reply in the open thread. */
    private fun clearInputMode() {
        val wasEditing = editing != null
        editing = null
        mentionPrefix = ""
        val thread = openThread
        if (thread != null) {
            textReplyTo.text = getString(R.string.replying_to, thread.vName ?: "")
            replyBar.visibility = View.VISIBLE
        } else {
            replyBar.visibility = View.GONE
        }
        if (wasEditing) editComment.clearEditText()
    }

    private fun send() {
        val text = editComment.getEditText().trim()
        if (text.isEmpty()) {
            showError(getString(R.string.please_enter_comment))
            return
        }
        if (requestRunning || !AppUtils.checkNetworkConnected(activity, true)) return
        val item = editing
        if (item != null) {
            updateComment(item, text)
            return
        }
        val thread = openThread
        val call = if (thread == null) {
            api().addComment(
                RequestSigner.getNonce(), RequestSigner.getTimestamp(), RequestSigner.getSignature(),
                authorization(), StringEscapeUtils.escapeJava(text), postId, null, null, TYPE_POST, language()
            )
        } else {
            api().addComment(
                RequestSigner.getNonce(), RequestSigner.getTimestamp(), RequestSigner.getSignature(),
                authorization(), StringEscapeUtils.escapeJava(mentionPrefix + text), postId,
                thread.iPostCommentId, null, TYPE_REPLY, language()
            )
        }
        requestRunning = true
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                requestRunning = false
                if (!isAdded || sessionEnded(response)) return
                val body = response.body()
                if (response.isSuccessful && body?.responseCode == 200) {
                    countChange += 1
                    editComment.clearEditText()
                    mentionPrefix = ""
                    if (thread == null) {
                        reloadComments()
                    } else {
                        thread.totalSubComment = (thread.totalSubComment ?: 0) + 1
                        textReplyTo.text = getString(R.string.replying_to, thread.vName ?: "")
                        reloadReplies()
                        // The thread's reply count and latest reply in the comment list change too.
                        reloadComments()
                    }
                } else {
                    showError(body?.responseMessage)
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                requestRunning = false
                t.printStackTrace()
                if (isAdded) showError(null)
            }
        })
    }

    private fun updateComment(item: CommentResponseFields, text: String) {
        val escaped = StringEscapeUtils.escapeJava(text)
        requestRunning = true
        api().updateComment(
            RequestSigner.getNonce(), RequestSigner.getTimestamp(), RequestSigner.getSignature(),
            authorization(), item.iPostCommentId!!, escaped, null, language()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                requestRunning = false
                if (!isAdded || sessionEnded(response)) return
                val body = response.body()
                if (response.isSuccessful && body?.responseCode == 200) {
                    item.txComment = escaped
                    if (editingComment) commentAdapter.notifyDataSetChanged() else replyAdapter.notifyDataSetChanged()
                    editComment.clearEditText()
                    clearInputMode()
                } else {
                    showError(body?.responseMessage)
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                requestRunning = false
                t.printStackTrace()
                if (isAdded) showError(null)
            }
        })
    }

    private fun deleteComment(item: CommentResponseFields, isComment: Boolean) {
        if (!AppUtils.checkNetworkConnected(activity, true)) return
        api().deleteComment(
            RequestSigner.getNonce(), RequestSigner.getTimestamp(), RequestSigner.getSignature(),
            authorization(), item.iPostCommentId!!, language()
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (!isAdded || sessionEnded(response)) return
                val body = response.body()
                if (response.isSuccessful && body?.responseCode == 200) {
                    if (isComment) {
                        // The comment's replies go with it.
                        countChange -= 1 + (item.totalSubComment ?: 0)
                        val index = comments.indexOf(item)
                        if (index >= 0) {
                            comments.removeAt(index)
                            commentAdapter.notifyItemRemoved(index)
                        }
                        if (openThread === item) closeThread()
                    } else {
                        countChange -= 1
                        val index = replies.indexOf(item)
                        if (index >= 0) {
                            replies.removeAt(index)
                            replyAdapter.notifyItemRemoved(index)
                        }
                        openThread?.let { it.totalSubComment = ((it.totalSubComment ?: 1) - 1).coerceAtLeast(0) }
                        // The thread's latest reply shown in the comment list may be this one.
                        reloadComments()
                    }
                    if (editing === item) clearInputMode()
                    updateEmptyView()
                } else {
                    showError(body?.responseMessage)
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                if (isAdded) showError(null)
            }
        })
    }

    private fun toggleLike(item: CommentResponseFields, isComment: Boolean) {
        if (!AppUtils.checkNetworkConnected(activity, true)) return
        val liked = item.isLike == 1
        val call = if (liked) {
            api().commentDislikeIPostCommentIdDelete(
                RequestSigner.getNonce(), RequestSigner.getTimestamp(), RequestSigner.getSignature(),
                authorization(), item.iPostCommentId!!, language()
            )
        } else {
            api().likeComment(
                RequestSigner.getNonce(), RequestSigner.getTimestamp(), RequestSigner.getSignature(),
                authorization(), item.iPostCommentId!!, language()
            )
        }
        call.enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (!isAdded || sessionEnded(response)) return
                val body = response.body()
                if (response.isSuccessful && body?.responseCode == 200) {
                    item.isLike = if (liked) 0 else 1
                    if (isComment) commentAdapter.notifyDataSetChanged() else replyAdapter.notifyDataSetChanged()
                } else {
                    showError(body?.responseMessage)
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                t.printStackTrace()
                if (isAdded) showError(null)
            }
        })
    }

    /** The row at position of the comment list (flag true) or of the open thread (false). */
    private fun itemAt(position: Int, flag: Boolean): CommentResponseFields? {
        val list = if (flag) comments else replies
        return list.getOrNull(position) as? CommentResponseFields
    }

    // ----- StatusListener: the rows' actions; flag is true for comments, false for replies -----

    /** Reply, or "view more replies". */
    override fun onConnected(id: Int, value: Long, flag: Boolean) {
        val item = itemAt(id, flag) ?: return
        if (flag) openThread(item) else replyTo(item, true)
    }

    /** A tapped @mention: value is the mentioned user's id. */
    override fun onDisconnected(id: Int, value: Long, flag: Boolean) {
        val intent = Intent(activity, UserProfileActivityNwq::class.java)
        intent.putExtra("USER_ID", value)
        startActivity(intent)
    }

    /** Edit. */
    override fun onReconnecting(id: Int, value: Long, flag: Boolean) {
        val item = itemAt(id, flag) ?: return
        startEditing(item, flag)
    }

    /** Delete, after the user confirms. */
    override fun onError(id: Int, value: Long, flag: Boolean) {
        val item = itemAt(id, flag) ?: return
        var dialog: Dialog? = null
        dialog = AppUtils.showSingleButtonDialog(
            activity,
            getString(R.string.delete_comment),
            getString(R.string.are_you_sure_to_delete_comment),
            getString(R.string.delete),
            View.OnClickListener {
                dialog?.dismiss()
                deleteComment(item, flag)
            })
    }

    /** Like or unlike; status is the row's isLike before the tap. */
    override fun onStatusChanged(id: Int, value: Long, status: Int, flag: Boolean) {
        val item = itemAt(id, flag) ?: return
        toggleLike(item, flag)
    }

    companion object {
        private const val ARG_POST_ID = "iPostId"
        private const val ARG_MEDIA_URL = "vMediaFile"
        private const val PAGE_SIZE = 10
        /** commentList/addComment type: a post's comments, or the replies of a comment. */
        const val TYPE_POST = 0
        const val TYPE_REPLY = 1
    }
}
