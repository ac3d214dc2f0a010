/*
 * Opens FeedDetailActivity as the app does and checks what it shows and what it records in the
 * social backend. The three cases are reaching it from a like push through
 * HandleNotificationActivity, opening a deleted post, and tapping like offline before anything has
 * loaded.
 */
package com.jallavia.feed

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import app.ids.ViewIds
import com.google.firebase.messaging.RemoteMessage
import com.jallavia.fcm.HandleNotificationActivity
import com.jallavia.feed.SocialTesting.newUser
import com.jallavia.feed.SocialTesting.signIn
import com.jallavia.feed.SocialTesting.social
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedDetailActivityTest {

    @Test
    fun aNotificationsPostOpensAndCanBeLikedThere() {
        val me = signIn("Notified")
        val post = social.addPost(newUser("Poster").iUserId, null, "detail ${System.nanoTime()}")
        // A live home screen lets the handler route straight to the detail screen.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val push = RemoteMessage.Builder("app@fcm.googleapis.com")
            .addData("type", "likeFeed").addData("iPostId", post.iPostId.toString()).build()
        // The RemoteMessage is passed whole as the NotificationPayload extra.
        val handler = Robolectric.buildActivity(HandleNotificationActivity::class.java,
            Intent().putExtra("NotificationPayload", push)).setup().get()
        val started = handler.nextStarted()
        assertEquals(FeedDetailActivity::class.java.name, started.component!!.className)

        val detail = Robolectric.buildActivity(FeedDetailActivity::class.java, started).setup().get()
        waitFor { detail.shows(post.txDescription).takeIf { it } }
        detail.findViewById<View>(ViewIds.llFeedLike).performClick()
        // The like count on screen must read 1 once the like is saved.
        waitFor { (detail.findViewById<TextView>(ViewIds.textLike).text.toString() == "1").takeIf { it } }
        // Exactly this user's like is recorded, and no other.
        assertEquals(setOf(me.iUserId), post.likes)
    }

    @Test
    fun aPostThatIsGoneShowsTheServersMessage() {
        signIn("Late")
        val post = social.addPost(newUser("Poster").iUserId, null, "gone")
        // Deleted before the screen opens, so its load meets a missing post.
        social.deletePost(post)
        val detail = Robolectric.buildActivity(FeedDetailActivity::class.java,
            Intent().putExtra("iPostId", post.iPostId)).setup().get()
        waitFor { detail.shows("This post no longer exists.").takeIf { it } }
        // The empty-state view is shown along with the message.
        assertEquals(View.VISIBLE, detail.findViewById<View>(ViewIds.llNoData).visibility)
    }

    @Test
    fun aLikeTappedOfflineBeforeThePostHasLoadedIsIgnored() {
        signIn("Offline")
        val post = social.addPost(newUser("Poster").iUserId, null, "offline")
        // A null active network makes the device look offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
            .setActiveNetworkInfo(null)
        val detail = Robolectric.buildActivity(FeedDetailActivity::class.java,
            Intent().putExtra("iPostId", post.iPostId)).setup().get()
        detail.findViewById<View>(ViewIds.llFeedLike).performClick()
        // Checked straight after the tap with no wait: no like may be recorded.
        assertTrue(post.likes.isEmpty())
    }
}
