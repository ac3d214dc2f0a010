/*
 * Checks the subscribers and subscriptions lists of SubscriptionActivity against the stub
 * backend's home store. open builds the screen with the extras the own-profile tab passes. button
 * waits until the row showing a given name has the requested action button visible, because which
 * buttons a row shows depends on the subscription's state. Each action is checked on both sides:
 * the screen's tab labels, such as Subscribers(2), and the store's subscription(from, to) records,
 * which become null once removed. The last test recreates the screen and checks that only one list
 * fragment stays in its container.
 */
package com.jallavia.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.backend.User

@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {

    @Before
    fun setUp() = TestServers.start()

    /** As the own-profile tab opens it from its subscriber counts. */
    private fun open(me: User) = Robolectric.buildActivity(SubscriptionActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity::class.java)
            .putExtra("total_subscribers", "2").putExtra("total_subscriptions", "1")
            .putExtra("is_profile", true).putExtra("USER_ID", me.iUserId)
    ).setup().get()

    /** The button of the row that shows this name, once it is on screen. */
    private fun SubscriptionActivity.button(listId: Int, nameId: Int, name: String, buttonId: Int): View = waitFor {
        // The block yields null while the row is absent or the button is missing or hidden, so a
        // button that exists but is not visible does not count.
        findViewById<RecyclerView>(listId).rowsWith(nameId).firstOrNull { it.findViewById<TextView>(nameId).text == name }
            ?.findViewById<View>(buttonId)?.takeIf { it.visibility == View.VISIBLE }
    }

    @Test
    fun subscribersFollowBackNotNowAndRemoveChangeTheServersState() {
        val me = user("Popular Driver")
        val fan = user("Fan One")
        val shy = user("Fan Two")
        // subscribe(from, to) records each fan following me, which gives the two subscribers
        // counted below.
        store.home().subscribe(fan.iUserId, me.iUserId)
        store.home().subscribe(shy.iUserId, me.iUserId)
        signIn(me)
        val screen = open(me)
        waitFor { screen.shows("Subscribers(2)").takeIf { it } }

        screen.button(ViewIds.recyclerSubscribers, ViewIds.tvFriendName, "Fan One", ViewIds.btnFollowBack).performClick()
        // Follow back is expected to create the reverse record from me to the fan; waiting for it
        // proves the server received the click.
        waitFor { store.home().subscription(me.iUserId, fan.iUserId) }
        screen.button(ViewIds.recyclerSubscribers, ViewIds.tvFriendName, "Fan Two", ViewIds.btnNotNow).performClick()
        // Not now keeps the fan's subscription but sets its notNow flag.
        waitFor { store.home().subscription(shy.iUserId, me.iUserId)!!.notNow.takeIf { it } }

        // both are answered now, so each row offers only removal
        screen.button(ViewIds.recyclerSubscribers, ViewIds.tvFriendName, "Fan One", ViewIds.btnRemove).performClick()
        waitFor { screen.shows("Subscribers(1)").takeIf { it } }
        // Removal deletes the fan's subscription to me but keeps my follow-back record.
        assertNull(store.home().subscription(fan.iUserId, me.iUserId))
        assertNotNull(store.home().subscription(me.iUserId, fan.iUserId))
    }

    @Test
    fun unsubscribingEmptiesTheSubscriptionsTab() {
        val me = user("Follower Driver")
        val star = user("Star Driver")
        store.home().subscribe(me.iUserId, star.iUserId)
        signIn(me)
        val screen = open(me)
        // Clicking the subscriptions header switches the screen to that list.
        screen.findViewById<TextView>(ViewIds.textSubscription).performClick()

        screen.button(ViewIds.recyclerSubscriptions, ViewIds.tvSubscriberName, "Star Driver", ViewIds.btnUnsubscribe).performClick()
        waitFor { screen.shows("Subscriptions(0)").takeIf { it } }
        assertNull(store.home().subscription(me.iUserId, star.iUserId))
        // Once no subscriptions are left, the empty-list message is expected to show.
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.txtnoSubscriFound).visibility)
    }

    @Test
    fun turningTheDeviceKeepsOneListOnScreen() {
        val me = user("Turning Driver")
        signIn(me)
        val controller = Robolectric.buildActivity(SubscriptionActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity::class.java)
                .putExtra("total_subscribers", "0").putExtra("total_subscriptions", "0")
                .putExtra("is_profile", true).putExtra("USER_ID", me.iUserId)
        ).setup()
        // recreate destroys and rebuilds the activity as a configuration change does; the count
        // below then catches any extra fragment added to the container.
        controller.recreate()

        val screen = controller.get()
        assertEquals(1, screen.supportFragmentManager.fragments.count { it.id == R.id.subscriptionContainer })
        // The subscribers header is expected to remain the selected tab after recreation.
        assertTrue(screen.findViewById<TextView>(ViewIds.textSubscribers).isSelected)
    }
}
