/*
 * Declares eight abstract callbacks, each with an Int position; all but onPlaceSelected add a Long
 * id, onPlaceSelected passes a name and a LatLng, and onRangeChanged adds an Int flag.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng

interface MapEventListener {
    fun onSlotOpened(position: Int, feedId: Long)
    fun onSlotClosed(position: Int, userId: Long)
    fun onPageChanged(position: Int, userId: Long)
    fun onDragStarted(position: Int, feedId: Long)
    fun onDragEnded(position: Int, userId: Long)
    fun onPlaceSelected(position: Int, name: String, location: LatLng)
    fun onFocusChanged(position: Int, feedId: Long)
    fun onRangeChanged(position: Int, feedId: Long, isLike: Int)
}
