package app.callbacks

/**
 * One abstract callback, so every implementer must accept the Int count and Long id.
 */
interface CounterListener {
    fun onCountUpdated(locationCount: Int, id: Long)
}
