package app.callbacks

/**
 * onUploadFailed and onMessageSent default to no-ops; the other two must be overridden.
 */
interface DataSender {
    fun onUploadFailed(error: String) {}
    fun onUploadProgress(percent: Int)
    fun onMessageSent(fileName: String, filePath: String, forwardTo: Int) {}
    fun onDataReceived(fileName: String)
}
