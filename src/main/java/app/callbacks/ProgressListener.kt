package app.callbacks

/**
 * Both callbacks are abstract, so implementers must handle progress and status alike.
 */
interface ProgressListener {
    fun onProgress(id: Int, stepsCompleted: Long)
    fun onStatusUpdated(id: Int, status: Long)
}
