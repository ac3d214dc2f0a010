/*
 * Robolectric test of logging out from the home drawer against the test servers. It creates a user
 * and session in the store and writes the signed-in prefs before building home. It then taps the
 * fourth drawer row with raw touch events. Afterwards it checks that the login screen was started,
 * the session token is no longer valid and the prefs were cleared.
 */
package com.jallavia.home

import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.authentication.LoginActivity
import com.jallavia.nextStarted
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * A getter, so each use reads the backend's current store.
     */
    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
    }

    @Test
    fun logoutItemSignsOutAndReturnsToSignIn() {
        // The nanoTime suffix keeps the email unique across runs against the same store.
        val user = store.createUser("Cy", "cy${System.nanoTime()}@example.com", "secret123")
        val token = store.newSession(user)
        val prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
        PrefsHelper.putValue(prefs, "IS_LOGGED", true)
        // Both prefs must be written before home is built, since home reads them when it starts.
        PrefsHelper.putValue(prefs, "AUTHORIZATION", token)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        // the drawer lists home, settings, users and logout; the user taps the last
        val list = home.findViewById<RecyclerView>(ViewIds.recyclerDrawerList)
        list.measure(0, 0)
        // Laying out the list at 600 by 1200 makes RecyclerView create rows; without layout
        // findViewHolderForAdapterPosition finds no holder.
        list.layout(0, 0, 600, 1200)
        val row = waitFor { list.findViewHolderForAdapterPosition(3)?.itemView }
        assertEquals(4, list.adapter!!.itemCount)
        // Touches 10 pixels inside the row's top left corner, so the point falls within row 3.
        val x = row.left + 10f
        val y = row.top + 10f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // A down and an up at the same point 50 ms apart form a tap for the list's touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))

        assertEquals(LoginActivity::class.java.name, home.nextStarted().component!!.className)
        // Logging out invalidates the token on the server, not just on the device.
        assertNull(store.userByToken(token))
        assertFalse(prefs.getBoolean("IS_LOGGED", false))
        assertEquals("", prefs.getString("AUTHORIZATION", ""))
    }
}
