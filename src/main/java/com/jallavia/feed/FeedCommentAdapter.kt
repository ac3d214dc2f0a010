/*
 * Shows a post's comments in a RecyclerView, with one row per comment and a loading row for each
 * null entry, and passes taps on a row to a StatusListener. getItemViewType picks the row type
 * from whether the entry is null, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then fills comment rows from a CommentResponseFields entry. The adapter works
 * directly on the list it was given and has no methods that change it, so the caller edits
 * mCommentList and notifies the adapter itself. Each bind reads the current user's id from prefs
 * under "USER_ID" to decide which rows show edit and delete.
 */
package com.jallavia.feed

import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.ids.ViewIds
import app.callbacks.StatusListener
import com.jallavia.R
import com.jallavia.other.CustomTextView
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.CommentResponseFields
import org.apache.commons.lang3.StringEscapeUtils

class FeedCommentAdapter(
    val mCommentList: ArrayList<Any?>,
    private val prefs: SharedPreferences,
    val mFeedCommentCommunicator: StatusListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type for comment rows. onCreateViewHolder treats any type that is not this value as the
     * loading row.
     */
    private var commentViewType = 0

    // A null entry in the list stands for the loading footer
    private val loadingViewType = 1

    /**
     * The count includes null footer entries, so a list with 10 comments and a loading entry
     * reports 11 rows.
     */
    override fun getItemCount(): Int {
        return mCommentList.size
    }

    /**
     * Only null-ness is checked. Any non-null entry is treated as a comment, and later code casts
     * it to CommentResponseFields.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mCommentList[position] == null) loadingViewType else commentViewType
    }

    /**
     * Loading rows are left untouched. For comment rows, every view is set in both branches of
     * each condition, because a recycled holder keeps the visibility and colours from its previous
     * item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommentViewHolder) {
            // The cast throws ClassCastException if a non-null entry is not a
            // CommentResponseFields.
            val currentItem = mCommentList[position] as CommentResponseFields
            // subComment itself must be non-null. The inline reply block is shown only when that
            // reply has a user id.
            if (currentItem.subComment!!.iUserId != null) {
                holder.itemView.findViewById<LinearLayout>(ViewIds.llSubcomment).visibility = View.VISIBLE
                // One reply is already shown inline, so the link counts the rest. For example,
                // totalSubComment 2 gives the singular string with 1, and 5 gives the plural
                // string with 4. A total of 1 or less hides the link.
                val totalSubComment = currentItem.totalSubComment!!
                if (totalSubComment > 1) {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.textViewMoreReplies).visibility =
                        View.VISIBLE
                    when (currentItem.totalSubComment) {
                        2 -> {
                            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textViewMoreReplies).text =
                                holder.itemView.context.getString(R.string.view_more_reply,
                                    currentItem.totalSubComment!! - 1)
                        }
                        else -> {
                            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textViewMoreReplies).text =
                                holder.itemView.context.getString(R.string.view_more_replies,
                                    currentItem.totalSubComment!! - 1)
                        }
                    }
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.textViewMoreReplies).visibility =
                        View.GONE
                }
                // Comment text is unescaped from Java escape sequences before display, the same
                // way as the main comment at textComment.
                holder.itemView.findViewById<CustomTextView>(ViewIds.textReplyComment).text =
                    StringEscapeUtils.unescapeJava(currentItem.subComment!!.txComment)
                val replyProfilePic = currentItem.subComment!!.vProfilePic
                if (replyProfilePic != null) {
                    AppUtils.loadImageFromUrl(holder.itemView.context,
                        replyProfilePic,
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserReplyProfile),
                        true)
                } else {
                    AppUtils.loadImageFromUrl(holder.itemView.context, "",
                        holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserReplyProfile),
                        true)
                }
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textReplyUser).text =
                    currentItem.subComment!!.vName
            } else {
                // Without an inline reply there is nothing to expand, so the more-replies link is
                // hidden along with the reply block.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textViewMoreReplies).visibility =
                    View.GONE
                holder.itemView.findViewById<LinearLayout>(ViewIds.llSubcomment).visibility = View.GONE
            }
            holder.itemView.findViewById<CustomTextView>(ViewIds.textComment).text =
                StringEscapeUtils.unescapeJava(currentItem.txComment)
            // The commenter's picture is required non-null, unlike the reply picture, which falls
            // back to the default picture when null.
            AppUtils.loadImageFromUrl(holder.itemView.context,
                currentItem.vProfilePic!!,
                holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserCommentProfile),
                true)
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textUser).text = currentItem.vName
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDate).text = currentItem.iCreatedAt
            // A null isLike is drawn the same as not liked.
            if (currentItem.isLike != null && currentItem.isLike == 1) {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLike).setTextColor(ContextCompat.getColor(holder.itemView.context,
                    R.color.colorPrimary))
            } else {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLike).setTextColor(ContextCompat.getColor(holder.itemView.context,
                    R.color.colorGray))
            }

            // Edit and delete are only offered on the current user's own comments
            if (prefs.getLong("USER_ID", 0L) == currentItem.iUserId) {
                // Both separator dots are toggled together with the edit and delete labels.
                holder.itemView.findViewById<View>(ViewIds.vDot2).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(ViewIds.vDot3).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textEdit).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDelete).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<View>(ViewIds.vDot2).visibility = View.GONE
                holder.itemView.findViewById<View>(ViewIds.vDot3).visibility = View.GONE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textEdit).visibility = View.GONE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDelete).visibility =
                    View.GONE
            }
        }
    }

    /**
     * The loading layout gets an ItemViewHolder, which onBindViewHolder skips because it is not a
     * CommentViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == commentViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_comment_feed, parent, false)
            CommentViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_loading, parent, false)
            ItemViewHolder(view)
        }
    }


    /**
     * Inner so its listeners can reach mCommentList and mFeedCommentCommunicator. The listeners
     * are attached once, when the holder is created. They read adapterPosition when a tap happens,
     * so a holder that is recycled for another comment reports the new row without being rewired.
     */
    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        init {
            itemView.findViewById<AppCompatTextView>(ViewIds.textDelete).setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(ViewIds.textEdit).setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(ViewIds.textReply).setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(ViewIds.textLike).setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(ViewIds.textViewMoreReplies)
                .setOnClickListener(this)
            // Taps on spans in the comment text and in the reply text both call onDisconnected
            // with the row position and the tapped user's id. The userName argument is not passed
            // on.
            itemView.findViewById<CustomTextView>(ViewIds.textComment)
                .setListener(object : CustomTextView.OnSpanClickListener {
                    override fun onSpanClick(userName: String, userId: Long) {
                        mFeedCommentCommunicator.onDisconnected(adapterPosition, userId, true)
                    }
                })
            itemView.findViewById<CustomTextView>(ViewIds.textReplyComment )
                .setListener(object : CustomTextView.OnSpanClickListener {
                    override fun onSpanClick(userName: String, userId: Long) {
                        mFeedCommentCommunicator.onDisconnected(adapterPosition, userId, true)
                    }
                })
        }

        /**
         * The tapped view is matched by comparing it with each child found in itemView. Every
         * branch reads the entry at adapterPosition again, so it uses the list as it is when the
         * tap happens. If anything in a branch throws, such as a null iPostCommentId or a position
         * outside the list, the catch below ends the tap with no callback.
         */
        override fun onClick(v: View?) {
            try {
                when (v) {
                    // Delete, edit and reply each call a different listener method with the same
                    // three arguments: position, comment id and true.
                    itemView.findViewById<AppCompatTextView>(ViewIds.textDelete) -> {
                        mFeedCommentCommunicator.onError(adapterPosition,
                            (mCommentList[adapterPosition] as CommentResponseFields).iPostCommentId!!,
                            true)
                    }
                    itemView.findViewById<AppCompatTextView>(ViewIds.textEdit) -> {
                        mFeedCommentCommunicator.onReconnecting(adapterPosition,
                            (mCommentList[adapterPosition] as CommentResponseFields).iPostCommentId!!,
                            true)
                    }
                    // Reply and the more-replies link call the same listener method with the same
                    // arguments.
                    itemView.findViewById<AppCompatTextView>(ViewIds.textReply) -> {
                        mFeedCommentCommunicator.onConnected(adapterPosition,
                            (mCommentList[adapterPosition] as CommentResponseFields).iPostCommentId!!,
                            true)
                    }
                    // The current isLike value is passed so the listener can act on the present
                    // state. Unlike binding, a null isLike throws here, so the tap is dropped.
                    itemView.findViewById<AppCompatTextView>(ViewIds.textLike) -> {
                        mFeedCommentCommunicator.onStatusChanged(adapterPosition,
                            (mCommentList[adapterPosition] as CommentResponseFields).iPostCommentId!!,
                            (mCommentList[adapterPosition] as CommentResponseFields).isLike!!,
                            true)
                    }
                    // Same call as the reply branch above.
                    itemView.findViewById<AppCompatTextView>(ViewIds.textViewMoreReplies) -> {
                        mFeedCommentCommunicator.onConnected(adapterPosition,
                            (mCommentList[adapterPosition] as CommentResponseFields).iPostCommentId!!,
                            true)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }
}
