/*
 * Opens UserDetailOtherActivity directly, with an intent carrying the other user's name, id and an
 * is_block flag, and checks the flag's effect. A flag of 0 lets a rating and a block reach the
 * backend store and close the screen. A flag of 1 makes the block button show an alert, leaving
 * both the store and the screen unchanged.
 */
package com.jallavia.home

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stub.backend.User

@RunWith(RobolectricTestRunner::class)
class UserDetailOtherActivityTest {

    @Before
    fun setUp() = TestServers.start()

    /** As another user's profile opens it from its menu icon. */
    private fun open(other: User, blocked: Int) = Robolectric.buildActivity(UserDetailOtherActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), UserDetailOtherActivity::class.java)
            .putExtra("USER_NAME", other.vName).putExtra("USER_ID", other.iUserId).putExtra("is_block", blocked)
    ).setup().get()

    @Test
    fun ratingAndBlockingReachTheServer() {
        val me = user("Profile Visitor")
        val other = user("Visited Driver")
        signIn(me)
        // A flag of 0 opens the screen for a user who is not yet blocked.
        val rate = open(other, 0)
        assertTrue(rate.shows("Visited Driver"))
        // 2.5 checks that a half-star rating is stored as-is.
        rate.findViewById<RatingBar>(ViewIds.ratingBarUser).rating = 2.5f
        rate.findViewById<View>(ViewIds.btnDone).performClick()
        waitFor { rate.isFinishing.takeIf { it } }
        assertEquals(2.5f, store.profileData().ratingsOf(other.iUserId)[me.iUserId])

        // A second screen is opened because the rating one has finished.
        val block = open(other, 0)
        block.findViewById<View>(ViewIds.tvBlockBuddy).performClick()
        waitFor { block.isFinishing.takeIf { it } }
        assertTrue(me.blocked.contains(other.iUserId))
    }

    @Test
    fun anAlreadyBlockedUserIsNotBlockedAgain() {
        val me = user("Blocking Visitor")
        val other = user("Blocked Driver")
        signIn(me)
        // A flag of 1 tells the screen the user is already blocked.
        val screen = open(other, 1)
        screen.findViewById<View>(ViewIds.tvBlockBuddy).performClick()
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        // textsIn gathers every text in the dialog's window, so the message is found wherever the
        // dialog places it.
        assertTrue(textsIn(alert.window!!.decorView).contains(screen.getString(R.string.lbl_you_already_block_this_user)))
        // Neither the server's block list nor the screen may change.
        assertFalse(me.blocked.contains(other.iUserId))
        assertFalse(screen.isFinishing)
    }
}
