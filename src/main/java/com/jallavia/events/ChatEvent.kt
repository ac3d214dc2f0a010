package com.jallavia.events

/**
 * Posted when the stored chats changed, so that chat lists reload.
 */
data class ChatEvent(val refresh: Boolean)
