/*
 * Handles a long press on a chat message by opening an action popup and carrying out the chosen
 * action on the owning ChatActivity. The popup is set up from three facts: whether the message is
 * text, whether it is incoming, and whether it is a recent outgoing message. The popup callback
 * returns a ChatMessageAction ordinal, which is compared against each action in turn. The actions
 * change the activity's input and reply state, the local store reached through AppDatabase's
 * chatDao, and the chat adapter's list.
 */
package com.jallavia.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.jallavia.R
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.model.ChatMessage
import com.jallavia.home.ForwardToActivity
import com.jallavia.utils.AppUtils.openDeleteActionDialog
import com.jallavia.utils.AppUtils.openPopupActionDialog
import com.jallavia.utils.ChatMessageAction
import com.jallavia.utils.showToast

internal class MessageMenuListener(private val activity: ChatActivity) :
    ChatMessageAdapter.OnItemLongClickListener {
    override fun onItemLongClick(message: ChatMessage, position: Int) {
        // Search is hidden before the popup appears.
        activity.applySearchVisibility(false)
        activity.openPopupActionDialog(
            message.type.equals(ChatMessage.TEXT),
            message.isIncoming,
            activity.isRecentOutgoing(message)
        ) {
            // Reply reloads the message from the database by stanzaId and jid, then resets the
            // input before setting reply state and rendering the preview.
            if (it == ChatMessageAction.REPLY.ordinal) {
                val messageDB: AppDatabase = AppDatabase.getInstance()
                val originalMessage = messageDB.chatDao().getMessage(message.stanzaId, message.jid)
                activity.resetInput(true)
                activity.setReplyMessage(true,originalMessage)
                activity.replyLayout?.visibility = View.VISIBLE
                activity.renderReplyPreview(originalMessage)
            } else if (it == ChatMessageAction.DELETE_FOR_ME.ordinal) {
                // A second dialog picks the delete scope. Both outcomes update the last message,
                // delete the database row, remove the adapter item and dismiss the loading dialog.
                // Only delete-for-everyone also sends a deletion for the stanzaId.
                activity.openDeleteActionDialog(message.isIncoming){c->
                    if (c == ChatMessageAction.DELETE_FOR_EVERYONE.ordinal) {
                        // The last message is updated while the message still exists in the
                        // database and adapter.
                        activity.updateLastMessage(
                            message
                        )
                        activity.sendDeletedMessage(message.stanzaId)
                        val messageDB: AppDatabase = AppDatabase.getInstance()
                        messageDB.chatDao().deleteMessage(message)
                        val adapter =activity.chatAdapter
                        adapter?.removeMessage(message)
                        activity.loadingDialog?.dismiss()
                    }else if (c == ChatMessageAction.DELETE_FOR_ME.ordinal) {
                        activity.updateLastMessage(
                            message
                        )
                        val messageDB: AppDatabase = AppDatabase.getInstance()
                        messageDB.chatDao().deleteMessage(message)
                        val adapter =activity.chatAdapter
                        adapter?.removeMessage(message)
                       activity.loadingDialog?.dismiss()
                    }
                }
            } else if (it == ChatMessageAction.COPY.ordinal) {
                // Copy puts the message text on the system clipboard as plain text labelled with
                // R.string.message, then shows a confirmation toast.
                val clipboard: ClipboardManager =
                    activity.getSystemService(
                        Context.CLIPBOARD_SERVICE
                    ) as ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText(
                        activity.getString(
                            R.string.message
                        ), message.messageText
                    )
                clipboard.setPrimaryClip(clip)
                showToast(activity,activity,activity.getString(R.string.lbl_message_copied))
            } else if (it == ChatMessageAction.EDIT.ordinal) {
                // Edit clears reply mode, switches to send mode, keeps the message in
                // editingMessage, loads its text into the input and positions the cursor.
                activity.setReplyMessage(false)
                activity.isSendMode = true
                activity.editingMessage = message
                activity.messageEditText?.setText(message.messageText)
                activity.setEditTextCursor()
            } else if (it == ChatMessageAction.SEND_TO.ordinal) {
                val messageDB: AppDatabase = AppDatabase.getInstance()
                // Forwarding passes the database copy of the message, looked up by stanzaId and
                // jid, to ForwardToActivity.
                ForwardToActivity.Launcher.start(activity, messageDB.chatDao().getMessage(message.stanzaId, message.jid))
            }
        }
    }
}
