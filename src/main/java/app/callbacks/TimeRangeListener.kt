/*
 * One abstract callback taking a group id, a user id and an Int status.
 */
package app.callbacks

interface TimeRangeListener {
    fun onTimeRangeSelected(groupId: Long, userId: Long, status: Int)
}
