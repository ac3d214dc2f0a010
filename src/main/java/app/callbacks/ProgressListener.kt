/*
 * Two abstract callbacks, both taking a position and a Long group id.
 */
package app.callbacks

interface ProgressListener {
    fun onProgress(position: Int, groupId: Long)
    fun onStatusUpdated(position: Int, groupId: Long)
}
