/*
 * Binds a list of notification records to a RecyclerView, where a null entry is drawn as a loading
 * row and every other entry is cast to NotificationResponseFields and shown with its unescaped
 * title and message. Tapping a row reads the entry at the holder's current position and, based on
 * vNotificationType, opens a feed, profile, ad, announcement or group screen, passing the entry id
 * as a Long extra. For "joinMember" rows whose memberStatus is 11, a bottom dialog instead reports
 * accept (1) or reject (2) through the TimeRangeListener given to the constructor. Binding and
 * click handling both index the same list, so positions must match its contents.
 */
package com.jallavia.notification

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.TimeRangeListener
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.ads.AdDetailActivity
import com.jallavia.feed.FeedDetailActivity
import com.jallavia.group.GroupFeedActivity
import com.jallavia.other.ItemViewHolder
import com.jallavia.userprofile.UserProfileActivityNwq
import com.network.model.NotificationResponseFields
import org.apache.commons.lang3.StringEscapeUtils

/**
 * Any non-null element must be a NotificationResponseFields, or the casts in onBindViewHolder and
 * the click listener throw ClassCastException.
 */
class NotificationAdapter(private var mNotificationList: ArrayList<Any?>, private var context: Context,
                          var mNotificationListCommunicator: TimeRangeListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns typeLoading for a null entry and this value for anything else.
     */
    private var typeNotification: Int = 0
    private val typeLoading: Int = 1

    override fun getItemCount(): Int {
        return mNotificationList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (mNotificationList[position] == null) {
            typeLoading
        } else {
            typeNotification
        }
    }

    /**
     * Only typeNotification is tested here, so any other view type code gets the loading layout
     * and an ItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        vh = if (viewType == typeNotification) {
            val v1 = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_notification, parent, false)
            NotificationViewHolder(v1)
        } else {
            val v1 = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_loading, parent, false)
            ItemViewHolder(v1)
        }
        return vh
    }


    /**
     * Loading rows are left untouched here. unescapeJava turns escape sequences in the text into
     * real characters, so a literal backslash-n becomes a line break.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationViewHolder) {
            val item = mNotificationList[position] as NotificationResponseFields
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvDescription).text = StringEscapeUtils.unescapeJava(item.vMessage)
            // The date text is set from iCreatedAt, or cleared when iCreatedAt is null.
            item.iCreatedAt?.let {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvDate).text = it
            } ?: run {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvDate).text = ""
            }
            holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvTitle).text = StringEscapeUtils.unescapeJava(item.vTitle)
        }
    }

    /**
     * The listener is attached once, when the holder is created, and looks up the row at click
     * time, so a recycled holder always acts on the entry it currently shows.
     */
    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // NO_POSITION is reported while the row is being removed or a layout is pending,
                // and indexing the list with it would fail.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = mNotificationList[adapterPosition] as NotificationResponseFields
                // A type not matched below does nothing on tap.
                when (item.vNotificationType) {
                    "likeFeed", "replyComment", "commentFeed" -> {
                        itemView.context.startActivity(Intent(itemView.context, FeedDetailActivity::class.java)
                                .putExtra("iPostId", item.iEntryId?.toLong()))
                    }
                    "followUser" -> {
                        itemView.context.startActivity(Intent(itemView.context, UserProfileActivityNwq::class.java)
                                .putExtra("USER_ID", item.iEntryId?.toLong()))
                    }
                    "adsExpire" -> {
                        // adsExpire and makeOffer open the same screen and differ only in the
                        // is_extend flag.
                        itemView.context.startActivity(Intent(itemView.context, AdDetailActivity::class.java)
                                .putExtra("is_extend", true)
                                .putExtra("ad_id", item.iEntryId?.toLong()))
                    }
                    "makeOffer" -> {
                        itemView.context.startActivity(Intent(itemView.context, AdDetailActivity::class.java)
                                .putExtra("is_extend", false)
                                .putExtra("ad_id", item.iEntryId?.toLong()))
                    }
                    "announcement" -> {
                        // The raw vMessage is passed here, without the unescaping used for the
                        // visible text.
                        itemView.context.startActivity(Intent(itemView.context, AnnouncementActivity::class.java)
                                .putExtra("announcement", item.vMessage))
                    }
                    "addMemberGroup", "updateRequestStatus", "newGroupFeed" -> {
                        // Calling toString on a null title or description yields the text "null"
                        // rather than an empty string.
                        itemView.context.startActivity(Intent(itemView.context, GroupFeedActivity::class.java)
                                .putExtra("G_ID", item.iEntryId?.toLong())
                                .putExtra("G_NAME", item.vTitle.toString())
                                .putExtra("G_DESC", item.txDescription.toString())
                                .putExtra("memberStatus", item.memberStatus)
                                .putExtra("G_CATEGORY", item.tiGroupCategory)
                                .putExtra("IS_ADMIN", item.tiMemberType))
                    }
                    "joinMember" -> {
                        // Only memberStatus 11 shows the accept/reject dialog. Any other status
                        // opens the group screen with the same extras as the branch above.
                        if (item.memberStatus == 11) {
                            showAcceptRejectDialog(item.iEntryId, item.iRequestedUserId)
                        } else {
                            itemView.context.startActivity(Intent(itemView.context, GroupFeedActivity::class.java)
                                    .putExtra("G_ID", item.iEntryId?.toLong())
                                    .putExtra("G_NAME", item.vTitle.toString())
                                    .putExtra("G_DESC", item.txDescription.toString())
                                    .putExtra("memberStatus", item.memberStatus)
                                    .putExtra("G_CATEGORY", item.tiGroupCategory)
                                    .putExtra("IS_ADMIN", item.tiMemberType))
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds a new dialog on each call from the adapter's context. Its two action buttons forward
     * the group entry id and the requesting user id to the listener.
     */
    private fun showAcceptRejectDialog(entryId: Int?, requestedUserId: Int?) {
        val acceptRejectView = View.inflate(context, R.layout.popup_group_accept_reject, null)
        val acceptRejectDialog = Dialog(context)
        acceptRejectDialog.setContentView(acceptRejectView)
        // The dialog is made full width with a transparent window background, so only the inflated
        // layout is drawn.
        acceptRejectDialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        acceptRejectDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The attributes are read, changed and assigned back, and only that assignment makes the
        // bottom gravity take effect.
        val wlpDialog = acceptRejectDialog.window!!.attributes
        wlpDialog.gravity = Gravity.BOTTOM
        acceptRejectDialog.window!!.attributes = wlpDialog
        acceptRejectDialog.findViewById<AppCompatButton>(ViewIds.textAcceptRequest).setOnClickListener {
            try {
                acceptRejectDialog.dismiss()
                // The dialog is dismissed before the callback. If either id is null, the !!
                // throws, the catch prints the stack trace, and the dialog stays closed without
                // the listener being called.
                mNotificationListCommunicator.onTimeRangeSelected(entryId!!.toLong(), requestedUserId!!.toLong(), 1)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        acceptRejectDialog.findViewById<AppCompatButton>(ViewIds.textRejectRequest).setOnClickListener {
            try {
                acceptRejectDialog.dismiss()
                // Same flow as accept, but with action code 2.
                mNotificationListCommunicator.onTimeRangeSelected(entryId!!.toLong(), requestedUserId!!.toLong(), 2)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        acceptRejectDialog.findViewById<AppCompatButton>(ViewIds.btnCancelDialog).setOnClickListener(DismissDialogListener(acceptRejectDialog))
        acceptRejectDialog.show()
    }

    /**
     * Closes the given dialog on any click. Any exception from dismiss is printed rather than
     * rethrown.
     */
    private class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            try {
                dialog.dismiss()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
