package com.jallavia.utils

/**
 * Request types of the position socket.
 */
object QueryType {
    /** Sends this device's own position; its counterpart "get" asks for another user's. */
    fun dataKey(): String = "set"
}
