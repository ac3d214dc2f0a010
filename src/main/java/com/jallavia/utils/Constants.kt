package com.jallavia.utils

/**
 * Intent keys of the offer editor. They are QueryType's keys, so the list that starts the editor
 * and the editor that reads them agree.
 */
object Constants {
    /** The mode key: its value equals the key itself when an offer is edited. */
    val DATA_KEY: String = QueryType.getDataKey()

    /** The key of the edited offer's id. */
    val DATA: String = QueryType.getData()
}
