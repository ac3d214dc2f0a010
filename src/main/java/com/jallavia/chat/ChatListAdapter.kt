/*
 * Binds each ChatUser row in two ways. Some fields come straight from the model. Other text is
 * derived: a label or unescaped text for the last message, and a time or a day for its date. The
 * unread badge comes from a database lookup that runs on every bind. Clicks read the row's
 * position when the tap happens, not when the row was bound.
 */
package com.jallavia.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ChatListener
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.jid.DateUtils
import com.jallavia.chat.model.ChatMessage
import com.jallavia.chat.model.ChatUser
import com.jallavia.utils.AppUtils
import org.apache.commons.lang3.StringEscapeUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The chat list: one row per conversation ([ChatUser]) with the contact's picture and name, a
 * preview of the last message, its time and the number of unread incoming messages. A tap reports
 * the row through [ChatListener.onChatMessage]. Unread messages are counted for [userId], the
 * signed-in user, or for the row's own owner when no id is given.
 */
class ChatListAdapter(
    private val listener: ChatListener,
    private val chatList: ArrayList<Any>,
    private val userId: String = ""
) : RecyclerView.Adapter<ChatListAdapter.ChatUserHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatUserHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_list_user, parent, false)
        return ChatUserHolder(view)
    }

    override fun getItemCount(): Int = chatList.size

    override fun onBindViewHolder(holder: ChatUserHolder, position: Int) {
        // chatList is typed Any, so an element that is not a ChatUser throws ClassCastException
        // here.
        val chatUser = chatList[position] as ChatUser
        val context = holder.itemView.context
        holder.name.text = chatUser.mUserName ?: ""
        holder.lastMessage.text = lastMessagePreview(chatUser, holder.itemView)
        holder.date.text = formatDate(chatUser.messageDate)
        AppUtils.loadImageFromUrl(context, chatUser.mUrl ?: "", holder.picture, true)

        // An adapter made with userId "42" counts the unread messages for "42" in every row. With
        // the default empty id, each row uses its own chatUser.userId.
        val owner = if (userId.isNotEmpty()) userId else chatUser.userId
        // The badge shows how many messages the pair lookup returns. If the lookup throws
        // anything, the count is 0, so the badge is hidden instead of the bind failing.
        val unread = try {
            AppDatabase.getInstance().chatDao().getMessagesForPair(chatUser.mJid, owner).size
        } catch (e: Exception) {
            0
        }
        holder.unreadCount.text = unread.toString()
        holder.unreadCount.visibility = if (unread > 0) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            // The position is read at click time because the row may have moved since it was
            // bound. NO_POSITION means the row is being removed, and in that case the tap is
            // ignored.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                listener.onChatMessage(index, chatList[index] as ChatUser)
            }
        }
    }

    private fun lastMessagePreview(chatUser: ChatUser, view: View): String {
        val context = view.context
        // Video, image, location and sticker messages show a fixed label. Any other type shows the
        // stored text with Java escapes undone; for example, a stored backslash-n becomes a line
        // break. A null message shows as empty.
        return when (chatUser.mLastMessageType) {
            ChatMessage.VIDEO -> context.getString(R.string.lbl_video)
            ChatMessage.IMAGE -> context.getString(R.string.lbl_image)
            ChatMessage.LOCATION -> context.getString(R.string.lbl_location)
            ChatMessage.STICKERS -> context.getString(R.string.lbl_sticker)
            else -> StringEscapeUtils.unescapeJava(chatUser.mLastMessage ?: "")
        }
    }

    /** Today's messages show the time, older ones the day; no date shows nothing. */
    private fun formatDate(timestamp: Long): String {
        // A timestamp of zero or below means there is no date, so the date field is blank.
        if (timestamp <= 0L) return ""
        // A message from today shows as something like "14:05". An older one shows as something
        // like "03 Mar 2021", in the default locale.
        val pattern = if (DateUtils.isToday(timestamp)) "HH:mm" else "dd MMM yyyy"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(DateUtils.toDate(timestamp))
    }

    class ChatUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picture: AppCompatImageView = itemView.findViewById(ViewIds.imgUserProfile)
        val name: AppCompatTextView = itemView.findViewById(ViewIds.txtUserName)
        val lastMessage: AppCompatTextView = itemView.findViewById(ViewIds.txtLastMsg)
        val date: AppCompatTextView = itemView.findViewById(ViewIds.textDate)
        val unreadCount: AppCompatTextView = itemView.findViewById(ViewIds.txtMessageCount)
    }
}
