package app.callbacks

/**
 * One abstract callback, so every implementer must accept the Int position and Long user id.
 */
interface CounterListener {
    fun onCountUpdated(position: Int, userId: Long)
}
