package app.callbacks

/**
 * onDataSent and onMessageSent default to no-ops; the other two must be overridden.
 */
interface DataSender {
    fun onDataSent(error: String) {}
    fun onErrorCode(percent: Int)
    fun onMessageSent(fileName: String, filePath: String, forwardTo: Int) {}
    fun onDataReceived(fileName: String)
}
