/*
 * Tests the interface-language screen that settings opens for a result. Picking a language saves a
 * number under "language", switches the locale and restarts the screen with its result forwarded.
 * Continue on the restarted screen sets the result, which the test hands to home's result registry
 * itself, after which home starts anew. The second test starts with the saved value 2 and so sees
 * Russian labels before switching back.
 */
package com.jallavia.settings

import android.content.Intent
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.authentication.signInAs
import com.jallavia.authentication.uniqueEmail
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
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

@RunWith(RobolectricTestRunner::class)
class InterfaceLanguageActivityTest {

    @Before
    fun setUp() {
        TestServers.start()
        signInAs(TestServers.backend.store().createUser("Quin", uniqueEmail("quin"), "secret123"))
    }

    @Test
    fun switchToRussianIsSavedAndSettingsReopensHome() {
        val (home, settings) = openSettings()
        settings.requireView().findViewById<AppCompatTextView>(ViewIds.textInterfaceLang).performClick()
        // The test waits until settings has launched the screen for a result with an explicit
        // component.
        val request = waitFor { shadowOf(home).nextStartedActivityForResult?.takeIf { it.intent.component != null } }
        val screen = Robolectric.buildActivity(InterfaceLanguageActivity::class.java, request.intent).setup().get()
        // With no language saved yet, English is the checked box.
        assertTrue(screen.findViewById<CheckBox>(ViewIds.cbEnglish).isChecked)

        screen.findViewById<CheckBox>(ViewIds.cbRussia).performClick()
        // The 0 default makes a missing key fail the check; picking Russian must store 2.
        assertEquals(2, PrefsHelper.getPrefs(screen).getInt("language", 0))
        // The Russian locale is applied to the screen's resources at once.
        assertEquals("ru", screen.resources.configuration.locales[0].language)
        // the screen restarts itself in Russian, forwarding its result; Continue hands it back to settings
        val restart = screen.nextStarted()
        // Forwarding the result lets the restarted screen answer home, the original requester.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
        val again = Robolectric.buildActivity(InterfaceLanguageActivity::class.java, restart).setup().get()
        assertTrue(again.findViewById<CheckBox>(ViewIds.cbRussia).isChecked)
        again.findViewById<android.view.View>(ViewIds.btnContinue).performClick()
        val result = shadowOf(again)
        assertTrue(again.isFinishing)
        // Robolectric does not deliver the result by itself, so it is dispatched by request code
        // to home's registered callback.
        home.activityResultRegistry.dispatchResult(request.requestCode, result.resultCode, result.resultIntent)
        // Handling the result makes home start itself again.
        assertEquals(HomeActivity::class.java.name, home.nextStarted().component!!.className)
    }

    @Test
    fun switchBackToEnglishShowsSettingsInEnglish() {
        // Saving 2 before opening makes settings draw its labels in Russian.
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 2)
        val (home, settings) = openSettings()
        val item = settings.requireView().findViewById<AppCompatTextView>(ViewIds.textInterfaceLang)
        assertEquals("Язык интерфейса", item.text.toString())
        item.performClick()
        val request = waitFor { shadowOf(home).nextStartedActivityForResult?.takeIf { it.intent.component != null } }
        val screen = Robolectric.buildActivity(InterfaceLanguageActivity::class.java, request.intent).setup().get()
        assertTrue(screen.findViewById<CheckBox>(ViewIds.cbRussia).isChecked)

        screen.findViewById<CheckBox>(ViewIds.cbEnglish).performClick()
        // Picking English also restarts the screen, now with English labels.
        val again = Robolectric.buildActivity(InterfaceLanguageActivity::class.java, screen.nextStarted()).setup().get()
        assertEquals("Interface language", again.findViewById<AppCompatTextView>(ViewIds.textTitle).text.toString())
        again.findViewById<android.view.View>(ViewIds.btnContinue).performClick()
        val result = shadowOf(again)
        home.activityResultRegistry.dispatchResult(request.requestCode, result.resultCode, result.resultIntent)
        // Settings is rebuilt from the intent home just started, so its label shows the new
        // language.
        val reopened = openSettings(home.nextStarted()).second.requireView()
        assertEquals("Interface language", reopened.findViewById<AppCompatTextView>(ViewIds.textInterfaceLang).text.toString())
    }
}
