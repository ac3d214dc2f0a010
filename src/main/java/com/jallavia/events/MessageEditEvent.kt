package com.jallavia.events

import com.jallavia.chat.model.ChatMessage

/**
 * The other side edited a message; carries the new text under the old stanza id.
 */
data class MessageEditEvent(val chatMessage: ChatMessage)
