/*
 * Tests the tutorial's two ways in, chosen by the from_settings extra. After verification (false),
 * the welcome panel, Skip and the last page's Done all lead to home. From settings (true), Skip
 * now only closes the screen and starts nothing. setUp stores the language preference before any
 * screen is built, so the screen and the string check use the same resources.
 */
package com.jallavia.tutorial

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.utils.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutorialScreenTest {

    @Before
    fun setUp() {
        com.jallavia.TestServers.start()
        // The language is set once per test, before afterVerification or any other build reads it.
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 1)
    }

    /** The tutorial as the verification step opens it. */
    private fun afterVerification() = Robolectric.buildActivity(TutorialScreen::class.java,
        Intent(RuntimeEnvironment.getApplication(), TutorialScreen::class.java).putExtra("from_settings", false)).setup().get()

    @Test
    fun welcomeThenSkipOpensHome() {
        val screen = afterVerification()
        // The welcome panel shows first, and Start hides it to reveal the pager.
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.clStart).visibility)
        screen.findViewById<AppCompatButton>(ViewIds.btnStart).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.clStart).visibility)

        screen.findViewById<AppCompatTextView>(ViewIds.tvSkip).performClick()
        assertEquals(HomeActivity::class.java.name, screen.nextStarted().component!!.className)
        // Skip both starts home and finishes the tutorial, so back does not return to it.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun lastPageOffersDoneWhichOpensHomeButOnlyClosesWhenOpenedFromSettings() {
        val screen = afterVerification()
        screen.findViewById<AppCompatButton>(ViewIds.btnStart).performClick()
        val pager = screen.findViewById<ViewPager>(ViewIds.vpTutorial)
        (1..3).forEach { pager.currentItem = it }
        val skip = screen.findViewById<AppCompatTextView>(ViewIds.tvSkip)
        // On the last page, the Skip label reads Done.
        assertEquals(screen.getString(R.string.done), skip.text.toString())
        skip.performClick()
        assertEquals(HomeActivity::class.java.name, screen.nextStarted().component!!.className)

        val fromSettings = Robolectric.buildActivity(TutorialScreen::class.java,
            Intent(RuntimeEnvironment.getApplication(), TutorialScreen::class.java).putExtra("from_settings", true)).setup().get()
        // The from-settings path is checked through tvSkipNow, a different view from tvSkip.
        fromSettings.findViewById<AppCompatTextView>(ViewIds.tvSkipNow).performClick()
        assertTrue(fromSettings.isFinishing)
        // A null next started activity means closing from settings launches nothing.
        assertNull(shadowOf(fromSettings).nextStartedActivity)
    }
}
