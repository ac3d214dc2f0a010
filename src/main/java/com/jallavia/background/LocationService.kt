/*
 * Runs a background service that receives fused location fixes, stores each fix in shared
 * preferences and posts a LoctionChangedEvent so other components can react; when the user is
 * logged in, it also sends the fix over the app's shared socket. Updates start in onCreate and
 * stop in onDestroy, which also closes the shared socket. Callers control the running service
 * through intent actions exposed by the companion getters: one promotes it to the foreground, one
 * asks the server for another user's location, and one stops it.
 */
package com.jallavia.background

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.os.IBinder
import android.os.Looper
import com.jallavia.base.MyBaseApp
import com.jallavia.events.LoctionChangedEvent
import com.jallavia.fcm.NotificationHelper
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.QueryType
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class LocationService : Service() {
    private lateinit var preferences: SharedPreferences
    /**
     * Decides whether startForegroundNotification promotes the service; each simple-service intent
     * overwrites it, and it stays true if no such intent arrives.
     */
    private var foregroundEnabled = true
    /**
     * Assigned in startLocationUpdates during onCreate; removeLocationUpdates in onDestroy must
     * receive this same instance, so onCreate has to run first.
     */
    private lateinit var locationCallback: LocationCallback

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        preferences = PrefsHelper.getPrefs(this)
        startLocationUpdates()
        LogUtils.logError("LocationService", "running...")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logError("LocationService", "onDestroy")
        MyBaseApp.getSharedSocketClient().closeSocket()
        stopLocationUpdates()
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, an intent with no action, or an unknown action changes nothing and falls
        // through to the default return.
        intent?.let {
            val action = it.action
            if (action != null) {
                if (action == simpleServiceAction) {
                    // A missing extra reads as true, so the service goes to the foreground unless
                    // the caller explicitly passes false.
                    foregroundEnabled =
                        it.getBooleanExtra(startForegroundExtra, true)

                    startForegroundNotification()

                } else if (action == startLocationAction) {
                    val userId = it.getStringExtra("USER_ID")
                    // Without a USER_ID extra, no request is sent.
                    if (userId != null) requestUserLocation(userId)

                } else if (action == stopLocationAction) {
                    stopSelf()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun requestUserLocation(userId: String) {
        try {
            val requestModel = JSONObject()
            requestModel.put("requestType", "get")
            // The ID must parse as an integer; a value such as "abc" throws NumberFormatException,
            // the catch below logs it, and nothing is sent.
            requestModel.put("uid", Integer.parseInt(userId))
            LogUtils.logError("getLocationUpdateUser >>", "user_id>>$userId")
            MyBaseApp.getSharedSocketClient().send(requestModel.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveAndSendLocation(lat: Double?, long: Double?) {
        try {
            val requestModel = JSONObject()
            // Only logged-in users send the fix to the server with their access token; both
            // branches store the coordinates and post the event.
            if (preferences.getBoolean("IS_LOGGED", false)) {
                requestModel.put("requestType", QueryType.dataKey())
                requestModel.put("accessToken", preferences.getString("AUTHORIZATION", ""))
                requestModel.put("lat", lat)
                requestModel.put("long", long)
                MyBaseApp.getSharedSocketClient().send(requestModel.toString())

                // Coordinates are stored as Float, so precision drops: 12.3456789 is saved as
                // about 12.345679. A null coordinate throws here and the catch swallows it, so
                // preferences and listeners stay untouched. If the socket send above throws, these
                // writes and the event are skipped too.
                preferences.edit().putFloat("user_latitude", lat!!.toFloat()).apply()
                preferences.edit().putFloat("user_longitude", long!!.toFloat()).apply()
                EventBus.getDefault().post(LoctionChangedEvent())
            } else {
                preferences.edit().putFloat("user_latitude", lat!!.toFloat()).apply()
                preferences.edit().putFloat("user_longitude", long!!.toFloat()).apply()
                EventBus.getDefault().post(LoctionChangedEvent())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startForegroundNotification() {
        // When the last simple-service intent set the extra to false, the service keeps running
        // without a foreground notification.
        if (foregroundEnabled) {
            startForeground(
                notificationId,
                NotificationHelper.buildLocationNotification(this)
            )
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Requests a fix every 5000 ms and accepts fixes as often as every 1000 ms when they are
        // available.
        val locationRequest = LocationRequest().apply {
            priority = 102
            interval = 5000
            fastestInterval = 1000L
        }

        val builder = LocationSettingsRequest.Builder().apply {
            addLocationRequest(locationRequest)
        }

        val client = LocationServices.getSettingsClient(this)
        // The settings check uses this same request and is issued before updates are registered.
        client.checkLocationSettings(builder.build())

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // The result is force-unwrapped, so a null result throws inside the callback.
                handleLocation(locationResult!!.lastLocation)
            }
        }

        // onCreate runs on the main thread, so Looper.myLooper() is the main looper and callbacks
        // arrive there.
        LocationServices.getFusedLocationProviderClient(this)?.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.myLooper()
        )
    }

    private fun stopLocationUpdates() {
        LocationServices.getFusedLocationProviderClient(this)?.removeLocationUpdates(locationCallback)
    }

    /**
     * Public, so other code can feed a Location through the same log, store and send path.
     */
    fun handleLocation(location: Location) {
        LogUtils.logError(
            "LocationService",
            "Get location from Location change\n Latitude:${location.latitude}\nLongitude:${location.longitude}"
        )
        saveAndSendLocation(location.latitude, location.longitude)
    }

    companion object {
        private const val startLocationAction = "ACTION_START_FOR_LOCATION"
        private const val stopLocationAction = "ACTION_STOP_FOR_LOCATION"
        private const val simpleServiceAction = "SIMPLE_SERVICE"
        private const val startForegroundExtra = "START_FOREGROUND"
        private const val notificationId = 754

        /**
         * These getters let other classes build intents with the private action and extra names.
         */
        fun getStartLocationAction(): String {
            return startLocationAction
        }

        fun getStopLocationAction(): String {
            return stopLocationAction
        }

        fun getSimpleServiceAction(): String {
            return simpleServiceAction
        }

        fun getStartForegroundExtra(): String {
            return startForegroundExtra
        }
    }
}
