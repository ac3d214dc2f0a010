/*
 * Tests the settings page that openSettings reaches through the drawer. Each row starts its own
 * screen. A guest gets a reduced page and a register prompt from Contact us. Dragging the
 * proximity bar stores the distance locally and on the server. Every test sets up the session
 * state, either a signed-in user or the guest flag, before building home. Screens started by
 * clicks are read from home's started-activity queue with nextStarted, in click order.
 */
package com.jallavia.settings

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.authentication.ChangePasswordActivity
import com.jallavia.authentication.LoginActivity
import com.jallavia.authentication.signInAs
import com.jallavia.authentication.uniqueEmail
import com.jallavia.business.BusinessUserActivity
import com.jallavia.nextStarted
import com.jallavia.tutorial.TutorialScreen
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProximitySettingsFragmentTest {

    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
    }

    @Test
    fun rowsOpenTheirScreens() {
        signInAs(store.createUser("Gil", uniqueEmail("gil"), "secret123"))
        val (home, settings) = openSettings()
        // A mapOf keeps insertion order, so started[0] and started[1] are Terms and Privacy and
        // started[5] is the tutorial. The later checks rely on this order.
        val rows = mapOf(
            ViewIds.textTerms to ContentPageActivity::class, ViewIds.textPrivacy to ContentPageActivity::class,
            ViewIds.textManagePassword to ChangePasswordActivity::class, ViewIds.textBusinessUser to BusinessUserActivity::class,
            ViewIds.textInterfaceLang to InterfaceLanguageActivity::class, ViewIds.textTutorial to TutorialScreen::class,
            ViewIds.textManageBlockedUser to BlockedUserActivity::class, ViewIds.textHelpFaq to HelpFaqActivity::class,
            ViewIds.textContactUs to ContactUsActivity::class)
        val started = rows.map { (row, screen) ->
            settings.requireView().findViewById<AppCompatTextView>(row).performClick()
            // Taking nextStarted right after each click pairs every row with exactly the intent
            // that its click produced.
            home.nextStarted().also { assertEquals(screen.java.name, it.component!!.className) }
        }
        // Terms and Privacy both open ContentPageActivity and differ only in the C_ID extra.
        assertEquals(listOf("terms", "privacy-policy"), started.take(2).map { it.getStringExtra("C_ID") })
        // The tutorial is told it comes from settings. TutorialScreenTest shows that in this mode
        // it only closes.
        assertTrue(started[5].getBooleanExtra("from_settings", false))
    }

    @Test
    fun guestSeesFewerRowsAndIsAskedToRegisterForContact() {
        val prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
        // The guest flag is stored before openSettings builds home, so the page opens in guest
        // mode.
        PrefsHelper.putValue(prefs, "IS_GUEST", true)
        val (home, settings) = openSettings()
        val view = settings.requireView()
        listOf(ViewIds.textManagePassword, ViewIds.textManageBlockedUser, ViewIds.seekProximity, ViewIds.txtProximity)
            .forEach { assertEquals(View.GONE, view.findViewById<View>(it).visibility) }
        assertEquals(View.VISIBLE, view.findViewById<View>(ViewIds.textTerms).visibility)

        view.findViewById<AppCompatTextView>(ViewIds.textContactUs).performClick()
        // Confirming the register prompt sends the guest to LoginActivity instead of the contact
        // screen.
        ShadowDialog.getLatestDialog().findViewById<AppCompatTextView>(ViewIds.txtYes).performClick()
        assertEquals(LoginActivity::class.java.name, home.nextStarted().component!!.className)
    }

    @Test
    fun draggedProximityIsSavedOnTheServer() {
        val user = signInAs(store.createUser("Hal", uniqueEmail("hal"), "secret123"))
        val (_, settings) = openSettings()
        val seek = settings.requireView().findViewById<AppCompatSeekBar>(ViewIds.seekProximity)
        // The bar is measured and laid out 1032 pixels wide, so the touch x positions map onto a
        // known width, where 516 is the middle.
        seek.measure(View.MeasureSpec.makeMeasureSpec(1032, View.MeasureSpec.EXACTLY), 0)
        seek.layout(0, 0, 1032, seek.measuredHeight)
        // the user drags the thumb to the middle of the bar and lets go
        val t = SystemClock.uptimeMillis()
        // Down near the left edge, two moves to the middle and up there: a drag that ends at 516
        // of 1032.
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 516f, MotionEvent.ACTION_UP to 516f)
            .forEach { (action, x) -> seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, action, x, 10f, 0)) }

        // Waits until the stored i_proximity equals the bar's progress, so the drag's change has
        // been saved.
        val km = waitFor { PrefsHelper.getPrefs(settings.requireContext()).getInt("i_proximity", 0).takeIf { it == seek.progress } }
        // The label's maximum is 20000, so the middle of the bar is about 10000. The range allows
        // for the thumb's offset and the bar's padding.
        assertTrue(km in 9000..11000)
        assertEquals(km, user.iProximity)
        // The label shows the chosen distance over the 20000 maximum.
        assertEquals("$km/20000 km", settings.requireView().findViewById<AppCompatTextView>(ViewIds.txtProximity).text.toString())
    }
}
