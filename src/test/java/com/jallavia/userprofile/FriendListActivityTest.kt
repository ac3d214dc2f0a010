/*
 * Tests the friend list in its two modes, chosen by the friendlist extra. Opened from the profile
 * page (false), it lists only accepted buddies, without confirm buttons. Opened for requests
 * (true, with iUserId), it lets the user accept or reject pending follows. Follow records are
 * seeded directly in the backend's profile data, and the outcomes are checked there.
 */
package com.jallavia.userprofile

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FriendListActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = startServersBeforeTheApp()
    }

    private val data get() = TestServers.backend.store().profileData()

    @Before
    fun setUp() {
        TestServers.start()
    }

    private fun list(screen: FriendListActivity) = screen.findViewById<RecyclerView>(ViewIds.recyclerFriendList)

    @Test
    fun theProfilePageListsTheUsersBuddies() {
        val me = signedIn("Flo")
        val friend = otherUser("Finn")
        // addFollow takes the follower first and the followed user second, and only this follow is
        // marked accepted.
        data.addFollow(friend.iUserId, me.iUserId).accepted = true
        // A follow left pending, which the buddies view must not list.
        data.addFollow(otherUser("Pending").iUserId, me.iUserId)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.tapTab(ViewIds.imgBottomProfile)
        // waitFor returns the location layout once the profile page has built it, and that view
        // opens the list.
        waitFor { home.findViewById<View>(ViewIds.layoutLocation) }.performClick()
        val started = home.nextStarted()
        // The default is true, so a missing extra fails the check instead of passing.
        assertEquals(false, started.getBooleanExtra("friendlist", true))
        val screen = Robolectric.buildActivity(FriendListActivity::class.java, started).setup().get()
        // single() proves that the pending follow was left out.
        val row = list(screen).rows().single()
        assertEquals("Finn", row.texts().first())
        assertEquals(View.GONE, row.findViewById<View>(ViewIds.btnConfirm).visibility)
    }

    @Test
    fun requestsAreAcceptedAndRejectedOnTheServer() {
        val me = signedIn("Ria")
        val alma = data.addFollow(otherUser("Alma").iUserId, me.iUserId)
        val bert = data.addFollow(otherUser("Bert").iUserId, me.iUserId)
        val intent = Intent(RuntimeEnvironment.getApplication(), FriendListActivity::class.java)
            .putExtra("friendlist", true).putExtra("iUserId", me.iUserId)
        val screen = Robolectric.buildActivity(FriendListActivity::class.java, intent).setup().get()
        // rows(2) waits until both requests show. Row 0 is Alma's, the first one added.
        list(screen).rows(2)[0].findViewById<View>(ViewIds.btnConfirm).performClick()
        // Polls the follow record until the server marks it accepted.
        waitFor { alma.accepted.takeIf { it } }

        // After accepting, Alma's row leaves the list and only Bert's remains.
        val left = list(screen).rows().single()
        assertEquals("Bert", left.texts().first())
        left.findViewById<View>(ViewIds.btnReject).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.txtYes).performClick()
        // Rejecting removes the follow record entirely instead of flagging it.
        waitFor { (data.follow(bert.fromUserId, me.iUserId) == null).takeIf { it } }
        waitFor { (screen.findViewById<View>(ViewIds.tvNoDataFound).visibility == View.VISIBLE).takeIf { it } }
        // Only the accepted follow remains as a friendship, named by the follower's id.
        assertEquals(listOf("Alma"), data.friendships(me.iUserId).map { TestServers.backend.store().userById(it.fromUserId)!!.vName })
    }
}
