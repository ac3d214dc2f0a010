/*
 * Shows a list of reply comments in a RecyclerView, where null entries in the list appear as
 * loading rows. getItemViewType marks null entries as loading, onCreateViewHolder inflates either
 * the reply layout with a ReplyViewHolder or the loading layout with an ItemViewHolder, and
 * onBindViewHolder fills only the reply rows. Taps on delete, edit, reply, like and on clickable
 * spans inside the comment text go to a different StatusListener callback each, with the current
 * adapter position. The list is a public var shared with callers, so after changing it they must
 * notify the adapter as RecyclerView requires.
 */
package com.jallavia.feed

import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.callbacks.StatusListener
import com.jallavia.R
import com.jallavia.other.CustomTextView
import com.jallavia.other.ItemViewHolder
import com.jallavia.utils.AppUtils
import com.jallavia.utils.PrefsHelper
import com.makeramen.roundedimageview.RoundedImageView
import com.network.model.CommentResponseFields
import org.apache.commons.lang3.StringEscapeUtils

/**
 * Entries must be CommentResponseFields or null, because binding and click handling cast every
 * non-null entry to CommentResponseFields.
 */
class ReplyCommentAdapter(
    var mReplyCommentList: ArrayList<Any?>,
    private val prefs: SharedPreferences, val mFeedCommentCommunicator: StatusListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Listeners are attached once in init, so rebinding a recycled holder does not add them again,
     * and the position is read from adapterPosition when the tap happens.
     */
    inner class ReplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.findViewById<AppCompatTextView>(ViewIds.textDelete)
                .setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(ViewIds.textEdit)
                .setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(ViewIds.textReply)
                .setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(ViewIds.textLike)
                .setOnClickListener(this)
            // Span taps pass the span's id and true as the last flag, while the button taps below
            // pass false; the tapped userName is not forwarded.
            itemView.findViewById<CustomTextView>(ViewIds.textComment).setListener(object : CustomTextView.OnSpanClickListener {
                override fun onSpanClick(userName: String, id: Long) {
                    mFeedCommentCommunicator.onDisconnected(adapterPosition, id, true)
                }
            })
        }

        // Dispatches delete, edit, reply and like taps to the communicator
        override fun onClick(view: View?) {
            // After an item is removed but before layout runs, adapterPosition is NO_POSITION
            // (-1), which would index the list out of bounds.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // The clicked view is compared by identity with each child looked up by id, so only
            // these four views trigger a callback.
            if (view == itemView.findViewById<AppCompatTextView>(ViewIds.textDelete)) {
                // The !! throws if the reply has no iPostCommentId.
                mFeedCommentCommunicator.onError(
                    adapterPosition,
                    (mReplyCommentList[adapterPosition] as CommentResponseFields).iPostCommentId!!,
                    false
                )
            } else if (view == itemView.findViewById<AppCompatTextView>(ViewIds.textEdit)) {
                mFeedCommentCommunicator.onReconnecting(
                    adapterPosition,
                    (mReplyCommentList[adapterPosition] as CommentResponseFields).iPostCommentId!!,
                    false
                )
            } else if (view == itemView.findViewById<AppCompatTextView>(ViewIds.textReply)) {
                mFeedCommentCommunicator.onConnected(
                    adapterPosition,
                    (mReplyCommentList[adapterPosition] as CommentResponseFields).iPostCommentId!!,
                    false
                )
            } else if (view == itemView.findViewById<AppCompatTextView>(ViewIds.textLike)) {
                // The current isLike value is passed along so the listener can tell whether the
                // tap likes or unlikes; the !! throws if it is null.
                mFeedCommentCommunicator.onStatusChanged(
                    adapterPosition,
                    (mReplyCommentList[adapterPosition] as CommentResponseFields).iPostCommentId!!,
                    (mReplyCommentList[adapterPosition] as CommentResponseFields).isLike!!,
                    false
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return mReplyCommentList.size
    }

    /**
     * Reply rows use type 0 and loading rows use type 1.
     */
    private var itemViewType = 0

    private val loadingViewType = 1

    /**
     * For example, a list of reply, reply, null gives the types 0, 0, 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mReplyCommentList[position]) {
            null -> loadingViewType
            else -> itemViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        if (holder is ReplyViewHolder) {
            // A ReplyViewHolder only receives a position whose entry was non-null when its view
            // type was computed, so the cast expects a CommentResponseFields here.
            val item = mReplyCommentList[pos] as CommentResponseFields
            // unescapeJava turns escape sequences in the stored text into real characters, so a
            // stored backslash-n is shown as a line break.
            holder.itemView.findViewById<CustomTextView>(ViewIds.textComment).text =
                StringEscapeUtils.unescapeJava(item.txComment)
            AppUtils.loadImageFromUrl(
                holder.itemView.context,
                item.vProfilePic!!,
                holder.itemView.findViewById<RoundedImageView>(ViewIds.imgUserReplyProfile),
                true
            )
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textUser).text =
                item.vName
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDate)
                .text = item.iCreatedAt
            // Only 0 gives gray. Any other value, including null, gives the primary color, because
            // a nullable Int compared with 0 is false for null.
            if(item.isLike==0) {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLike)
                    .setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.colorGray
                        )
                    )
            }else{
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textLike)
                    .setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.colorPrimary
                        )
                    )
            }
            // Edit and delete are only offered on the current user's own replies
            val userPrefs = prefs
            // This is read again on every bind, and 0L is used when no id is stored.
            val userId: Long = PrefsHelper.get(userPrefs, "USER_ID", 0L)!!
            // Both branches set every view, because recycled holders keep the visibility from
            // their previous bind. Without this, another user's reply could keep edit and delete
            // visible.
            if (userId != item.iUserId) {
                holder.itemView.findViewById<View>(ViewIds.vDot2).visibility = View.GONE
                holder.itemView.findViewById<View>(ViewIds.vDot1).visibility = View.GONE
                holder.itemView.findViewById<View>(ViewIds.vDot3).visibility = View.GONE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textEdit).visibility =
                    View.GONE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDelete).visibility =
                    View.GONE
            } else {
                // vDot2 is hidden in both branches, so only vDot1 and vDot3 separate the actions
                // on the user's own replies.
                holder.itemView.findViewById<View>(ViewIds.vDot2).visibility = View.GONE
                holder.itemView.findViewById<View>(ViewIds.vDot3).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textEdit).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<View>(ViewIds.vDot1).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDelete).visibility =
                    View.VISIBLE
            }
               }
    }

    /**
     * Any viewType other than itemViewType, which in practice means loadingViewType, gets the
     * loading layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == itemViewType -> ReplyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_recycler_reply_comment_feed, parent, false)
            )
            else -> ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_recycler_loading, parent, false)
            )
        }
    }
}
