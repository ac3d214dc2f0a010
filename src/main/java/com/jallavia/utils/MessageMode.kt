package com.jallavia.utils

/**
 * What a chat message does to an earlier one; kept in ChatMessage.otherTypes, where 0 is a plain
 * message.
 */
enum class MessageMode(val value: Int) {
    EDIT_MESSAGE(1),
    DELETE_MESSAGE(2)
}
