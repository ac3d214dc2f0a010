package com.jallavia.utils

/**
 * The rows of the chat message action sheets; callers compare ordinals.
 */
enum class ChatMessageAction {
    REPLY, DELETE_FOR_ME, DELETE_FOR_EVERYONE, COPY, EDIT, SEND_TO, CANCEL
}
