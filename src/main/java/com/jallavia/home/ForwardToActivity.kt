/*
 * Lets the user pick a chat contact and forwards a message to them. Launcher.start puts the
 * message into the intent, onCreate reads it back and binds the contact list to an adapter, and
 * onResume reloads contacts from the local database each time the screen returns. Choosing action
 * 2 on a row rewrites the shared message for that recipient, stores it and updates that contact's
 * chat summary, sends it over XMPP, then asks the server to push a notification. The same message
 * object is mutated in place for every recipient chosen.
 */
package com.jallavia.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.callbacks.ChatMessageListener2
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.chat.ForwardListAdapter
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.jid.DateUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.chat.model.ChatMessage
import com.jallavia.chat.model.ChatUser
import com.jallavia.chat.xmpp.MessageCallback
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.LinearLayoutManagerWrapper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.AppUtils
import com.network.ApiClient
import com.network.api.NotificationApi
import com.network.model.SuccessResponse
import org.jivesoftware.smack.packet.id.StanzaIdUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForwardToActivity : BaseActivity() {

    /**
     * Null when the launch extra is missing, in which case forwarding does nothing; otherwise
     * reused and overwritten for each recipient.
     */
    private var forwardMessage: ChatMessage? = null
    private var userAdapter: ForwardListAdapter? = null
    /**
     * Passed to the adapter by reference, so rows change only by editing this list and then
     * calling notifyDataSetChanged.
     */
    private val userList = ArrayList<Any>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forward_to)

        // Key must match the one Launcher.start writes.
        forwardMessage = intent.getParcelableExtra("FORWARD_CHAT_MESSAGE")

        setToolbarTitle(getString(R.string.lbl_send_to), true, true)
        (findViewById<View>(ViewIds.tvRightNav) as AppCompatTextView).visibility = View.GONE

        userAdapter = ForwardListAdapter(object : ChatMessageListener2 {
            override fun onChatMessageRead(position: Int, chatUser: ChatUser, action: Int) {
                super.onChatMessageRead(position, chatUser, action)

                // Action codes from the adapter: 1 opens the contact's profile, 2 forwards to that
                // contact, and any other value is ignored.
                when (action) {
                    1 -> { //Go to profile
                        val intent = Intent(
                            this@ForwardToActivity,
                            UserProfileActivityNwq::class.java
                        )
                        // The profile screen takes a numeric id, so the jid string is parsed as a
                        // long; a non-numeric jid throws NumberFormatException here.
                        intent.putExtra("USER_ID", chatUser.mJid.toLong())
                        // Brings an already running profile screen to the front rather than
                        // stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        startActivity(intent)
                    }

                    2 -> { //Send to user
                        forwardMessageTo(chatUser.getmJid())
                    }
                }
            }
        }, userList, ArrayList())

        (findViewById<View>(ViewIds.recyclerUserList) as RecyclerView).adapter = userAdapter
        (findViewById<View>(ViewIds.recyclerUserList) as RecyclerView).layoutManager =
            LinearLayoutManagerWrapper(this)

    }

    override fun onResume() {
        super.onResume()
        // Emptying and notifying first keeps the adapter from showing stale rows until the reload
        // finishes.
        userList.clear()
        userAdapter?.notifyDataSetChanged()
        refreshUserList()
    }

    private fun refreshUserList() {

        val database: AppDatabase = AppDatabase.getInstance()
        val userListDataBaseDaoDaoImplics = database.chatDao().getChatUsers(
            currentUserId
        )
        // With stored contacts, reloadUsers queries again and fills the list; otherwise only the
        // empty label is updated.
        if (userListDataBaseDaoDaoImplics.isEmpty()) {
            updateEmptyView()
        } else {
            reloadUsers()
        }
    }

    private fun sendPushNotification(chatUserId: String, message: ChatMessage) {

        // Without a network connection no push is requested at all.
        if (!AppUtils.checkNetworkConnected(this, true))
            return

        //Do not send Push when user is online
        val database: AppDatabase = AppDatabase.getInstance()
        val user = database.chatDao()
            .getChatUser(chatUserId, currentUserId)
        // Compares the recipient's stored status with the current XMPP mode; the push goes out
        // only when they differ.
        if (user.mOnlineStatus == XmppManager.getInstance().mode) return

        val api = ApiClient().createService(NotificationApi::class.java)

        // Signed with a nonce, timestamp and signature from RequestSigner and authorised with the
        // stored token as a Bearer header; the recipient id is parsed to Int, so a non-numeric jid
        // throws before any call.
        api.sendChatPush(
            RequestSigner.instance.getNonce(),
            RequestSigner.instance.getTimestamp(),
            RequestSigner.instance.getSignature(),
            "Bearer ${prefs.getString("AUTHORIZATION", "")}",
            chatUserId.toInt(),
            prefs.getString("USER_NAME", "").toString(),
            "Message",
            AppUtils.getMessagePreview(forwardMessage, this),
            message.stanzaId,
            message.type

        ).enqueue(object : Callback<SuccessResponse> {

            override fun onResponse(
                call: Call<SuccessResponse>?,
                response: Response<SuccessResponse>?
            ) {
                dismissProgressDialog()
                // The body is read only when the HTTP status is successful.
                if (response!!.isSuccessful) {
                    response.body()!!.responseCode?.toInt().let {

                    }
                }
            }

            // Failures are ignored; by then the message is already stored and sent.
            override fun onFailure(call: Call<SuccessResponse>?, t: Throwable?) {
            }
        })
    }

    /**
     * Loads the existing chat row for the message's jid and owner and stamps it with the new type
     * and the current time.
     */
    private fun prepareChatUser(chatMessage: ChatMessage): ChatUser {
        val database: AppDatabase = AppDatabase.getInstance()
        val user =
            database.chatDao().getChatUser(
                chatMessage.getJid(),
                chatMessage.getUserId()
            )
        user.setmLastMessageType(chatMessage.getType())
        user.messageDate = DateUtils.currentTimeMillis()
        return user
    }

    /**
     * Replaces the whole list with the current user's contacts, then refreshes the adapter and the
     * empty label.
     */
    private fun reloadUsers() {
        userList.clear()
        val database: AppDatabase = AppDatabase.getInstance()
        val users = database.chatDao().getChatUsers(
            currentUserId
        )
        userList.addAll(users)
        userAdapter?.notifyDataSetChanged()
        updateEmptyView()
    }

    private val currentUserId: String
        /**
         * Returns current logged in app user id
         *
         * @return User id
         */
        get() {

            // A missing id falls back to 0, giving "0"; a stored 42L gives "42".
            return prefs.getLong("USER_ID", 0L).toString()
        }

    /**
     * Clears the file path, reply link and status flags so the copy is stored as a new outgoing
     * message; jid and userId must be set before storeMessage, which looks up the chat row by
     * them.
     */
    private fun forwardMessageTo(recipient: String) {
        forwardMessage?.jid = recipient
        forwardMessage?.userId = currentUserId
        forwardMessage?.messageDate = DateUtils.currentTimeMillis()
        forwardMessage?.localPath = null
        forwardMessage?.repliedStanza = null
        forwardMessage?.isIncoming = false
        forwardMessage?.isDisplayed = false
        forwardMessage?.isDelivered = false
        forwardMessage?.isSeen = false
        forwardMessage?.let {
            storeMessage(it)
            // storeMessage has already assigned the new stanza id in place, so the push carries
            // the forwarded copy's id.
            forwardMessage?.let { stored ->
                sendPushNotification(recipient, stored)
            }
        }
    }

    private fun storeMessage(message: ChatMessage) {
        // A fresh id each time, so forwarding the same message twice yields two distinct ids.
        message.stanzaId = StanzaIdUtil.newStanzaId()

        val database: AppDatabase = AppDatabase.getInstance()
        database.chatDao().insertMessage(message)
        // The contact summary is updated with this message's text only after the message row is
        // inserted.
        val user = prepareChatUser(message)
        user.setmLastMessage(message.messageText)
        val chatDatabase: AppDatabase = AppDatabase.getInstance()
        chatDatabase.chatDao().insertChatUser(user)
        sendMessage(message)
    }

    private fun sendMessage(message: ChatMessage) {
        // Connects first if needed, so a send right after the screen opens has a connection to
        // use.
        XmppManager.getInstance().connectIfNeeded()
        message.let {
            XmppManager.getInstance().sendMessage(message, object : MessageCallback {
                override fun onMessage(message: ChatMessage) {
                    if (!this@ForwardToActivity.isFinishing)
                        run {
                        }

                }

                override fun onComplete() {
                    LogUtils.logError("XMPP", "sentFailed")
                }
            })
        }
    }

    private fun updateEmptyView() {
        // The layout may lack the label; then nothing changes.
        if (findViewById<View>(ViewIds.txtNoGrp) == null) return
        if (userList.size > 0) {
            (findViewById<View>(ViewIds.txtNoGrp) as AppCompatTextView).visibility = View.GONE
        } else {
            (findViewById<View>(ViewIds.txtNoGrp) as AppCompatTextView).visibility = View.VISIBLE

            (findViewById<View>(ViewIds.txtNoGrp) as AppCompatTextView).text = getString(R.string.no_chat_found)
        }
    }

    /**
     * Starts the screen with the message stored under the key onCreate reads.
     */
    companion object Launcher {
        fun start(context: Context, chatMessage: ChatMessage) {
            val intent = Intent(context, ForwardToActivity::class.java).apply {
                putExtra("FORWARD_CHAT_MESSAGE", chatMessage)
            }
            context.startActivity(intent)
        }
    }

}
