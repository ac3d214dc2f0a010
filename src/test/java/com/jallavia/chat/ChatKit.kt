package com.jallavia.chat

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.widget.AppCompatEditText
import android.view.MenuItem
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import app.ids.ViewIds
import com.google.gson.Gson
import com.jallavia.TestServers
import com.jallavia.authentication.LoginActivity
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.model.ChatMessage
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.utils.PrefsHelper
import com.jallavia.nextStarted
import com.jallavia.waitFor
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.iqregister.AccountManager
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest
import org.jivesoftware.smackx.xevent.packet.MessageEvent
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Localpart
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stub.backend.User
import java.util.concurrent.CopyOnWriteArrayList

/** Test-side helpers of the chat tests: the signed-in user of the app and the other phone. */
object ChatKit {
    val store get() = TestServers.backend.store()

    fun newUser(name: String): User = store.createUser(name, "${name.lowercase()}${System.nanoTime()}@example.com", "secret123")

    /** Signs [user] in through the sign-in screen, which also opens the user's chat account. */
    fun signIn(user: User): User = user.also { signInScreen(it) }

    /** [signIn], giving the sign-in screen (still open: its start of the home screen is taken). */
    fun signInScreen(user: User): ActivityController<LoginActivity> {
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 1)
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = screen.get()
        login.findViewById<AppCompatEditText>(ViewIds.editEmail).setText(user.vEmailId)
        login.findViewById<AppCompatEditText>(ViewIds.editPassword).setText("secret123")
        login.findViewById<View>(ViewIds.btnLogin).performClick()
        waitFor { XmppManager.getInstance().isLoggedIn.takeIf { it } }
        login.nextStarted() // the home screen
        return screen
    }

    /** Opens the conversation with [peer] as the profile and chat-list rows start it. */
    fun openChat(peer: User): ActivityController<ChatActivity> = Robolectric.buildActivity(ChatActivity::class.java,
        Intent().putExtra("JID", peer.iUserId.toString()).putExtra("USER_NAME", peer.vName).putExtra("USER_IMAGE", ""))
        .setup()

    fun type(chat: ChatActivity, text: String) =
        chat.findViewById<AppCompatEditText>(ViewIds.emojicon_edit_text).setText(text)

    /** Types [text] and taps send. */
    fun send(chat: ChatActivity, text: String) {
        type(chat, text)
        chat.findViewById<View>(ViewIds.tv_fg_chat_send).performClick()
    }

    /** Taps the item titled [title] of the popup menu on screen. */
    fun clickPopupItem(title: String) {
        val roots = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
        val list = roots.reversed().firstNotNullOf { views(it).filterIsInstance<ListView>().firstOrNull() }
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    fun editTexts(root: View) = views(root).filterIsInstance<EditText>()

    fun button(root: View, text: String) = views(root).filterIsInstance<Button>().first { it.text.toString() == text }

    /** The messages of the conversation as the list shows them (rows laid out). */
    fun rows(chat: ChatActivity): List<View> {
        val list = chat.findViewById<ListView>(ViewIds.list_contacts)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun rowWith(chat: ChatActivity, text: String): View? = rows(chat).firstOrNull { texts(it).contains(text) }

    fun texts(v: View): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun stored(user: User, peer: User): List<ChatMessage> =
        AppDatabase.getInstance().chatDao().getMessagesByUser(peer.iUserId.toString(), user.iUserId.toString())

    fun signOut() {
        XmppManager.getInstance().disconnect()
    }
}

/** The other phone: a plain XMPP client signed in as [user], keeping every message it receives. */
class Peer(val user: User) : AutoCloseable {
    private val id = user.iUserId.toString()
    val inbox = CopyOnWriteArrayList<Message>()
    val conn = XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
        .setHost("127.0.0.1").setPort(5222).setXmppDomain("localhost")
        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build())

    init {
        conn.connect()
        AccountManager.getInstance(conn).run {
            sensitiveOperationOverInsecureConnection(true)
            try { createAccount(Localpart.from(id), id) } catch (e: Exception) { /* exists from before */ }
        }
        DeliveryReceiptManager.getInstanceFor(conn).autoReceiptMode = DeliveryReceiptManager.AutoReceiptMode.always
        conn.addAsyncStanzaListener({ inbox.add(it as Message) }, StanzaTypeFilter.MESSAGE)
        conn.login(id, id)
    }

    /** The first chat message received whose JSON subject matches. */
    fun received(match: (ChatMessage) -> Boolean): ChatMessage = waitFor {
        inbox.mapNotNull { m -> m.subject?.let { Gson().fromJson(it, ChatMessage::class.java) } }.firstOrNull(match)
    }

    /** Sends a chat message to [to] as the app does (text in the body, the JSON in the subject). */
    fun send(to: User, text: String, fill: ChatMessage.() -> Unit = {}): String {
        val model = ChatMessage().apply {
            jid = to.iUserId.toString(); userId = id; messageText = text; userName = user.vName
            messageDate = System.currentTimeMillis(); type = 0; fill()
        }
        val m = Message(JidCreate.from("${to.iUserId}@localhost"), text.ifEmpty { Gson().toJson(model) })
        m.type = Message.Type.chat
        m.subject = Gson().toJson(model)
        DeliveryReceiptRequest.addTo(m)
        conn.sendStanza(m)
        return m.stanzaId
    }

    /** Tells [to] that the message [stanzaId] was shown (XEP-0022 displayed). */
    fun displayed(to: User, stanzaId: String) {
        val m = Message(JidCreate.from("${to.iUserId}@localhost"))
        m.addExtension(MessageEvent().apply { isDisplayed = true; setStanzaId(stanzaId) })
        conn.sendStanza(m)
    }

    override fun close() = conn.disconnect()
}
