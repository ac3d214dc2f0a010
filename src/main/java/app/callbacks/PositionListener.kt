/*
 * Four abstract callbacks, each taking a position and a Long user id, all to be overridden.
 */
package app.callbacks

interface PositionListener {
    fun onItemSelected(position: Int, userId: Long)

    fun onItemMoved(position: Int, userId: Long)

    fun onItemRemoved(position: Int, userId: Long)

    fun onItemUpdated(position: Int, userId: Long)
}
