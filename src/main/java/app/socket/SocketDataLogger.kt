/*
 * log is handed each string that SocketClient wrote and flushed; its body does nothing.
 */
package app.socket

class SocketDataLogger {
    fun log(data: String) {
    }
}
