package app.callbacks

/**
 * onDataSent and onMessageSent default to no-ops; the other two must be overridden.
 */
interface DataSender {
    fun onDataSent(mData: String) {}
    fun onErrorCode(data: Int)
    fun onMessageSent(mData: String, filePath: String, tripType: Int) {}
    fun onDataReceived(spcialRequest: String)
}
