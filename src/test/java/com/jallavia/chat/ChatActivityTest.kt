package com.jallavia.chat

import android.view.View
import android.widget.ImageView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.chat.ChatKit.newUser
import com.jallavia.chat.ChatKit.openChat
import com.jallavia.chat.ChatKit.rowWith
import com.jallavia.chat.ChatKit.signIn
import com.jallavia.chat.ChatKit.stored
import com.jallavia.chat.ChatKit.type
import com.jallavia.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    @Before
    fun setUp() = TestServers.start()

    @After
    fun tearDown() = ChatKit.signOut()

    private fun tick(chat: ChatActivity, text: String): Int? =
        rowWith(chat, text)?.findViewById<ImageView>(ViewIds.iv_chat_mark)?.drawable?.let { shadowOf(it).createdFromResId }

    @Test
    fun textGoesBothWaysWithTicks() {
        val me = signIn(newUser("Ann"))
        Peer(newUser("Bob")).use { bob ->
            val chat = openChat(bob.user)
            type(chat, "  hello Bob  ")
            chat.findViewById<View>(ViewIds.tv_fg_chat_send).performClick()

            val got = bob.received { it.messageText == "hello Bob" }
            assertEquals(me.iUserId.toString(), got.userId)
            waitFor { (tick(chat, "hello Bob") == R.drawable.ic_seen_double_grey_18dp).takeIf { it } }
            bob.displayed(me, stored(me, bob.user).single().stanzaId)
            waitFor { (tick(chat, "hello Bob") == R.drawable.ic_checkmark_seen_18dp).takeIf { it } }

            bob.send(me, "hi Ann")
            waitFor { rowWith(chat, "hi Ann") }
        }
    }
}
