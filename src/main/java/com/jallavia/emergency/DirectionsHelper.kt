/*
 * Builds the request URL, flattens the JSON answer into one list of points per route, and draws
 * each route as a blue line. The JSON answer is parsed with parseDirections, and drawRoutes takes
 * what parseDirections returns. Points travel between the two as "lat"/"lng" strings and are
 * parsed back to doubles when drawn.
 */
package com.jallavia.emergency

import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import org.json.JSONObject

/**
 * Driving directions from the maps directions service: the request URL, the route points of its
 * JSON answer, and the routes drawn on the map.
 */
object DirectionsHelper {

    /**
     * The coordinates go into the URL as Kotlin's toString of each Double, and the key is appended
     * unencoded.
     */
    fun buildDirectionsUrl(origin: LatLng, dest: LatLng, key: String): String =
        "https://maps.googleapis.com/maps/api/directions/json?origin=${origin.latitude},${origin.longitude}" +
                "&destination=${dest.latitude},${dest.longitude}&mode=driving&key=$key"

    /** Each route as its points, every point a map of "lat" and "lng". */
    fun parseDirections(json: JSONObject): List<List<HashMap<String, String?>>> {
        val routes = ArrayList<List<HashMap<String, String?>>>()
        // org.json's getJSONArray and getJSONObject throw JSONException when a key is missing. As
        // a result, an answer without "routes", "legs", "steps" or "polyline" fails the whole
        // parse instead of skipping that part.
        val jRoutes = json.getJSONArray("routes")
        for (r in 0 until jRoutes.length()) {
            // Each route becomes one flat path: the points of every step of every leg, joined in
            // order.
            val path = ArrayList<HashMap<String, String?>>()
            val legs = jRoutes.getJSONObject(r).getJSONArray("legs")
            for (l in 0 until legs.length()) {
                val steps = legs.getJSONObject(l).getJSONArray("steps")
                for (s in 0 until steps.length()) {
                    val points = steps.getJSONObject(s).getJSONObject("polyline").getString("points")
                    for (point in decodePolyline(points)) {
                        path.add(hashMapOf("lat" to point.latitude.toString(), "lng" to point.longitude.toString()))
                    }
                }
            }
            routes.add(path)
        }
        return routes
    }

    fun drawRoutes(map: GoogleMap, routes: List<List<HashMap<String, String?>>>) {
        for (route in routes) {
            val line = PolylineOptions().width(10f).color(Color.BLUE)
            // The !! is safe for lists from parseDirections, which always sets both keys. A map
            // missing either key throws NullPointerException.
            route.forEach { line.add(LatLng(it["lat"]!!.toDouble(), it["lng"]!!.toDouble())) }
            map.addPolyline(line)
        }
    }

    /** Decodes the service's encoded polyline format (5 decimal places, zig-zag varints). */
    private fun decodePolyline(encoded: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < encoded.length) {
            // Each point is two varints in a row, the latitude delta first and then the longitude
            // delta. Both are added to running totals.
            val deltas = IntArray(2)
            for (i in 0..1) {
                var shift = 0
                var result = 0
                var b: Int
                do {
                    // Each character minus 63 gives a chunk. Its low 5 bits are data, added in
                    // above the earlier chunks. A set 0x20 bit means another chunk follows.
                    b = encoded[index++].code - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                // Zig-zag decoding: an even result maps to result/2, and an odd result maps to the
                // inverse of result/2. For example, 4 becomes 2, and 3 becomes 1.inv(), which is
                // -2.
                deltas[i] = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            }
            lat += deltas[0]
            lng += deltas[1]
            // The totals are whole units of 1e-5 degrees; for example, a total of 4852000 becomes
            // 48.52.
            points.add(LatLng(lat / 1E5, lng / 1E5))
        }
        return points
    }
}
