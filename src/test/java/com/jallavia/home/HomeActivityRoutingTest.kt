/*
 * Robolectric tests of how HomeActivity reacts to the extras it is started with and to its header
 * and toolbar. Each case builds a new HomeActivity from an intent. It then checks the activity
 * started next, the page of the main fragment or the dialogs shown. The header test signs in a
 * user with a front line and vehicle type and checks the texts shown.
 */
package com.jallavia.home

import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.chat.ChatActivity
import com.jallavia.feed.FeedDetailActivity
import com.jallavia.nextStarted
import com.jallavia.notification.NotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeActivityRoutingTest {

    @Before
    fun setUp() = TestServers.start()

    /** Home as a push, a link or another screen starts it, with these extras. */
    private fun open(vararg extras: Pair<String, Any>): HomeActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
        extras.forEach { (key, value) ->
            when (value) {
                is String -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
            }
        }
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    /**
     * The current page index of the main tabs fragment, compared against MainFragment's page
     * constants.
     */
    private fun HomeActivity.page() = (supportFragmentManager.findFragmentByTag("main") as MainFragment).getPageIndex()

    @Test
    fun extrasOfPushesAndLinksOpenTheirScreens() {
        signIn(user("Notified Driver"))
        // A JID extra makes home start a chat for that id and switch to the messages page.
        val chat = open("JID" to "42", "USER_NAME" to "Bob")
        val conversation = chat.nextStarted()
        // Comparing pairs checks the started class and the JID in one assertion.
        assertEquals(ChatActivity::class.java.name to "42", conversation.component!!.className to conversation.getStringExtra("JID"))
        assertEquals(MainFragment.PAGE_MESSAGES, chat.page())

        // With newFeed set, the post id 9L is passed on to the feed detail screen and read back
        // with getLongExtra.
        val link = open("newFeed" to true, "iPostId" to 9L).nextStarted()
        assertEquals(FeedDetailActivity::class.java.name to 9L, link.component!!.className to link.getLongExtra("iPostId", 0))

        // Coming back from adding a group feed selects the feed page.
        assertEquals(MainFragment.PAGE_FEED, open("FROM" to "AddFeed", "IS_GROUP_FEED" to true).page())

        // the screens opened before may show their own dialogs meanwhile (the profile page's save)
        fun shown(text: String) = ShadowDialog.getShownDialogs().any { textsIn((it as Dialog).window!!.decorView).contains(text) }
        open("emergency" to true, "USER_ID" to "7", "body" to "Driver 7 needs help")
        assertTrue(shown("Driver 7 needs help"))

        // The licence approval extra shows a dialog with the approved text from resources.
        val licence = open("approveLicence" to true)
        assertTrue(shown(licence.getString(R.string.lbl_licence_approved)))
    }

    @Test
    fun headerShowsTheSignedInDriverAndTheToolbarOpensProfileAndNotifications() {
        // The vehicle type id 3 is expected to show as Truck in the header.
        val me = user("Header Driver").apply { vFrontLine = "Always on the road"; iVehicleTypeId = 3 }
        signIn(me)
        val home = open()
        assertEquals("Header Driver", home.findViewById<TextView>(ViewIds.tvUserName).text.toString())
        assertEquals("Always on the road", home.findViewById<TextView>(ViewIds.textFrontLines).text.toString())
        assertEquals("Truck", home.findViewById<TextView>(ViewIds.txtVehicleType).text.toString())

        home.findViewById<TextView>(ViewIds.tvViewProfile).performClick()
        // View profile switches home to its profile page instead of starting another activity.
        assertEquals(MainFragment.PAGE_PROFILE, home.page())
        home.findViewById<android.view.View>(ViewIds.imgNotif).performClick()
        assertEquals(NotificationActivity::class.java.name, home.nextStarted().component!!.className)
    }
}
