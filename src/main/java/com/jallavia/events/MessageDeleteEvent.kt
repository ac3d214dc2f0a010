package com.jallavia.events

/**
 * The other side deleted the message with this stanza id for everyone.
 */
data class MessageDeleteEvent(val stanzaId: String)
