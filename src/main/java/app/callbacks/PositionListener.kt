package app.callbacks

/**
 * All four item callbacks are abstract and take the same (Int, Long) pair.
 */
interface PositionListener {
    fun onItemSelected(id: Int, value: Long)

    fun onItemMoved(id: Int, value: Long)

    fun onItemRemoved(id: Int, value: Long)

    fun onItemUpdated(id: Int, value: Long)
}
