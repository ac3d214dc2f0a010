/*
 * One optional callback taking a position, a ChatUser and an Int action; the default does nothing.
 */
package app.callbacks

import com.jallavia.chat.model.ChatUser

interface ChatMessageListener2 {
    fun onChatMessageRead(position: Int, chatUser: ChatUser, action: Int) {}
}
