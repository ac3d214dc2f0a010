/*
 * Stores one LoginRequiredCallback in a process-wide object; each setCallback call replaces the
 * one held before.
 */
package app.auth.session.callback

/**
 * Holds the app's LoginRequiredCallback.
 */
object LoginRequiredHandler {
    private var callback: LoginRequiredCallback? = null

    fun setCallback(callback: LoginRequiredCallback) {
        this.callback = callback
    }
}
