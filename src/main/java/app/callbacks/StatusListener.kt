/*
 * Five abstract callbacks, each with a position, a Long id and an isComment flag; onStatusChanged
 * also carries an Int isLike.
 */
package app.callbacks

interface StatusListener {
    fun onConnected(position: Int, commentId: Long, isComment: Boolean)
    fun onDisconnected(position: Int, userId: Long, isComment: Boolean)
    fun onReconnecting(position: Int, commentId: Long, isComment: Boolean)
    fun onError(position: Int, commentId: Long, isComment: Boolean)
    fun onStatusChanged(position: Int, commentId: Long, isLike: Int, isComment: Boolean)
}
