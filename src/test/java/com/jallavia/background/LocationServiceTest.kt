/*
 * Follows location from the system switch to the server. Turning location on and broadcasting the
 * change must start the location service in the foreground; the test then builds and starts the
 * service by hand with the captured intent. Fixes handed to the service are checked in preferences
 * and, once the shared socket client is connected, on the signed-in user's record in the backend.
 * Finally, the notification's stop action is replayed into the same service to end it.
 */
package com.jallavia.background

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.authentication.signInAs
import com.jallavia.authentication.uniqueEmail
import com.jallavia.base.MyBaseApp
import com.jallavia.home.HomeActivity
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {

    private val store get() = TestServers.backend.store()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServers.start()
        PrefsHelper.putValue(PrefsHelper.getPrefs(app), "language", 1)
    }

    /** The next start of the location service with this action. */
    private fun started(action: String) = waitFor { shadowOf(app).nextStartedService?.takeIf { it.action == action } }

    /**
     * Builds a fix from provider "gps" with only latitude and longitude set.
     */
    private fun fix(lat: Double, lng: Double) = Location("gps").apply { latitude = lat; longitude = lng }

    @Test
    fun locationSwitchedOnStartsTheServiceWhoseFixesReachTheSocketServerUntilStopped() {
        val me = signInAs(store.createUser("Cy", uniqueEmail("cy"), "secret123"))
        // The home screen is created before location is switched on, so the test relies on it
        // being up when the broadcast goes out.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // the user switches location on
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        val start = started(LocationService.getSimpleServiceAction())
        assertTrue(start.getBooleanExtra(LocationService.getStartForegroundExtra(), false))
        // Built from the intercepted intent and started with start id 1; the stop action later
        // uses id 2.
        val running = Robolectric.buildService(LocationService::class.java, start).create().startCommand(0, 1)
        val service = running.get()
        val notice = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.carco_running_background), shadowOf(notice).contentText.toString())

        // a fix is kept on the phone and, once the socket is up, sent to the server
        service.handleLocation(fix(48.14, 11.58))
        // The preference holds a float, so the double 48.14 is compared as 48.14f.
        assertEquals(48.14f, PrefsHelper.getPrefs(app).getFloat("user_latitude", 0f))
        // Reads the client's private socket field by reflection and waits until it is connected,
        // so the next fix has a live connection to go over.
        waitFor { ReflectionHelpers.getField<Socket?>(MyBaseApp.getSharedSocketClient(), "socket")?.takeIf { it.isConnected } }
        service.handleLocation(fix(48.15, 11.59))
        // the first fix, when sent, may still be on its way: the server ends with the second
        waitFor { me.latitude?.takeIf { it == 48.15 && me.longitude == 11.59 } }

        // "Stop" in the notification
        assertEquals(app.getString(R.string.stop_service), notice.actions[0].title.toString())
        // Replays the intent saved in the first notification action's pending intent into the
        // running service.
        running.withIntent(shadowOf(notice.actions[0].actionIntent).savedIntent).startCommand(0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
