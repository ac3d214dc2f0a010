package com.jallavia.events

/**
 * Posted after the signed-in user blocked the user with this id, so that lists drop that user.
 */
data class BlockedUserEvent(val userId: Long)
