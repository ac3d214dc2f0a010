package app.callbacks

/**
 * Every method is abstract, so implementers must handle all five status callbacks.
 */
interface StatusListener {
    fun onConnected(id: Int, value: Long, flag: Boolean)
    fun onDisconnected(id: Int, value: Long, flag: Boolean)
    fun onReconnecting(id: Int, value: Long, flag: Boolean)
    fun onError(id: Int, value: Long, flag: Boolean)
    fun onStatusChanged(id: Int, value: Long, status: Int, flag: Boolean)
}
