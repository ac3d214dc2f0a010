/*
 * Declares eight abstract callbacks, each with an Int position; onLocationSelected passes a
 * location string and a LatLng, the rest a Long id, and onZoomChanged adds an Int flag.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng

interface MapListener {
 fun onRouteStarted(position: Int, feedId: Long)
 fun onRouteEnded(position: Int, feedId: Long)
 fun onCameraMoved(position: Int, feedId: Long)
 fun onLocationSelected(position: Int, location: String, latLng: LatLng)
 fun onMapReady(position: Int, feedId: Long)
 fun onZoomChanged(position: Int, feedId: Long, isLike: Int)
 fun onMapClicked(position: Int, userId: Long)
 fun onMapLongPressed(position: Int, feedId: Long)
}
