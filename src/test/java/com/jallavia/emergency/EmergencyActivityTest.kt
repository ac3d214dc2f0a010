/*
 * Follows the emergency path from push to map. A push names the driver in trouble, and the alert's
 * View button opens EmergencyActivity. That screen puts this phone's last fix and the other
 * driver's position on a map. DeviceMap takes the map's place through dynamic proxies, recording
 * each marker added and the bounds the camera is moved to. Bob's position reaches the backend over
 * a raw socket, and the directions step is expected to fail with the screen's own message.
 */
package com.jallavia.emergency

import android.app.ActivityManager
import android.location.Location
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.ids.ViewIds
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.messaging.RemoteMessage
import com.jallavia.TestServers
import com.jallavia.authentication.signInAs
import com.jallavia.authentication.uniqueEmail
import com.jallavia.background.LocationService
import com.jallavia.base.MyBaseApp
import com.jallavia.fcm.MyFirebaseMessagingService
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.net.Socket

/** The map of the device (Play services' renderer cannot run here): it keeps the markers and the camera's bounds. */
class DeviceMap {
    /**
     * Every MarkerOptions handed to addMarker, in call order.
     */
    val markers = mutableListOf<MarkerOptions>()
    /**
     * The LatLngBounds of the last moveCamera call; null until one happens.
     */
    var bounds: LatLngBounds? = null

    /**
     * Builds a proxy of one interface. answer decides each call by method name, and a null answer
     * becomes a default for primitive returns, because a proxy that returns null for a primitive
     * type throws NullPointerException.
     */
    private fun <T> fake(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            answer(m.name, args ?: emptyArray()) ?: when (m.returnType) {
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                Float::class.javaPrimitiveType -> 0f
                else -> null
            }
        })

    /**
     * GoogleMap runs on a fake delegate. addMarker records the options and returns a proxy whose
     * getPosition gives back the options' position. moveCamera unwraps its argument into bounds,
     * which works because the camera factory's fake wraps what it was given.
     */
    val map = GoogleMap(fake(IGoogleMapDelegate::class.java) { name, args ->
        when (name) {
            "addMarker" -> (args[0] as MarkerOptions).let { o -> markers += o; fake(zzt::class.java) { n, _ -> if (n == "getPosition") o.position else null } }
            "moveCamera" -> { bounds = ObjectWrapper.unwrap(args[0] as IObjectWrapper) as LatLngBounds; null }
            else -> null
        }
    })

    /**
     * The fakes handed to both factories wrap their first argument in an ObjectWrapper, or 0 when
     * there is none, so the value can be unwrapped again later.
     */
    init {
        BitmapDescriptorFactory.zza(fake(zze::class.java) { _, args -> ObjectWrapper.wrap(args.firstOrNull() ?: 0 as Any) })
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate::class.java) { _, args -> ObjectWrapper.wrap(args[0] as Any) })
    }
}

@RunWith(RobolectricTestRunner::class)
class EmergencyActivityTest {

    private val store get() = TestServers.backend.store()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServers.start()
    }

    private fun locationOn(on: Boolean) = Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE,
        if (on) Settings.Secure.LOCATION_MODE_HIGH_ACCURACY else Settings.Secure.LOCATION_MODE_OFF)

    @Test
    fun emergencyPushShowsTheAlertAndViewOpensTheMapWithTheOtherDriversPosition() {
        val bob = store.createUser("Bob", uniqueEmail("bob"), "secret123")
        signInAs(store.createUser("Ann", uniqueEmail("ann"), "secret123"))
        // the device's last fix of this phone
        Robolectric.buildService(LocationService::class.java).create().get().handleLocation(Location("gps").apply { latitude = 52.52; longitude = 13.40 })
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // With the app reported in the foreground, the emergency push is shown as an in-app alert
        // rather than as a notification.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, 1, arrayOf(app.packageName))
            .apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }))
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("app@fcm")
            .setData(mapOf("type" to "emergency", "title" to "Emergency", "body" to "Bob needs help", "iUserId" to "${bob.iUserId}")).build())

        val alert = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("Bob needs help", alert.findViewById<TextView>(ViewIds.textDMessage).text.toString())
        // "View" with location off asks for the location settings and opens nothing
        locationOn(false)
        alert.findViewById<View>(ViewIds.textDOk).performClick()
        // A settings intent has no component, so takeIf turns it into null; only a started screen
        // fails here.
        assertNull(shadowOf(home).nextStartedActivity?.takeIf { it.component != null })
        locationOn(true)
        alert.findViewById<View>(ViewIds.textDOk).performClick()
        // With location on, View must start EmergencyActivity with Bob's id as USER_ID.
        val intent = home.nextStarted()
        assertEquals(EmergencyActivity::class.java.name to "${bob.iUserId}", intent.component!!.className to intent.getStringExtra("USER_ID"))

        // Bob's phone sends his position to the socket server
        Socket("127.0.0.1", 6888).use { it.getOutputStream().write("""{"requestType":"set","accessToken":"${store.newSession(bob)}","lat":52.53,"long":13.41}""".toByteArray()) }
        // Waits until the backend holds a latitude for Bob.
        waitFor { bob.latitude }
        val screen = Robolectric.buildActivity(EmergencyActivity::class.java, intent).setup().get()
        val device = DeviceMap()
        // The test hands the screen the fake map itself, as the map would be handed over once
        // ready.
        screen.onMapReady(device.map)
        // the system runs the service the screen started, once the screen's socket is up
        val ask = waitFor { shadowOf(app).nextStartedService?.takeIf { it.action == LocationService.getStartLocationAction() } }
        assertEquals(LocationService.getStartLocationAction() to "${bob.iUserId}", ask.action to ask.getStringExtra("USER_ID"))
        // The service is run only after the shared socket client's private socket, read by
        // reflection, reports connected.
        waitFor { ReflectionHelpers.getField<Socket?>(MyBaseApp.getSharedSocketClient(), "socket")?.takeIf { it.isConnected } }
        // Google's directions service cannot be had here: its request meets a closed port of this machine
        val directions = System.setProperty("https.proxyHost", "127.0.0.1")
        try {
            // Runs the service with the very intent the screen asked for.
            Robolectric.buildService(LocationService::class.java, ask).create().startCommand(0, 1)
            waitFor { device.markers.takeIf { it.size == 2 } }
            waitFor { screen.shows(screen.getString(com.jallavia.R.string.alert_unable_connect_server)).takeIf { it } }
        } finally {
            if (directions == null) System.clearProperty("https.proxyHost") else System.setProperty("https.proxyHost", directions)
        }
        // Positions are rounded to two decimals before comparing; for example, 52.5249 gives
        // round(5252.49) = 5252, then 52.52. The first marker is the fix given to LocationService,
        // the second Bob's socket position.
        assertEquals(listOf("Your location" to LatLng(52.52, 13.40), "Emergency vehicle" to LatLng(52.53, 13.41)),
            device.markers.map { it.title to LatLng(Math.round(it.position.latitude * 100) / 100.0, Math.round(it.position.longitude * 100) / 100.0) })
        // The camera must frame exactly the two marker positions.
        assertEquals(device.markers.map { it.position }.let { LatLngBounds.builder().include(it[0]).include(it[1]).build() }, device.bounds)
    }
}
