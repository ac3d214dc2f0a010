/*
 * Four abstract callbacks, each taking a position and a Long user id.
 */
package app.callbacks

interface RowListener {
    fun onRowAdded(position: Int, userId: Long)

    fun onRowRemoved(position: Int, userId: Long)

    fun onRowMoved(position: Int, userId: Long)

    fun onRowChanged(position: Int, userId: Long)
}
