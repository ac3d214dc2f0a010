/*
 * Declares one callback taking a position and a ChatUser; its empty default lets implementers skip
 * it.
 */
package app.callbacks

import com.jallavia.chat.model.ChatUser

interface ChatListener {
    fun onChatMessage(position: Int, chatUser: ChatUser) {}
}
