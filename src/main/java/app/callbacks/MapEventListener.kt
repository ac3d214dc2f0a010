package app.callbacks

import com.google.android.gms.maps.model.LatLng

/**
 * All eight callbacks are abstract; only onPlaceSelected carries a name and LatLng position.
 */
interface MapEventListener {
    fun onSlotOpened(id: Int, value: Long)
    fun onSlotClosed(id: Int, value: Long)
    fun onPageChanged(id: Int, value: Long)
    fun onDragStarted(id: Int, value: Long)
    fun onDragEnded(id: Int, value: Long)
    fun onPlaceSelected(id: Int, name: String, position: LatLng)
    fun onFocusChanged(id: Int, value: Long)
    fun onRangeChanged(legit: Int, value: Long, currentRange: Int)
}
