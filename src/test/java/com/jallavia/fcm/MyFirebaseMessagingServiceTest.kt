/*
 * Feeds push payloads straight to MyFirebaseMessagingService and checks what each one produces: a
 * stored chat row, a notification, an in-app alert or a saved token. signedIn writes the login and
 * chat ids the service reads. foreground decides, through the shadow ActivityManager, whether the
 * app counts as visible. Notifications are tapped by replaying their saved intent through
 * HandleNotificationActivity to see which screen it routes to.
 */
package com.jallavia.fcm

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.jallavia.TestServers
import com.jallavia.base.SplashActivity
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.model.ChatMessage
import com.jallavia.feed.FeedDetailActivity
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.notification.NotificationActivity
import android.widget.TextView
import app.ids.ViewIds
import org.robolectric.shadows.ShadowDialog
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.PrefsHelper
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

/** Pushes as the push service delivers them (onMessageReceived, onNewToken) and the screens their notifications open. */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * An id that varies per run so stored rows do not collide; for example, a nanoTime remainder
     * of 12345 gives me 512345 and bob 512346.
     */
    private val me = System.nanoTime() % 100000 + 500000
    private val bob = me + 1
    /**
     * Lazy, so the service is created on the first push, after signedIn has written its prefs;
     * JUnit makes a new instance per test, so each test gets its own service.
     */
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }
    /**
     * Read anew on each use, so it reflects the notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun signedIn() {
        TestServers.start()
        val prefs = PrefsHelper.getPrefs(app)
        PrefsHelper.putValue(prefs, "IS_LOGGED", true)
        PrefsHelper.putValue(prefs, "IS_VERIFIED", true)
        PrefsHelper.putValue(prefs, "USER_ID", me)
        // commit writes synchronously, so the JID is in place before any push is handled.
        app.getSharedPreferences("XMPP", Context.MODE_PRIVATE).edit().putString("JID", me.toString()).commit()
    }

    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build())

    /** The app seen in the foreground (true) or in the background, as the device reports it. */
    private fun foreground(yes: Boolean) {
        val info = ActivityManager.RunningAppProcessInfo(app.packageName, 1, arrayOf(app.packageName))
        info.importance = if (yes) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(info))
    }

    /**
     * The intent the notification's PendingIntent would deliver when tapped.
     */
    private fun tap(n: Notification): Intent = shadowOf(n.contentIntent).savedIntent

    @Test
    fun chatPushIsStoredOnceAndNotified() {
        foreground(false)
        // The same stanzaId is pushed twice, and one row and one notification must result.
        repeat(2) { push("type" to "message", "title" to "Bob", "body" to "on my way", "stanzaId" to "st$me", "iUserId" to "$bob") }
        val row = AppDatabase.getInstance().chatDao().getMessage("st$me", "$bob")
        assertEquals("on my way" to "$me", row.messageText to row.userId)
        val n = notifications.single()
        assertEquals("Bob" to "on my way", shadowOf(n).contentTitle.toString() to shadowOf(n).contentText.toString())
        // Tapping opens the conversation with the sender, whose id is the JID extra.
        assertEquals("$bob", tap(n).getStringExtra("JID"))
    }

    @Test
    fun untypedPushCarriesAChatMessageForThisUserOnly() {
        foreground(false)
        val message = ChatMessage().apply { jid = "$me"; userId = "$bob"; messageText = "parked"; stanzaId = "u$me"; userName = "Bob"; messageDate = 1 }
        // With no type, the body is read as a ChatMessage in JSON, where jid is the recipient and
        // userId the sender.
        push("body" to Gson().toJson(message))
        // apply changes the same object, but the first push already holds its JSON; this copy
        // addressed to another jid must be dropped.
        push("body" to Gson().toJson(message.apply { jid = "${me + 7}"; stanzaId = "other$me" }))
        assertEquals(listOf("parked"), AppDatabase.getInstance().chatDao().getMessagesByUser("$bob", "$me").map { it.messageText })
        // The conversation's last message is updated along with the message list.
        assertEquals("parked", AppDatabase.getInstance().chatDao().getChatUser("$bob", "$me").getmLastMessage())
        assertEquals("parked", shadowOf(notifications.single()).contentText.toString())
    }

    @Test
    fun otherPushesOpenTheirScreenThroughTheNotification() {
        foreground(false)
        push("type" to "likeFeed", "title" to "New like", "body" to "Bob liked your post", "iPostId" to "77")
        push("type" to "followUser", "title" to "New follower", "body" to "Bob follows you", "iUserId" to "$bob")
        push("type" to "announcement", "title" to "News", "body" to "Road works on Monday")
        fun open(title: String): Intent {
            val n = notifications.first { shadowOf(it).contentTitle == title }
            // Replays the tap through the handler and returns the screen it starts.
            return Robolectric.buildActivity(HandleNotificationActivity::class.java, tap(n)).setup().get().nextStarted()
        }
        // the app is not running (its home screen was closed): the splash screen starts it with the push's extras
        Robolectric.buildActivity(HomeActivity::class.java).setup().destroy()
        // The push's extras travel along: post id 77 reaches the splash screen as a long.
        assertEquals(SplashActivity::class.java.name to 77L, open("New like").let { it.component!!.className to it.getLongExtra("iPostId", 0) })

        // With the home screen alive again, each tap routes straight to its own screen.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val like = open("New like")
        assertEquals(FeedDetailActivity::class.java.name to 77L, like.component!!.className to like.getLongExtra("iPostId", 0))
        assertTrue(like.getBooleanExtra("newFeed", false))
        val follow = open("New follower")
        assertEquals(UserProfileActivityNwq::class.java.name to bob, follow.component!!.className to follow.getLongExtra("USER_ID", 0))
        assertEquals(NotificationActivity::class.java.name, open("News").component!!.className)

        // Once logged out, the tap goes to the splash screen even while home is running.
        PrefsHelper.putValue(PrefsHelper.getPrefs(app), "IS_LOGGED", false)
        assertEquals(SplashActivity::class.java.name, open("New like").component!!.className)
    }

    @Test
    fun emergencyPushInTheForegroundShowsTheAlertInsteadOfANotification() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        foreground(true)
        push("type" to "emergency", "title" to "Emergency", "body" to "Bob needs help", "iUserId" to "$bob")
        val alert = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("Bob needs help", alert.findViewById<TextView>(ViewIds.textDMessage).text.toString())
        // In the foreground, the alert takes the place of the notification entirely.
        assertTrue(notifications.isEmpty())
        foreground(false)
        // The same push in the background becomes a notification instead.
        push("type" to "emergency", "title" to "Emergency", "body" to "Bob needs help", "iUserId" to "$bob")
        assertEquals("Bob needs help", shadowOf(notifications.single()).contentText.toString())
    }

    @Test
    fun newTokenIsKeptForTheChatServer() {
        service.onNewToken("token-$me")
        // The token is kept in prefs and nothing is shown to the user.
        assertEquals("token-$me", PrefsHelper.getPrefs(app).getString("pref_fcm_token", ""))
        assertFalse(notifications.any())
    }
}
