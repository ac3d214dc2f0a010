/*
 * Runs a read loop on an RxJava io thread that pulls text from SocketClient's socket, groups bytes
 * into messages and passes each non-empty one, parsed as JSON, to SocketResponseHandler. Any drop
 * closes the socket and, while running is true, calls start again, which stops the old
 * subscription and begins a new one. stop clears running and closes the socket, which ends a read
 * blocked on it.
 */
package app.socket

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SocketReader(private val manager: SocketClient, logger: SocketDataLogger, private val eventManager: SocketResponseHandler) {

    private var disposable: Disposable? = null
    @Volatile
    private var running = false

    fun start() {
        stop()
        running = true
        // subscribeOn(io) runs each new subscription on its own thread, so calling start from
        // inside the loop returns at once instead of nesting reads.
        disposable = Observable.create(object : ObservableOnSubscribe<String> {
            override fun subscribe(emitter: ObservableEmitter<String>) {
                try {
                    // Loop while we have an active socket and socket is connected
                    while (manager.getOrConnectSocket() != null) {
                        if (!manager.getOrConnectSocket()!!.isConnected || !running) break

                        // check running flag and stop if needed
                        if (!running) {
                            stop()
                        }

                        val socket = manager.getOrConnectSocket()!!

                        var buf = ByteArray(1024)
                        var fullText = ""

                        if (!socket.isClosed) {
                            val stream = socket.getInputStream()
                            var read: Int
                            do {
                                if (!running) stop()
                                read = stream.read(buf)
                                if (read != -1) {
                                    val readBytes = ByteArray(read)
                                    System.arraycopy(buf, 0, readBytes, 0, read)
                                    fullText += String(readBytes, Charsets.UTF_8)
                                    // A zero last byte means the message did not fill the buffer;
                                    // a full buffer with nothing more waiting also ends it
                                    if (buf[buf.size - 1].toInt() == 0 || stream.available() == 0) {
                                        break
                                    }
                                    buf = ByteArray(1024)
                                }
                            } while (read != -1 && running)
                            // Emit text (may be empty)
                            emitter.onNext(fullText)
                            // End of stream is raised only after the text read so far is emitted,
                            // so the catch below closes the socket and restarts.
                            if (read == -1) throw IOException("Stream ended")
                        }
                    }

                    // restart reading while still running
                    if (running) start()

                } catch (e: UnknownHostException) {
                    manager.closeSocket()
                    if (running) start()
                } catch (e: SocketTimeoutException) {
                    manager.closeSocket()
                    if (running) start()
                } catch (e: IOException) {
                    manager.closeSocket()
                    if (running) start()
                } catch (e: NullPointerException) {
                    manager.closeSocket()
                    if (running) start()
                }
            }
        })
            .subscribeOn(Schedulers.io())
            .doOnNext(object : Consumer<String> {
                override fun accept(t: String) {
                    // This runs on the reader's thread, so reading pauses until handleResponse
                    // returns; text that is not one JSON object, or that Gson cannot map, is
                    // dropped silently.
                    if (t.isNotEmpty()) {
                        try {
                            println(t)
                            eventManager.handleResponse(JSONObject(t))
                        } catch (ex: Exception) {
                        }
                    }
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    manager.closeSocket()
                    if (running) start()
                }
            })
            .subscribe()
    }

    /**
     * Does nothing unless a subscription is live; closing the socket makes a blocked read throw,
     * and with running false no restart follows.
     */
    fun stop() {
        if (disposable != null && !disposable!!.isDisposed) {
            running = false
            manager.closeSocket()
            disposable!!.dispose()
        }
    }
}
