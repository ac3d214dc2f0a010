/*
 * Launches the splash screen against the test backend and checks where it leads: to the language
 * screen on a fresh start, to a post's detail screen for shared-post links, and to an update
 * dialog when the store reports a newer version. The latest version and the mandatory flag are set
 * on the shared store before launch and put back after each test, so each test sees only its own
 * settings.
 */
package com.jallavia.base

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.jallavia.TestServers
import com.jallavia.authentication.SelectLanguageActivity
import com.jallavia.feed.FeedDetailActivity
import com.jallavia.feed.SocialTesting
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val store get() = TestServers.backend.store()

    @Before
    fun startServers() = TestServers.start()

    /**
     * Resets the shared store after every test, so a newer or mandatory version set by one test
     * cannot show the update dialog in the next.
     */
    @After
    fun currentVersion() {
        store.setLatestVersion("1.0(1)")
        store.setMandatoryUpdate(false)
    }

    /**
     * Builds the splash and advances the main looper by two seconds, so its delayed work runs
     * before the result is read.
     */
    private fun launch(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return splash
    }

    @Test
    fun freshStartGoesToTheLanguageScreenAfterTheVersionCheck() {
        // The store's latest version here triggers no update dialog, so nothing holds the splash
        // back.
        val next = launch().nextStarted()
        assertEquals(SelectLanguageActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun theLinksOfSharedPostsOpenThePost() {
        SocialTesting.signIn("Reader")
        // The nanosecond clock makes the text unique, so finding it on the detail screen proves
        // this exact post was opened.
        val post = SocialTesting.social.addPost(SocialTesting.newUser("Poster").iUserId, null, "shared ${System.nanoTime()}")
        // Both hosts are checked, and each must resolve to the splash screen.
        for (host in listOf("feedhost.example", "autofeed.example")) {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://$host/feedpost?feed=${post.iPostId}")).addCategory(Intent.CATEGORY_BROWSABLE)
            // Resolved through the manifest's intent filters, as a browser would resolve it,
            // instead of naming the activity directly.
            val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo
            assertEquals(SplashActivity::class.java.name, target.name)
            // The resolved class is set on the link so Robolectric builds the splash with the link
            // as its intent.
            val splash = Robolectric.buildActivity(SplashActivity::class.java, link.setClassName(target.packageName, target.name)).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Each screen is built from the intent the previous one started: splash to home, then
            // home to the post's detail.
            val home = Robolectric.buildActivity(HomeActivity::class.java, splash.nextStarted()).setup().get()
            val detail = Robolectric.buildActivity(FeedDetailActivity::class.java, home.nextStarted()).setup().get()
            waitFor { detail.shows(post.txDescription).takeIf { it } }
        }
    }

    @Test
    fun newerMandatoryVersionShowsTheUpdateDialogWithoutLater() {
        store.setLatestVersion("2.0(2)")
        store.setMandatoryUpdate(true)
        val splash = launch()
        // Waits until the latest dialog is an alert dialog; the nullable cast yields null until
        // one exists.
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown)
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        // No activity was started, so the mandatory update blocks the way on.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun laterOnAnOptionalUpdateIsRememberedForThatVersion() {
        store.setLatestVersion("2.0(2)")
        val splash = launch()
        // The negative button is the "later" choice here.
        waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(SelectLanguageActivity::class.java.name, splash.nextStarted().component!!.className)
        val prefs = PrefsHelper.getPrefs(splash)
        // The declined version is stored, which lets the next launch skip the dialog for that same
        // version.
        assertEquals("2.0(2)", prefs.getString("live_version", ""))

        // the next start goes straight on
        val again = launch()
        assertEquals(SelectLanguageActivity::class.java.name, again.nextStarted().component!!.className)
    }
}
