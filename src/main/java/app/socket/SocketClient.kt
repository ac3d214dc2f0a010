/*
 * Keeps one shared TCP socket to the configured host and port and writes strings to it on RxJava
 * threads. send writes only when ensureConnected finds a connected socket; otherwise the data is
 * dropped and reconnect schedules a connect one second later, retrying the same way until it
 * succeeds and then sending a handshake. SocketReader reads through getOrConnectSocket and calls
 * closeSocket after errors, so several threads write the socket field.
 */
package app.socket

import com.jallavia.R
import com.jallavia.base.MyBaseApp
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.IOException
import java.io.PrintStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit

class SocketClient(private val logger: SocketDataLogger) {

    @Volatile
    private var socket: Socket? = null
    // The position server, from the settings socket_host and socket_port.
    private val host get() = MyBaseApp.getInstance()!!.getString(R.string.socket_host)
    private val port get() = MyBaseApp.getInstance()!!.resources.getInteger(R.integer.socket_port)
    private var sendDisposable: Disposable? = null
    /**
     * Holds the pending reconnect chain; each reconnect disposes the previous one, so a delayed
     * attempt that has not yet run is cancelled and replaced.
     */
    private var reconnectDisposable: Disposable? = null

    private fun reconnect() {
        // dispose reconnect disposable if active
        if (reconnectDisposable != null && !reconnectDisposable!!.isDisposed) reconnectDisposable!!.dispose()

        // delay moves the emission onto RxJava's computation scheduler, so the blocking connect
        // below runs there rather than on io.
        reconnectDisposable = Observable.just(true)
            .delay(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .doOnNext(object : Consumer<Boolean> {
                override fun accept(b: Boolean) {
                    // attempt to create socket if null
                    if (socket == null) {
                        val s = Socket()
                        // The field is set only after connect, so other threads never see an
                        // unconnected socket.
                        try {
                            // connect; 10 sec timeout
                            s.connect(InetSocketAddress(host, port), 10_000)
                            s.setKeepAlive(true)
                            // Reads block for at most 10 s; SocketReader treats the resulting
                            // SocketTimeoutException as a drop and reconnects, so 10 s without
                            // incoming data restarts the connection.
                            s.setSoTimeout(10_000)
                            socket = s
                        } catch (e: Exception) {
                            // The failure is swallowed, so the chain still completes;
                            // ensureConnected below then sees null and schedules the next attempt,
                            // about one second plus any connect wait later.
                            try { s.close() } catch (ignored: IOException) {}
                        }
                    }
                }
            })
            .doOnComplete(object : Action {
                override fun run() {
                    // once done, send the connection json
                    if (ensureConnected()) {
                        val connectionJson = createConnectionData().toString()
                        send(connectionJson)
                    }
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    socket = null
                }
            })
            .subscribe()
    }

    /**
     * Returns a JSONObject with no keys, so the handshake is an empty object.
     */
    private fun createConnectionData(): JSONObject {
        val root = JSONObject()
        return root
    }

    /**
     * Returns true only for an existing, connected socket; otherwise it closes and clears any
     * unconnected socket, schedules reconnect and returns false, so callers skip their work.
     */
    private fun ensureConnected(): Boolean {
        if (socket == null || !socket!!.isConnected) {
            // close if not null
            if (socket != null) {
                try { socket!!.close() } catch (ignored: IOException) {}
                socket = null
            }
            if (socket == null) reconnect()
            return false
        }
        return true
    }

    private fun disposeSend() {
        if (null != sendDisposable && !sendDisposable!!.isDisposed) sendDisposable!!.dispose()
    }

    fun closeSocket() {
        try {
            if (socket != null) {
                socket!!.close()
                socket = null
            }
        } catch (e: Exception) {
        }
    }

    /**
     * When no socket exists, connects synchronously on the caller's thread with no connect
     * timeout; on failure it schedules reconnect and returns null, which ends SocketReader's read
     * loop.
     */
    fun getOrConnectSocket(): Socket? {
        if (socket == null) {
            try {
                val s = Socket(host, port)
                socket = s
                s.setKeepAlive(true)
                s.setSoTimeout(10_000)
            } catch (e: IOException) {
            }

            if (socket != null && !socket!!.isConnected) {
                reconnect()
            } else if (socket == null) {
                disposeSend()
                reconnect()
            }
        }
        return socket
    }

    fun send(data: String) {
        if (ensureConnected()) {
            Observable.just(true)
                .doOnNext(object : Consumer<Boolean> {
                    override fun accept(b: Boolean) {
                        try {
                            // Runs on an io thread; a write error closes the socket, so a later send
                            // reconnects, but callers get no delivery signal.
                            val out = PrintStream(socket!!.getOutputStream())
                            out.print(data)
                            out.flush()
                            // PrintStream reports write failures only through checkError and never
                            // throws, so the error is raised here to reach the catch.
                            if (out.checkError()) throw IOException("write failed")
                            logger.log(data)
                        } catch (e: Exception) {
                            closeSocket()
                        }
                    }
                })
                .doOnError(IgnoreErrors)
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }

    private object IgnoreErrors : Consumer<Throwable> {
        override fun accept(throwable: Throwable) { }
    }
}
