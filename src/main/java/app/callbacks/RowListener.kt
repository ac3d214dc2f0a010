package app.callbacks

/**
 * All four row callbacks are abstract and share the same (Int, Long) signature.
 */
interface RowListener {
    fun onRowAdded(id: Int, value: Long)

    fun onRowRemoved(id: Int, value: Long)

    fun onRowMoved(id: Int, value: Long)

    fun onRowChanged(id: Int, value: Long)
}
