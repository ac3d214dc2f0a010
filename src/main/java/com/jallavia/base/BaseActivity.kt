/*
 * Base screen that applies the stored language, tracks GPS and network changes, reacts to
 * emergency events and offers location, progress-dialog, toolbar and preference helpers to
 * subclasses. onCreate loads the shared preferences and registers the GPS receiver, onStart
 * subscribes to EventBus and connectivity, and onDestroy undoes all of it. The location flow runs
 * from requestLocationPermissions to requestLocationSettings to startLocationService. When a
 * settings resolution is needed, its answer returns through onActivityResult under request code
 * 215. Connectivity changes drive the XMPP connection on a background coroutine, and emergency
 * events open a dialog that can lead to EmergencyActivity.
 */
package com.jallavia.base

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.res.Configuration
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import app.network.connectivity.live.ConnectionLiveData
import com.jallavia.R
import com.jallavia.background.LocationService
import com.jallavia.chat.connection.ConnectionModel
import com.jallavia.chat.state.NetworkStateEvent
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.emergency.EmergencyActivity
import com.jallavia.events.EmergencyEvent
import com.jallavia.utils.AppUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.intOrDefault
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.network.model.UserMasterResponseFields

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("EXPERIMENTAL_API_USAGE")
open class BaseActivity : AppCompatActivity(), Observer<ConnectionModel> {

    /**
     * Assigned first thing in onCreate; every preference helper here reads it, so calling one
     * before onCreate throws an uninitialized-property error.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Holds only the initial value until onCreate reads the stored preference; setLanguage changes
     * it without touching applyLanguage.
     */
    private var language: Int = 2
    /**
     * At most one dialog is tracked at a time, because showProgressDialog dismisses the previous
     * one before creating another.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Created on first use; its result callbacks only fire because onRequestPermissionsResult
     * forwards results to it.
     */
    private val permissionHelper: RunTimePermission by lazy { RunTimePermission(this, false) }
    /**
     * Observed from onStart with this activity as both lifecycle owner and observer, so
     * connectivity changes arrive in onChanged.
     */
    val connectionManager by lazy { ConnectionLiveData(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before anything reads prefs, since the language and every later helper depend
        // on it.
        prefs = PrefsHelper.getPrefs(this)
        language = prefs.getInt("language", 2).intOrDefault(1)
        applyLanguage(prefs.getInt("language", 2).intOrDefault(1))

        // Paired with unregisterGpsReceiver in onDestroy, so the receiver stays registered for the
        // whole activity lifetime.
        registerGpsReceiver()

        MyBaseApp.getInstance()?.setCurrentActivity(this)

    }

    override fun onStart() {
        super.onStart()
        // onStart runs again after each onStop, so the isRegistered check keeps EventBus from
        // getting a second registration, which it would reject.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        connectionManager.observe(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissProgressDialog()
        unregisterGpsReceiver()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        connectionManager.removeObserver(this)
    }

    /**
     * Reacts to location provider changes by starting LocationService in foreground mode once GPS
     * counts as enabled; it passes false so a broadcast never opens the settings dialog itself.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            LogUtils.logError("GpsLocationReceiver", "received")

            val action = intent.action!!
            if (Regex(LocationManager.PROVIDERS_CHANGED_ACTION).matches(action)) {
                if (checkGps(false)) {
                    LogUtils.logError("GpsLocationReceiver", "enabled")
                    startLocationService(true)
                } else {
                    LogUtils.logError("GpsLocationReceiver", "disabled")
                }
            }
        }
    }

    private fun registerGpsReceiver(): Intent? {
        return registerReceiver(gpsReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    private fun unregisterGpsReceiver() {
        unregisterReceiver(gpsReceiver)
    }

    /**
     * Returns true only for sensors-only and high-accuracy modes; a missing setting is treated as
     * mode 0. For example, battery-saving mode returns false and, with the default requestSettings
     * of true, also starts the settings resolution flow.
     */
    fun checkGps(requestSettings: Boolean = true): Boolean {

        val locationMode: Int = try {
            Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
        } catch (e1: Settings.SettingNotFoundException) {
            e1.printStackTrace()
            0
        }

        // Only sensors-only and high-accuracy modes count as GPS enabled
        val isLocationEnabled = when (locationMode) {
            Settings.Secure.LOCATION_MODE_OFF -> false
            Settings.Secure.LOCATION_MODE_SENSORS_ONLY -> true
            Settings.Secure.LOCATION_MODE_BATTERY_SAVING -> false
            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY -> true
            else -> false
        }

        if (!isLocationEnabled && requestSettings) {
            requestLocationSettings()
        }

        return isLocationEnabled
    }

    fun requestPermissions() {
        requestLocationPermissions()
    }

    /**
     * A grant continues to the settings check; a denial shows a snackbar whose action opens this
     * app's system settings page.
     */
    fun requestLocationPermissions() {
        permissionHelper?.requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE
            ),
            object : RunTimePermission.PermissionCallback {
                override fun onPermissionGranted() {
                    requestLocationSettings()
                }

                override fun onPermissionDenied() {
                    showLocationPermissionError()
                }
            }
        )
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy request with a 10-second
     * interval and a 1-second fastest interval. If they do, LocationService starts; if not, the
     * user gets a dialog or a snackbar. The client connected here is disconnected once the task
     * completes, whatever the outcome.
     */
    private fun requestLocationSettings() {
        val builder = GoogleApiClient.Builder(this)
        builder.addApi(LocationServices.API)
        val apiClient = builder.build()
        apiClient.connect()

        val locationRequest = LocationRequest.create()
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest.setInterval(10000L)
        locationRequest.setFastestInterval(1000)

        val builder1 = LocationSettingsRequest.Builder()
        builder1.addLocationRequest(locationRequest)
        // With always-show set, the resolution dialog offers only yes or no, without a never
        // option.
        builder1.setAlwaysShow(true)

        val locationSettingsRequest = builder1.build()

        val task = LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest)
        task.addOnCompleteListener { apiClient.disconnect() }
        task.addOnSuccessListener(OnSuccessListener<LocationSettingsResponse> {
            startLocationService()
        })

        task.addOnFailureListener(OnFailureListener { e ->

            when ((e as ApiException).statusCode) {

                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    LogUtils.logInfo(
                        "BaseActivity",
                        "Location settings are not satisfied. Attempting to upgrade " +
                                "location settings "
                    )
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the
                        // result in onActivityResult().
                        val rae = e as ResolvableApiException
                        // The request code must match the 215 branch in onActivityResult, which
                        // starts the service on OK and shows the GPS error on cancel.
                        rae.startResolutionForResult(this, 215)
                    } catch (sie: IntentSender.SendIntentException) {
                        LogUtils.logInfo("BaseActivity", "PendingIntent unable to execute request.")
                    }

                }
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    val errorMessage = "Location settings are inadequate, and cannot be " +
                            "fixed here. Fix in Settings."
                    LogUtils.logError("BaseActivity", errorMessage)
                    showGpsError()
                }
            }
        })
    }

    /**
     * When forground is null no extra is added, so LocationService applies its own default; the
     * action parameter is not read.
     */
    fun startLocationService(forground: Boolean? = null, action: String? = null) {

        val intent = Intent(this, LocationService::class.java).setAction(LocationService.getSimpleServiceAction())
        forground?.let { intent.putExtra(LocationService.getStartForegroundExtra(), it) }
        startService(intent)
    }

    fun showGpsError() {
        SnackbarHelper.showSettingsSnackbar(
            findViewById(android.R.id.content),
            getText(R.string.error_gps).toString(),
            View.OnClickListener {
                val callGPSSettingIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(callGPSSettingIntent)
            })
    }

    /**
     * The snackbar action opens this package's app-details screen, the place where a denied
     * location permission can be granted.
     */
    fun showLocationPermissionError() {
        SnackbarHelper.showSettingsSnackbar(
            findViewById(android.R.id.content),
            getText(R.string.error_location).toString(),
            View.OnClickListener {
                // Build intent that displays the App settings screen.
                val intent = Intent()
                intent.action =
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            })
    }

    /**
     * The stored token is returned at once. When none is stored, the Firebase fetch only finishes
     * later, so this call still returns the current empty value and only a later call sees the new
     * token. The listener is tied to this activity and is dropped if it stops first.
     */
    fun getFcmToken(): String {

        val fcmToken = prefs.getString("pref_fcm_token", "")!!
        if (fcmToken.isEmpty()) {
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(this, OnSuccessListener<InstanceIdResult> {
                    val newToken = it.token
                    LogUtils.logError("newToken", newToken)
                    PrefsHelper.putValue(getPreferences(), "pref_fcm_token", newToken)
                })
        }

        return prefs.getString("pref_fcm_token", "")!!
    }

    fun getLanguage(): Int {
        return language
    }

    /**
     * Requires USER_PREF to hold user JSON with a non-null vName; otherwise parsing yields null or
     * the `!!` fails, and the call throws.
     */
    fun getUserVName(): String {
        return Gson().fromJson(prefs.getString("USER_PREF", ""), UserMasterResponseFields::class.java).vName!!
    }


    fun getPreferences(): SharedPreferences {
        return prefs
    }

    /**
     * Falls back to 0,0 when no position is stored; the stored floats are widened to doubles.
     */
    fun getSavedLatLng(): LatLng {

        val lat = prefs.getFloat("user_latitude", 0.0f)
        val long = prefs.getFloat("user_longitude", 0.0f)
        return LatLng(lat.toDouble(), long.toDouble())
    }


    /**
     * The dialog cannot be cancelled by touch or back, so it stays up until dismissProgressDialog
     * is called; the title is set only when non-empty.
     */
    fun showProgressDialog(
        mContext: Context,
        title: String = "",
        message: String = getString(R.string.default_loading_message)
    ) {
        dismissProgressDialog()
        progressDialog = ProgressDialog(mContext)
        progressDialog?.isIndeterminate = true

        progressDialog?.setInverseBackgroundForced(false)

        if (title.isNotEmpty()) {
            progressDialog?.setTitle(title)
        }

        progressDialog?.setMessage(message)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        if (progressDialog?.isShowing == false) progressDialog?.show()
    }

    /**
     * The reference is cleared only when the dialog is showing; a dialog that is no longer showing
     * stays referenced until the next showProgressDialog replaces it.
     */
    fun dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * The work runs on an IO coroutine: when the network is up and an XMPP user is set, it
     * connects; when the network is down, it disconnects and stops the socket reader, then posts a
     * NetworkStateEvent either way. The outer try only guards the launch itself, so the closing
     * separator may be logged before the coroutine has run.
     */
    override fun onChanged(t: ConnectionModel) {

        try {


            CoroutineScope(Dispatchers.IO).launch {
              try {
                val status = t.isConnected

                LogUtils.logError("XMPP", "NetworkChangeEvent==>>-----------------------------------------------------------")
                LogUtils.logError("XMPP", "NetworkChangeEvent==>> status = $status")

                if (status) {
                    if (!TextUtils.isEmpty(XmppManager.getInstance().currentUser)) {
                        XmppManager.getInstance().connectIfNeeded()
                        LogUtils.logError("XMPP", "NetworkChangeEvent==>> connectInNotConnected()")
                    }
                } else {
                    XmppManager.getInstance().disconnect();
                    MyBaseApp.stopSocketReader()
                    LogUtils.logError("XMPP", "NetworkChangeEvent==>> XmppSingleton.getInstance().disconnect()")
                }
                EventBus.getDefault().post(NetworkStateEvent(1, status))
              } catch (ex: Exception) {
                LogUtils.logError("XMPP", "NetworkChangeEvent==>> status = ${ex.localizedMessage}")
              }
            }
        } catch (ex: Exception) {
            LogUtils.logError("XMPP", "NetworkChangeEvent==>> status = ${ex.localizedMessage}")
        }
        LogUtils.logError("XMPP", "NetworkChangeEvent==>>-----------------------------------------------------------")
    }

    /**
     * Restricted to the Google Maps package; if that app is missing, startActivity throws
     * ActivityNotFoundException, which is only printed, so the user sees nothing.
     */
    fun openMaps(Nav: String, lat: Double, lng: Double) {
        try {
            val gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:$lat,$lng ($Nav)")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Unlike getFcmToken, this always fetches and overwrites the stored token, even when one is
     * already saved.
     */
    fun registerFcmToken() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(this, OnSuccessListener<InstanceIdResult> {
                val newToken = it.token
                LogUtils.logError("newToken", newToken)
                PrefsHelper.putValue(getPreferences(), "pref_fcm_token", newToken)
            })
    }

    fun setLanguage(lang: Int) {
        language = lang

    }

    /**
     * Value 1 selects English and any other value selects Russian, so the stored default of 2
     * gives "ru". The process-wide default locale changes too, and the layout direction follows
     * the chosen locale.
     */
    fun applyLanguage(lang: Int) {
        val preferedLanguage = if (lang == 1) "en" else "ru"

        Locale.setDefault(Locale(preferedLanguage))
        val config = resources.configuration
        val newConfig = Configuration(config)
        newConfig.locale = Locale.getDefault()
        newConfig.setLayoutDirection(Locale(preferedLanguage))
        this.resources.updateConfiguration(newConfig, resources.displayMetrics)
    }


    /*
        Toolbar
    */

    fun setToolbarTitle(mString: String, isShowAppLogo: Boolean, isShowBackBtn: Boolean) {

        // Requires a layout with textTitle and imgBack views; without them these lookups fail.
        findViewById<AppCompatTextView>(R.id.textTitle).text = mString

        if (isShowBackBtn) {
            findViewById<AppCompatImageView>(R.id.imgBack).setImageResource(R.drawable.angle_left)
        } else {
            findViewById<AppCompatImageView>(R.id.imgBack).setImageResource(R.drawable.menu)
        }
        // The logo flag controls the visibility of the same imgBack view whose icon was just
        // chosen, so hiding it also hides the back or menu button.
        if (!isShowAppLogo) {
            findViewById<AppCompatImageView>(R.id.imgBack).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.imgBack).visibility = View.VISIBLE
        }
        // A click listener is attached only for the back-button case; the menu icon gets none
        // here.
        if (isShowBackBtn) {
            findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
                onBackPressed()
            }
        }
    }


    fun showApiError() {

        SnackbarHelper.showErrorSnackbar(
            findViewById(android.R.id.content), getString(R.string.api_error_msg), 2000
        )
    }


    /**
     * Delivered on the main thread because the handler builds a dialog, and only acted on when the
     * IS_LOGGED preference is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmergencyEvent) {
        val isLogged = prefs.getBoolean("IS_LOGGED", false)
        if (isLogged) {
            showEmergencyDialog(event.userId, event.message)
        }

    }


    /**
     * A null or empty userId returns without showing anything. The view button opens
     * EmergencyActivity only when GPS already counts as enabled; otherwise it starts the settings
     * flow and the dialog stays open.
     */
    fun showEmergencyDialog(userId: String?, message: String) {
        if (userId == null || userId.isEmpty()) return
        val viewMsg = getString(R.string.lbl_view)
        val cancel_msg = getString(R.string.ok)
        AppUtils.showEmergencyAlert(
            this,
            message,
            viewMsg,
            cancel_msg,
            View.OnClickListener {

                if (checkGps(false)) {
                    AppUtils.dismissEmergencyDialog()
                    startActivity(
                        Intent(this, EmergencyActivity::class.java).apply {
                            putExtra("USER_ID", userId)
                        })
                } else {
                    requestLocationSettings()
                }

            }, NoOpClickListener
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)


        when (requestCode) {

            // location settings resolution request
            215 -> {
                if (resultCode == Activity.RESULT_OK) {
                    startLocationService()
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showGpsError()
                }
            }

        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwarding is required, or the grant and deny callbacks from requestLocationPermissions
        // would never run.
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
