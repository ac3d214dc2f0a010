/*
 * Robolectric test of the buddies screen against the test servers. With no buddies the screen
 * shows the server's message; after one buddy is added to the profile data, a newly built screen
 * lists only that user.
 */
package com.jallavia.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AllBuddyListActivityTest {

    @Before
    fun setUp() = TestServers.start()

    @Test
    fun buddiesScreenListsOnlyTheBuddiesOrTheServersMessage() {
        val me = user("Buddy Owner")
        val friend = user("Best Buddy")
        // A third user who is never made a buddy, so a list of exactly one name shows that
        // non-buddies are left out.
        user("Not A Buddy")
        signIn(me)

        // as the profile's star icon starts it
        val empty = Robolectric.buildActivity(AllBuddyListActivity::class.java).setup().get()
        waitFor { empty.shows("No users found.").takeIf { it } }

        // The buddy is added straight into the store, and a new screen is built because the first
        // has already loaded its empty result.
        store.profileData().buddiesOf(me.iUserId).add(friend.iUserId)
        val screen = Robolectric.buildActivity(AllBuddyListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(ViewIds.recyclerUserList)
        // Waits until the list is visible and has at least one name.
        val names = waitFor { list.takeIf { it.visibility == View.VISIBLE }?.textsOf(ViewIds.textUserName)?.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Best Buddy"), names)
    }
}
