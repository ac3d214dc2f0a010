/*
 * Checks the chat list on the messages tab using ChatKit. Two peers send messages to the signed-in
 * user, and the list is then expected to show the names the server holds now rather than the names
 * at sending time. It should filter on a SearchEvent posted to EventBus, open ChatActivity from a
 * row, and reload when a result comes back. ChatKit.signOut after each test ends the chat session
 * that the test began.
 */
package com.jallavia.home

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.chat.ChatActivity
import com.jallavia.chat.ChatKit
import com.jallavia.chat.ChatKit.newUser
import com.jallavia.chat.ChatKit.signIn
import com.jallavia.chat.ChatKit.stored
import com.jallavia.chat.Peer
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.events.SearchEvent
import com.jallavia.nextStarted
import com.jallavia.waitFor
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat list: the first page of the messages tab of the home screen. */
@RunWith(RobolectricTestRunner::class)
class MessageListFragment2Test {

    @Before
    fun setUp() {
        TestServers.start()
    }

    @After
    fun tearDown() = ChatKit.signOut()

    private fun names(list: RecyclerView): List<String> {
        // measure(0, 0) passes unspecified specs, and the layout then gives the list 800 by 2000
        // pixels so that its child views are bound before they are read.
        list.measure(0, 0); list.layout(0, 0, 800, 2000)
        // Each row's first text is taken as its name.
        return (0 until list.childCount).map { ChatKit.texts(list.getChildAt(it)).first() }
    }

    @Test
    fun conversationsWithServerNamesSearchOpenAndReloadOnReturn() {
        val me = signIn(newUser("Ann"))
        // use closes both peers when the block ends, including when a wait inside it fails.
        Peer(newUser("Bob")).use { bob -> Peer(newUser("Cid")).use { cid ->
            bob.send(me, "hi from Bob")
            cid.send(me, "hi from Cid")
            // Waiting until the later message is stored locally lets both conversations exist
            // before the home screen loads the list.
            waitFor { stored(me, cid.user).firstOrNull() }
            // The name is changed only on the server side after the messages were sent, so seeing
            // the new name proves the list asks the server.
            bob.user.vName = "Bob Driver" // renamed since; the list asks the server
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            var tab = home.findViewById<View>(ViewIds.imgMessage)
            // This walks up from the message icon to the bar's direct child, which is the view
            // that takes the tab click.
            while ((tab.parent as View).id != ViewIds.bottom_bar) tab = tab.parent as View
            tab.performClick()
            val list = waitFor { home.findViewById<RecyclerView>(ViewIds.recyclerMessages) }
            waitFor { names(list).takeIf { it.toSet() == setOf("Bob Driver", "Cid") } }

            EventBus.getDefault().post(SearchEvent("driv"))
            waitFor { names(list).takeIf { it == listOf("Bob Driver") } }
            // A null query clears the filter, so both rows are expected back.
            EventBus.getDefault().post(SearchEvent(null))
            waitFor { names(list).takeIf { it.size == 2 } }

            list.getChildAt(names(list).indexOf("Bob Driver")).performClick()
            val open = home.nextStarted()
            // The chat is opened with the peer's user id, as a string, under JID.
            assertEquals(ChatActivity::class.java.name to bob.user.iUserId.toString(), open.component!!.className to open.getStringExtra("JID"))
            // the conversation is deleted there: the list reloads on return
            AppDatabase.getInstance().chatDao().deleteUser(bob.user.iUserId.toString(), me.iUserId.toString())
            shadowOf(home).receiveResult(open, Activity.RESULT_OK, null)
            waitFor { names(list).takeIf { it == listOf("Cid") } }
        } }
    }
}
