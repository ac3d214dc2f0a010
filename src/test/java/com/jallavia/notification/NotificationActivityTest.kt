/*
 * Tests the notification screen reached from the bell icon on home. Each row opens its target, a
 * closed group's join request can be accepted by the admin from the list, and an empty list shows
 * the empty text. Setup creates a new backend user each time and writes the login prefs directly,
 * so home opens signed in. Rows are found by title after a forced layout, and waitFor retries
 * until one matches.
 */
package com.jallavia.notification

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.feed.FeedDetailActivity
import com.jallavia.group.GroupTesting
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.shows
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
import org.robolectric.shadows.ShadowDialog
import stub.backend.User

/** The notification list, opened from the bell of the home screen. */
@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest {

    /**
     * The getter reads the store on every use, which is only after setup has started the servers.
     */
    private val store get() = TestServers.backend.store()
    private lateinit var me: User

    @Before
    fun signedIn() {
        TestServers.start()
        // nanoTime makes each test's email unique on the shared backend.
        me = store.createUser("Ann", "ann${System.nanoTime()}@example.com", "secret123")
        val prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
        PrefsHelper.putValue(prefs, "IS_LOGGED", true)
        PrefsHelper.putValue(prefs, "USER_ID", me.iUserId)
        PrefsHelper.putValue(prefs, "AUTHORIZATION", store.newSession(me))
        PrefsHelper.putValue(prefs, "language", 1)
    }

    private fun open(): NotificationActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(ViewIds.imgNotif).performClick()
        return Robolectric.buildActivity(NotificationActivity::class.java, home.nextStarted()).setup().get()
    }

    private fun row(screen: NotificationActivity, title: String): View = waitFor {
        val list = screen.findViewById<RecyclerView>(ViewIds.rvNotification)
        // A fixed 800 by 2000 layout makes the RecyclerView create its row views; without it
        // childCount stays 0 and no row could match.
        list.measure(0, 0); list.layout(0, 0, 800, 2000)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { com.jallavia.chat.ChatKit.texts(it).contains(title) }
    }

    @Test
    fun listOpensThePostAndTheAnnouncement() {
        // The type, the target id 42, the title and the body are stored; 42 has to come back as
        // the post id extra.
        store.chat().notify(me.iUserId, "likeFeed", 42, "New like", "Bob liked your post")
        store.chat().notify(me.iUserId, "announcement", null, "News", "Road works on Monday")
        val screen = open()
        row(screen, "New like").performClick()
        val post = screen.nextStarted()
        // getLongExtra defaults to 0, so a missing iPostId fails the comparison.
        assertEquals(FeedDetailActivity::class.java.name to 42L, post.component!!.className to post.getLongExtra("iPostId", 0))

        row(screen, "News").performClick()
        val announcement = Robolectric.buildActivity(AnnouncementActivity::class.java, screen.nextStarted()).setup().get()
        assertTrue(announcement.shows("Road works on Monday"))
    }

    @Test
    fun aJoinRequestReachesTheAdminWhoAcceptsIt() {
        val bob = com.jallavia.home.user("Bob")
        // A closed group owned by the signed-in user means a join needs the admin's answer.
        val group = GroupTesting.group(me, "Night Drivers ${System.nanoTime()}", open = false)
        com.jallavia.home.signIn(bob)
        val feed = GroupTesting.openGroup(group, bob)
        feed.findViewById<View>(ViewIds.llJoined).performClick()
        // The pending label shows that the join request reached the server.
        waitFor { feed.shows(feed.getString(R.string.lbl_request_pending)).takeIf { it } }

        // Signing back in as the admin makes the bell list show the request.
        com.jallavia.home.signIn(me)
        val screen = open()
        row(screen, group.vGroupName).performClick()
        // The latest dialog is the one the request row just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.textAcceptRequest).performClick()
        waitFor { screen.shows("Request accepted.").takeIf { it } }
        // The member status 1 is what an accepted request must leave on the group.
        assertEquals(1, group.joined(bob.iUserId)?.status)
        row(screen, group.vGroupName).performClick() // now a member: no second answer
        // The same row now opens the group feed.
        assertEquals(com.jallavia.group.GroupFeedActivity::class.java.name, screen.nextStarted().component!!.className)
    }

    @Test
    fun noNotificationsShowsTheEmptyText() {
        val screen = open()
        // The empty layout turns visible only after the list's load has come back with no rows.
        waitFor { (screen.findViewById<View>(ViewIds.noDataLayout).visibility == View.VISIBLE).takeIf { it } }
        assertTrue(screen.shows(screen.getString(R.string.no_notification_found)))
    }
}
