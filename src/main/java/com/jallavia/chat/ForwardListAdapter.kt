/*
 * Binds each ChatUser row with a send button whose state follows sentJids. The list is shared with
 * the caller: the adapter adds a user's jid to it before reporting a send, so both sides see the
 * same set. Taps on the picture or the name report action 1. Taps on the send button report action
 * 2.
 */
package com.jallavia.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ChatMessageListener2
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.chat.model.ChatUser
import com.jallavia.utils.AppUtils

/**
 * The "send to" list of the forward screen: one row per conversation ([ChatUser]). Tapping the
 * picture or name reports action 1 (open the profile), the send button action 2 (forward to this
 * user) through [ChatMessageListener2.onChatMessageRead]. [sentJids] holds the users the message
 * has been sent to on this screen; their button reads "Sent" and is disabled.
 */
class ForwardListAdapter(
    private val listener: ChatMessageListener2,
    private val userList: ArrayList<Any>,
    private val sentJids: ArrayList<String>
) : RecyclerView.Adapter<ForwardListAdapter.ForwardUserHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForwardUserHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_forward_user, parent, false)
        return ForwardUserHolder(view)
    }

    override fun getItemCount(): Int = userList.size

    override fun onBindViewHolder(holder: ForwardUserHolder, position: Int) {
        // userList is typed Any, so an element that is not a ChatUser throws ClassCastException
        // here.
        val chatUser = userList[position] as ChatUser
        val context = holder.itemView.context
        holder.name.text = chatUser.mUserName ?: ""
        AppUtils.loadImageFromUrl(context, chatUser.mUrl ?: "", holder.picture, true)

        // The state is decided on every bind from sentJids, so a recycled view never keeps the
        // button state of its previous user.
        val isSent = sentJids.contains(chatUser.mJid)
        holder.send.isEnabled = !isSent
        holder.send.text = context.getString(if (isSent) R.string.lbl_forward_sent else R.string.lbl_forward_send)

        // One listener object is shared by the picture and the name. It reads the current position
        // when tapped and ignores taps on rows that are being removed.
        val openProfile = View.OnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                listener.onChatMessageRead(index, userList[index] as ChatUser, 1)
            }
        }
        holder.picture.setOnClickListener(openProfile)
        holder.name.setOnClickListener(openProfile)

        holder.send.setOnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                val user = userList[index] as ChatUser
                // This check stops a second report for the same user, for example after a quick
                // double tap before the rebind disables the button.
                if (!sentJids.contains(user.mJid)) {
                    // The order matters. The jid is recorded first, so the rebind from
                    // notifyItemChanged shows "Sent" and the disabled button. Only after that is
                    // the listener told to forward.
                    sentJids.add(user.mJid)
                    notifyItemChanged(index)
                    listener.onChatMessageRead(index, user, 2)
                }
            }
        }
    }

    class ForwardUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picture: AppCompatImageView = itemView.findViewById(ViewIds.imgUserProfile)
        val name: AppCompatTextView = itemView.findViewById(ViewIds.txtUserName)
        val send: AppCompatButton = itemView.findViewById(ViewIds.txt_send)
    }
}
