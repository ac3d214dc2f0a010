package app.callbacks

import com.google.android.gms.maps.model.LatLng

/**
 * All eight callbacks are abstract; only onLocationSelected carries a title and LatLng instead of
 * a Long.
 */
interface MapListener {
 fun onRouteStarted(id: Int, value: Long)
 fun onRouteEnded(id: Int, value: Long)
 fun onCameraMoved(id: Int, value: Long)
 fun onLocationSelected(id: Int, markerTitle: String, position: LatLng)
 fun onMapReady(id: Int, value: Long)
 fun onZoomChanged(id: Int, value: Long, zoom: Int)
 fun onMapClicked(id: Int, value: Long)
 fun onMapLongPressed(id: Int, value: Long)
}
