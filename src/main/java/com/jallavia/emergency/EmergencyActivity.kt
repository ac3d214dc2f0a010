/*
 * Shows an emergency vehicle and the user's stored position on a map and asks for a driving route
 * between them. onCreate starts the location service and socket reader, subscribes to
 * vehicle-location events and loads the map, and onMapReady then places the user's marker in slot
 * 0 of markers. The first usable vehicle position stops the socket reader, puts the vehicle marker
 * in slot 1, fits the camera to both and calls requestDrivingPath, whose reply redraws the map
 * with the route and both markers. onNewIntent repeats the start and subscription with the new
 * intent, and onDestroy stops the reader and ends the subscription.
 */
package com.jallavia.emergency

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.jallavia.R
import com.jallavia.background.LocationService
import com.jallavia.base.BaseActivity
import com.jallavia.base.MyBaseApp
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.SnackbarHelper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.network.ApiClient
import com.network.api.MapApi
import app.ids.ViewIds
import app.socket.EmergencyEventType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.ResponseBody

class EmergencyActivity : BaseActivity(), OnMapReadyCallback {
    /**
     * Slot 0 holds the user's marker and slot 1 the vehicle marker, and the camera fit in
     * subscribeEmergencyLocation needs both slots filled.
     */
    private val markers = arrayOfNulls<Marker>(2)
    /**
     * Assigned only in onMapReady, just before slot 0 of markers is filled, so the handler's check
     * on slot 0 also keeps it from touching the map before this is set.
     */
    private lateinit var googleMap: GoogleMap
    /**
     * Kept so a new subscription can dispose the old one and onDestroy can end the last one.
     */
    private var locationDisposable: Disposable? = null
    /**
     * If either position is null, nothing is requested.
     */
    private fun requestDrivingPath(userPosition: LatLng?, vehiclePosition: LatLng?) {
        if (userPosition == null || vehiclePosition == null) {
            return
        }
        // Builds the request URL from both positions and the map key and runs it asynchronously,
        // and on Android Retrofit delivers these callbacks on the main thread, where the map calls
        // below must run.
        ApiClient().createService(MapApi::class.java).getDrivingPath(DirectionsHelper
            .buildDirectionsUrl(userPosition, vehiclePosition, getString(R.string.google_maps_key)))
            .enqueue(object : Callback<ResponseBody?> {
                // A network failure prints the trace and shows the generic connection alert.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    t.printStackTrace()
                    SnackbarHelper.showSnackbar(findViewById(android.R.id.content), getString(R.string.alert_unable_connect_server))
                }

                override fun onResponse(call: Call<ResponseBody?>, rsp: Response<ResponseBody?>?) {
                    // Only a null response shows the alert, while an unsuccessful code or an empty
                    // body ends with nothing shown and the map unchanged.
                    if (rsp != null) {
                        val steps: List<List<HashMap<String, String?>>>?
                        if (rsp.isSuccessful && rsp.body() != null) {
                            if (rsp.body()!!.byteStream() != null) {
                                val ism = rsp.body()!!.byteStream()
                                val json = AppUtils.readStreamToString(ism)
                                // Malformed JSON lands in the outer catch, which only prints the
                                // trace.
                                try {
                                    var isOk = false
                                    val jsonResult = JSONObject(json)
                                    if (jsonResult.has("status")) {
                                        val status = jsonResult.getString("status")
                                        // The status is upper-cased and compared with the
                                        // service's "OK".
                                        isOk = status!!.toUpperCase() == "OK"
                                    }
                                    // Example: a status of "ok" passes after upper-casing, while a
                                    // reply with no status key leaves isOk false.
                                    if (isOk) {
                                        // A parse failure becomes null, so the return below leaves
                                        // the current map untouched.
                                        steps = try {
                                            DirectionsHelper.parseDirections(JSONObject(json))
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            null
                                        }
                                        try {
                                            if (steps == null) return
                                            // Clearing removes every marker and line, including
                                            // the two placed earlier, which is why both markers
                                            // are added again after the route is drawn.
                                            googleMap.clear()
                                            DirectionsHelper.drawRoutes(googleMap, steps)
                                            //PUT AGENT AND EMERGENCY MARKER
                                            val agnBm = BitmapDescriptorFactory.fromResource(R.drawable.blue_car)
                                            val vehicleMarker = MarkerOptions()
                                            vehicleMarker.position(vehiclePosition)
                                            vehicleMarker.title(getString(R.string.title_emergency_vehicle))
                                            vehicleMarker.icon(agnBm)
                                            googleMap.addMarker(vehicleMarker)
                                            val userBm = BitmapDescriptorFactory.fromResource(R.drawable.red_car)
                                            val userMarker = MarkerOptions()
                                            userMarker.position(userPosition)
                                            userMarker.title(getString(R.string.title_your_location))
                                            userMarker.icon(userBm)
                                            googleMap.addMarker(userMarker)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    } else {
                                        // When the status is absent or not OK, the map is left as
                                        // is, and the service's error_message is shown only if the
                                        // reply carries one.
                                        if (jsonResult.has("error_message")) {
                                            SnackbarHelper.showSnackbar(findViewById(android.R.id.content),
                                                    jsonResult.getString("error_message"))
                                        }
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } else {
                        SnackbarHelper.showSnackbar(findViewById(android.R.id.content), getString(R.string.alert_unable_connect_server))
                    }
                }
            })
    }

    private fun subscribeEmergencyLocation() {
        // Disposing first keeps one live subscription, so repeated onNewIntent calls don't handle
        // each position more than once.
        locationDisposable?.dispose()
        locationDisposable = EmergencyEventType.EMERGENCYLOCATIONEVENT.provideLocationProvider()
            .doOnNext(object : Consumer<EmergencyResponse> {
                // The vehicle position arrives here. A position with either coordinate zero, or one
                // that arrives before the user's marker is on the map, is dropped before
                // stopWaiting, so the wait stays active until both values are nonzero.
                override fun accept(rsp: EmergencyResponse) {
                    // A null responseData throws at the !! below and ends in the catch, so such
                    // events are dropped as well.
                    try {
                        LogUtils.logDebug("EmergencyActivity", "response received>>" + rsp.toString())
                        if (markers[0] == null || rsp.responseData!!.latitude == 0.0 || rsp.responseData.longitude == 0.0) {
                            return
                        }
                        // The socket reader stops as soon as one usable position is accepted, and
                        // only startLocationService starts it again.
                        MyBaseApp.stopSocketReader()
                        // doOnNext sits before observeOn, so this handler runs on the upstream
                        // thread and the map work has to be posted to the UI thread.
                        runOnUiThread(object: Runnable {
                            override fun run() {
                                val agnBm = BitmapDescriptorFactory.fromResource(R.drawable.blue_car)
                                val vehicleMarker = MarkerOptions()
                                vehicleMarker.position(LatLng(rsp.responseData!!.latitude, rsp.responseData.longitude))
                                vehicleMarker.title(getString(R.string.title_emergency_vehicle))
                                vehicleMarker.icon(agnBm)
                                // Slot 1 now points at this marker, which completes the pair the
                                // loop below walks.
                                markers[1] = googleMap.addMarker(vehicleMarker)
                                // Zoom and move the camera to fit both markers
                                var cldt: CameraUpdate
                                val builder = LatLngBounds.Builder()
                                // With zero padding the bounds fill the map, so the two markers
                                // sit on its edges.
                                val wPadd = 0

                                // Both slots are non-null here, because slot 0 was checked before
                                // posting and slot 1 was just set.
                                for (m in markers) {
                                    builder.include(m!!.position)
                                }

                                cldt = CameraUpdateFactory.newLatLngBounds(builder.build(), wPadd)
                                googleMap.moveCamera(cldt)
                                // The positions are read back from the markers, so the route runs
                                // from the stored user position to this event's vehicle position.
                                val userPosition = markers[0]!!.position
                                val vehiclePosition = markers[1]!!.position
                                requestDrivingPath(userPosition, vehiclePosition)
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }).doOnError(ErrorLogger as Consumer<Throwable>).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ }, { })
    }

    private fun startLocationService() {
        val locationService = LocationService::class.java
        // Passes this activity's USER_ID extra on to the service, and it is null when the
        // launching intent has none.
        val intent = Intent(this, locationService).setAction(LocationService.getStartLocationAction())
            .putExtra("USER_ID", getIntent().getStringExtra("USER_ID"))
        startService(intent)
        // The reader started here is stopped either by the first usable position or by onDestroy.
        MyBaseApp.startSocketReader()
    }

    private fun addUserLocationMarker() {
        val userBm = BitmapDescriptorFactory.fromResource(R.drawable.red_car)
        val mOpt2 = MarkerOptions()
        // Coordinates are stored as floats and default to 0 when none were saved, so an unsaved
        // position puts the marker at 0,0, and a stored 12.345678f widened to double keeps only
        // float precision.
        val latitude = prefs.getFloat("user_latitude", 0f).toDouble()
        val longitude = prefs.getFloat("user_longitude", 0f).toDouble()
        mOpt2.position(LatLng(latitude, longitude))
        mOpt2.title(getString(R.string.title_your_location))
        mOpt2.icon(userBm)
        // Filling slot 0 is what lets vehicle positions through the handler's check.
        markers[0] = googleMap.addMarker(mOpt2)
    }

    private fun setupToolbar() {
        val imageView = findViewById<AppCompatImageView>(ViewIds.imgBack)
        imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.angle_left))
        val imgNav  = findViewById<ImageView>(ViewIds.imgRightNav)
        // The right navigation icon is hidden on this screen.
        imgNav.setVisibility(View.GONE)
        val toolbarTitle = getString(R.string.emergency_tracking)
        setToolbarTitle(toolbarTitle, true, true)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_emergency)
        setupToolbar()
        startLocationService()
        subscribeEmergencyLocation()
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops further handler calls that would post map work to a destroyed activity.
        MyBaseApp.stopSocketReader()
        locationDisposable?.dispose()
        // Registration happens in onStart, so the check covers a destroy that follows no start.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is stored first so startLocationService reads its USER_ID. Each new
        // intent also replaces the subscription.
        setIntent(intent)
        // Restarts the service and socket reader, which may have been stopped after an earlier
        // position.
        startLocationService()
        subscribeEmergencyLocation()
    }

    override fun onStart() {
        super.onStart()
        // The check avoids registering twice when onStart runs again after onStop, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Stored before addUserLocationMarker, which draws on it.
        this.googleMap=googleMap
        addUserLocationMarker()
    }
}
