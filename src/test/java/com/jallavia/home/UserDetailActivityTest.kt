/*
 * Checks UserDetailActivity, reached by long-pressing a user's row in the home screen's nearby
 * list, against the backend store: the buddy and follow toggles, rating, blocking, the message
 * action and the call action. Each test signs in one user, places another 0.01 degrees from a
 * random point, and opens the screen through detailOf. After a click the test waits for a visible
 * change, either a new button label or the screen finishing, before it reads the store.
 */
package com.jallavia.home

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.jallavia.chat.ChatActivity
import android.widget.TextView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.userprofile.UserProfileActivityNwq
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
import org.robolectric.Shadows.shadowOf
import com.network.model.HomeResponseFields
import stub.backend.User
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class UserDetailActivityTest {

    /**
     * The ranges leave room for the 0.01 and 0.02-degree offsets added to the other users'
     * positions.
     */
    private val lat = Random.nextDouble(-60.0, 60.0)
    private val lng = Random.nextDouble(-170.0, 170.0)

    @Before
    fun setUp() = TestServers.start()

    /** The nearby list of the home screen, long-pressed on the user's row, opens this screen. */
    private fun detailOf(other: User): UserDetailActivity {
        val home = nearbyHome(lat, lng)
        // The row is found by display name, so users in one test need distinct names.
        home.nearbyRow(other.vName).findViewById<android.view.View>(ViewIds.layout).performLongClick()
        return Robolectric.buildActivity(UserDetailActivity::class.java, home.nextStarted()).setup().get()
    }

    @Test
    fun buddyAndFollowTogglesChangeTheServersState() {
        val me = user("Detail Viewer")
        val other = user("Detail Driver", lat + 0.01, lng)
        signIn(me)
        val detail = detailOf(other)
        val buddy = detail.findViewById<TextView>(ViewIds.tvAddasBuddy)
        val follow = detail.findViewById<TextView>(ViewIds.tvFriendRequest)

        // The first click adds the buddy; the label switching to the remove text marks the answer
        // as in.
        buddy.performClick()
        waitFor { (buddy.text == detail.getString(R.string.lbl_remove_to_friend)).takeIf { it } }
        assertTrue(store.profileData().buddiesOf(me.iUserId).contains(other.iUserId))
        follow.performClick()
        waitFor { (follow.text == detail.getString(R.string.lbl_cancel_friend_request)).takeIf { it } }
        assertTrue(store.profileData().follows(me.iUserId, other.iUserId))
        // The confirmation must name the followed user, here "Detail Driver".
        assertTrue(detail.shows("You are now following Detail Driver."))

        // A second round of both toggles undoes them. The store is checked only after both labels
        // have switched back.
        buddy.performClick()
        waitFor { (buddy.text == detail.getString(R.string.lbl_add_to_friends)).takeIf { it } }
        follow.performClick()
        waitFor { (follow.text == detail.getString(R.string.lbl_send_friend_request)).takeIf { it } }
        assertFalse(store.profileData().buddiesOf(me.iUserId).contains(other.iUserId))
        assertFalse(store.profileData().follows(me.iUserId, other.iUserId))
    }

    @Test
    fun followingHereLeavesTheOpenProfileOfAnotherUserShowingTheirPosts() {
        val me = user("Post Reader")
        val writer = user("Post Writer")
        val other = user("Other Driver", lat + 0.01, lng)
        signIn(me)
        // Subscribing to the writer and giving the writer a post lets the profile's posts tab
        // fill.
        store.home().subscribe(me.iUserId, writer.iUserId)
        store.social().addPost(writer.iUserId, null, "Writer's ride")
        // The profile is opened directly, with the RESPONSE extra carrying the writer's id and
        // name.
        val profile = Robolectric.buildActivity(UserProfileActivityNwq::class.java,
            Intent(RuntimeEnvironment.getApplication(), UserProfileActivityNwq::class.java)
                .putExtra("RESPONSE", HomeResponseFields(iUserId = writer.iUserId, vName = writer.vName))).setup().get()
        waitFor { profile.shows(writer.vName).takeIf { it } }
        profile.findViewById<View>(ViewIds.textPosts).performClick()
        // The posts list is kept so it can be checked again after the detail screen changes follow
        // state.
        val posts = waitFor { profile.findViewById<RecyclerView>(ViewIds.recyclerUserFeeds)?.takeIf { it.visibility == View.VISIBLE && it.adapter!!.itemCount > 0 } }

        val detail = detailOf(other)
        val follow = detail.findViewById<TextView>(ViewIds.tvFriendRequest)
        follow.performClick()
        waitFor { (follow.text == detail.getString(R.string.lbl_cancel_friend_request)).takeIf { it } }
        follow.performClick()
        waitFor { (follow.text == detail.getString(R.string.lbl_send_friend_request)).takeIf { it } }
        // A follow and unfollow on the detail screen must not hide the posts list of the profile
        // that is still open.
        assertEquals(View.VISIBLE, posts.visibility)
    }

    @Test
    fun ratingIsStoredAndBlockingClosesTheScreen() {
        val me = user("Rating Viewer")
        val other = user("Rated Driver", lat + 0.01, lng)
        signIn(me)
        val rate = detailOf(other)
        // The rating is set in code to 4; Done sends it and closes the screen.
        rate.findViewById<RatingBar>(ViewIds.ratingBarUser).rating = 4f
        rate.findViewById<android.view.View>(ViewIds.btnDone).performClick()
        waitFor { rate.isFinishing.takeIf { it } }
        // Ratings are keyed by the rater's id, so this reads the signed-in user's 4 stars.
        assertEquals(4f, store.profileData().ratingsOf(other.iUserId)[me.iUserId])

        // A fresh detail screen is needed, since the rating one has finished.
        val block = detailOf(other)
        block.findViewById<android.view.View>(ViewIds.tvBlockBuddy).performClick()
        waitFor { block.isFinishing.takeIf { it } }
        assertTrue(me.blocked.contains(other.iUserId))
    }

    @Test
    fun messageOpensTheChatAndCallDialsTheNumberOrSaysThereIsNone() {
        signIn(user("Calling Driver"))
        // The dial intent must use the number alone: "tel:9991234567", without the "+7" code.
        val withPhone = user("Phone Driver", lat + 0.01, lng).apply { vISDCode = "+7"; vMobileNumber = "9991234567" }
        val noPhone = user("Silent Driver", lat + 0.02, lng)
        val detail = detailOf(withPhone)
        detail.findViewById<android.view.View>(ViewIds.tvMessage).performClick()
        val chat = detail.nextStarted()
        // The chat must be ChatActivity, with the JID extra being the other user's id as a string.
        assertEquals(ChatActivity::class.java.name to withPhone.iUserId.toString(), chat.component!!.className to chat.getStringExtra("JID"))
        detail.findViewById<android.view.View>(ViewIds.tvCall).performClick()
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:9991234567", dial.action to dial.dataString)

        val silent = detailOf(noPhone)
        silent.findViewById<android.view.View>(ViewIds.tvCall).performClick()
        // A user with no number gets the no-contact alert instead of a dial intent.
        waitFor { silent.shows(silent.getString(R.string.alert_no_user_contact)).takeIf { it } }
    }
}
