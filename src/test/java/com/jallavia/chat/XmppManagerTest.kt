/*
 * Runs the chat client end to end against the test servers. ChatKit signs a user in and creates
 * contacts, a Peer wraps another user who sends and receives through the chat server, and
 * XmppManager.getInstance() is the one session each test pokes or inspects. Every test checks
 * something the user would notice: a notification, a stored row, a push recorded by the server, or
 * a presence sent. It waits for that outcome rather than expecting it at once.
 */
package com.jallavia.chat

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.jallavia.TestServers
import com.jallavia.chat.ChatKit.newUser
import com.jallavia.chat.ChatKit.openChat
import com.jallavia.chat.ChatKit.send
import com.jallavia.chat.ChatKit.signIn
import com.jallavia.chat.ChatKit.store
import com.jallavia.chat.ChatKit.stored
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.home.HomeActivity
import com.jallavia.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The chat session behind every screen: receiving, pushes to offline contacts, resending, blocking, reconnecting. */
@RunWith(RobolectricTestRunner::class)
class XmppManagerTest {

    /**
     * Read through the getter on each use, so it gives the application Robolectric set up for the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Started before every test, because each test signs in against these servers.
        TestServers.start()
    }

    /**
     * Runs after every test, whether it passed or failed, so a sign-in does not carry into the
     * next test.
     */
    @After
    fun tearDown() = ChatKit.signOut()

    @Test
    fun messageWhileAnotherScreenIsOpenIsStoredAndNotified() {
        val me = signIn(newUser("Ann"))
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        Peer(newUser("Bob")).use { bob ->
            bob.send(me, "traffic jam ahead")
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            // The notification is looked up by the sender's user id, so the test expects it to be
            // posted under that id.
            val shown = waitFor { notifications.getNotification(bob.user.iUserId.toInt()) }
            assertEquals("Bob", shadowOf(shown).contentTitle.toString())
            assertEquals("traffic jam ahead", shadowOf(shown).contentText.toString())
            // single() fails on zero rows or on two, so the message must be stored exactly once.
            assertEquals("traffic jam ahead", stored(me, bob.user).single().messageText)
            // tapping it opens the home screen on that conversation
            val tap = shadowOf(shown.contentIntent).savedIntent
            // Pairs put the target screen and the JID extra in one assertion; the extra carries
            // Bob's user id as text.
            assertEquals(HomeActivity::class.java.name to bob.user.iUserId.toString(), tap.component!!.className to tap.getStringExtra("JID"))
        }
    }

    @Test
    fun firstMessageToAnOfflineContactGoesAlsoAsAPushThroughTheServer() {
        val me = signIn(newUser("Ann"))
        val away = newUser("Dan") // not signed in to the chat server
        val chat = openChat(away).get()
        send(chat, "call me back")
        val push = waitFor { store.chat().pushes().firstOrNull { it.from == me.iUserId } }
        assertEquals(away.iUserId to "call me back", push.to to push.vMessage)
        // Equal stanza ids tie the push to the very message stored locally.
        assertEquals(stored(me, away).single().stanzaId, push.stanzaId)
    }

    @Test
    fun messageTypedWhileTheConnectionWasDownIsSentAtLogin() {
        val me = signIn(newUser("Ann"))
        Peer(newUser("Bob")).use { bob ->
            val chat = openChat(bob.user).get()
            XmppManager.getInstance().disconnect() // the connection drops
            // Sent while disconnected, the message must be held until the session is back; Bob has
            // to receive it all the same.
            send(chat, "sent while down")
            assertEquals(me.iUserId.toString(), bob.received { it.messageText == "sent while down" }.userId)
            waitFor { stored(me, bob.user).single().isSeen.takeIf { it } }
        }
    }

    @Test
    fun blockingASecondUserKeepsTheFirstBlocked() {
        val me = signIn(newUser("Ann"))
        Peer(newUser("Eve")).use { eve -> Peer(newUser("Mal")).use { mal -> Peer(newUser("Joe")).use { joe ->
            assertTrue(XmppManager.getInstance().setUserBlocked(true, eve.user.iUserId.toString()))
            assertTrue(XmppManager.getInstance().setUserBlocked(true, mal.user.iUserId.toString()))
            eve.send(me, "from eve")
            mal.send(me, "from mal")
            joe.send(me, "from joe")
            // Joe is unblocked and sends last, so waiting for his message gives the earlier two
            // time to arrive before their absence is checked.
            waitFor { stored(me, joe.user).firstOrNull() }
            assertTrue(stored(me, eve.user).isEmpty() && stored(me, mal.user).isEmpty())

            // Only Eve is unblocked, so Mal must stay blocked while Eve's next message gets
            // through.
            assertTrue(XmppManager.getInstance().setUserBlocked(false, eve.user.iUserId.toString()))
            eve.send(me, "eve again")
            mal.send(me, "mal again")
            joe.send(me, "joe again")
            // Joe's count reaching two marks that this second round has been delivered.
            waitFor { stored(me, joe.user).takeIf { it.size == 2 } }
            waitFor { stored(me, eve.user).firstOrNull() }
            assertTrue(stored(me, mal.user).isEmpty())
            XmppManager.getInstance().setUserBlocked(false, mal.user.iUserId.toString())
        } } }
    }

    @Test
    fun leavingTheAppShowsTheUserAwayAndComingBackAvailable() {
        val login = ChatKit.signInScreen(newUser("Ann"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        login.pause().stop().destroy() // finishAffinity closes the sign-in screen
        // A copy-on-write list, since the sending listener may add from the connection's thread
        // while the test reads.
        val sent = CopyOnWriteArrayList<Presence>()
        // The manager's private connection field is read by reflection to watch what it sends; the
        // filter admits only presence stanzas, so the cast holds.
        ReflectionHelpers.getField<XMPPTCPConnection>(XmppManager.getInstance(), "connection")
            .addStanzaSendingListener({ sent.add(it as Presence) }, StanzaTypeFilter.PRESENCE)
        home.pause().stop() // the user leaves the app
        // Advances the main looper by a second so any delayed task the pause posted within that
        // time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { sent.lastOrNull()?.takeIf { it.mode == Presence.Mode.away } }
        home.restart().start().resume() // and comes back
        waitFor { sent.lastOrNull()?.takeIf { it.type == Presence.Type.available && it.mode == Presence.Mode.available } }
    }

    @Test
    fun networkLossDisconnectsAndItsReturnReconnects() {
        signIn(newUser("Ann"))
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Sets the same Wi-Fi state as both the active network and the Wi-Fi entry, then
        // broadcasts the connectivity change for the app's receivers.
        fun network(up: Boolean) {
            val state = if (up) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
            val info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)
            connectivity.setActiveNetworkInfo(info)
            connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        network(false)
        waitFor { (!XmppManager.getInstance().isConnected).takeIf { it } }
        network(true)
        // The network's return must log in again, not just connect, and the current user must be
        // restored.
        waitFor { XmppManager.getInstance().isLoggedIn.takeIf { it } }
        assertFalse(XmppManager.getInstance().currentUser.isEmpty())
    }
}
