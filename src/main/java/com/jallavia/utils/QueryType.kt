package com.jallavia.utils

/**
 * Request types of the position socket.
 */
object QueryType {
    /** Sends this device's own position; its counterpart "get" asks for another user's. */
    fun dataKey(): String = "set"

    /** Intent key and value that open the offer editor for a new offer. */
    const val insert = "insert"

    /** Intent key whose value is the key itself when the offer editor edits an offer. */
    fun getDataKey(): String = "edit_offer"

    /** Intent key of the edited offer's id. */
    fun getData(): String = "offer_id"
}
