/*
 * Receives Firebase Cloud Messaging pushes and turns them into stored chat messages or system
 * notifications. onMessageReceived sorts each data payload by its "type" key. A "message" type
 * goes to saveChatPush, any other type goes to handleDataPayload, and a payload with no type is
 * parsed as a JSON ChatMessage in "body" and kept only when its jid matches the stored XMPP jid.
 * Both saving paths look up stanzaId and jid in AppDatabase before inserting, so a repeated push
 * is dropped before it is stored or notified. Chat notifications preview up to five stored
 * messages for the pair through NotificationHelper.
 */
package com.jallavia.fcm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.jallavia.R
import com.jallavia.base.MyBaseApp
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.jid.AppBackgroundUtils
import com.jallavia.chat.model.ChatMessage
import com.jallavia.chat.model.ChatUser
import com.jallavia.chat.state.MessageHolder
import com.jallavia.events.EmergencyEvent
import com.jallavia.chat.jid.LogUtils
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.normalize
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Random
import kotlin.math.min
import org.greenrobot.eventbus.EventBus

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Log tag used by every LogUtils call in this service.
     */
    private val tag = MyFirebaseMessagingService::class.java.simpleName

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        LogUtils.logDebug(tag, "FROM : " + remoteMessage.from)
        // Logging is wrapped in a try with an empty catch, so a failure while printing the message
        // cannot stop the handling below.
        try {
            LogUtils.logDebug(tag, "remoteMessage : $remoteMessage")
            LogUtils.logDebug(tag, " ==>onMessageReceived() remoteMessage.data" + remoteMessage.data?.toString())
        } catch (e: Exception) {
        }
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            LogUtils.logDebug(tag, "Message data : ${remoteMessage.data}")
            if (remoteMessage.data.containsKey("type")) {
                val type = remoteMessage.data["type"] ?: ""
                if (type.equals("message", true)) {
                    // Each field falls back to "" when its key is absent or maps to null, so
                    // saveChatPush always gets non-null strings.
                    val title = if (!remoteMessage.data.containsKey("title")) "" else remoteMessage.data["title"] ?: ""
                    val message = if (!remoteMessage.data.containsKey("body")) "" else remoteMessage.data["body"] ?: ""
                    val stanzaId = if (!remoteMessage.data.containsKey("stanzaId")) "" else remoteMessage.data["stanzaId"] ?: ""
                    // The sender's id comes from "iUserId" and becomes the stored chat's jid.
                    val jid = if (!remoteMessage.data.containsKey("iUserId")) "" else remoteMessage.data["iUserId"] ?: ""
                    saveChatPush(title, message, stanzaId, jid)
                } else {
                    handleDataPayload(remoteMessage)
                }
            } else {
                // Without a type the body carries a serialized ChatMessage
                val messageStr = remoteMessage.data["body"]
                // TextUtils.isEmpty treats null and "" the same, so a payload with no body is
                // ignored.
                if (!TextUtils.isEmpty(messageStr)) {
                    val message: ChatMessage = Gson().fromJson(messageStr, ChatMessage::class.java)
                    // The message is kept only when its jid equals the normalized jid stored under
                    // "JID" in the "XMPP" preferences.
                    if (message.jid.equals(getStoredJid())) {
                        saveIncomingMessage(message)
                    }
                }
            }
        }
    }

    /**
     * While the app is in the foreground and the user is already in the room for message.jid, no
     * notification is shown. In the background it always goes on to build one from the messages
     * stored for the (jid, userId) pair.
     */
    private fun showMessagePush(message: ChatMessage) {
        if(!AppBackgroundUtils.isAppInBackground(MyBaseApp.getInstance()!!.applicationContext)) {
            if (MyBaseApp.getInstance()!!.isInRoom(message.jid)){
                return
            }
        }
        var strNotification: String?
        try {
            val db = AppDatabase.getInstance()
            val messages = db.chatDao().getMessagesForPair(message.jid, message.userId)
            val notificationSize = messages.size
            if (notificationSize > 0) {
                val arrayPreview: MutableList<String?> = ArrayList()
                val MAX_PREVIEW_COUNT = 5
                // The preview is capped at five. With 8 stored messages, indexes 0 to 4 are
                // converted, and the text still reads "8 new messages".
                val sizeForCalculate = min(notificationSize, MAX_PREVIEW_COUNT)
                for (i in 0 until sizeForCalculate) {
                    val msg = messages[i]
                    // The plain text is the default. Photo, video, location and sticker messages
                    // use a localized label instead, and ads use messageBody.
                    strNotification = msg.messageText
                    if (msg.isImage) {
                        strNotification = getString(R.string.lbl_sent_photo)
                    } else if (msg.isVideo) {
                        strNotification = getString(R.string.lbl_sent_video)
                    } else if (msg.isLocation) {
                        strNotification = getString(R.string.lbl_sent_location)
                    } else if (msg.isSticker) {
                        strNotification = getString(R.string.lbl_sent_sticker)
                    } else if (msg.isAd) {
                        strNotification = msg.messageBody
                    }
                    arrayPreview.add(strNotification!!)
                }
                var message2display: String?
                if (notificationSize == 1) {
                    message2display = arrayPreview[0]
                } else {
                    message2display = String.format("%s new messages", notificationSize)
                }
                // NotificationHelper keys chat notifications by jid, so each new push for the same
                // chat replaces the earlier notification.
                NotificationHelper.showChatNotification(MyBaseApp.getInstance()!!.applicationContext, message.jid, message.userName, message2display)
            } else {
                LogUtils.logError(tag, "handlerPushNotification() *********** ZERO NumberUnSeen")
            }
        } catch (e: Exception) {
            // Any exception here is printed, and no notification is shown for this push.
            e.printStackTrace()
        }
    }

    /**
     * Unlike showMessagePush, this returns whenever the app is in the foreground, whether or not
     * the chat room is open. It is called after saveIncomingMessage has stored the message.
     */
    private fun showRecentMessagesNotification(jid: String, userId: String, userName: String?) {
        var strNotification: String?
        try {
            if(!AppBackgroundUtils.isAppInBackground(MyBaseApp.getInstance()!!.applicationContext))
                return
            val db = AppDatabase.getInstance()
            val messages = db.chatDao().getMessagesForPair(jid, userId)
            val notificationSize = messages.size
            if (notificationSize > 0) {
                val arrayPreview: MutableList<String?> = ArrayList()
                val MAX_PREVIEW_COUNT = 5
                // Uses the same five-message cap as showMessagePush.
                val sizeForCalculate = if (notificationSize > MAX_PREVIEW_COUNT) MAX_PREVIEW_COUNT else notificationSize
                for (i in 0 until sizeForCalculate) {
                    val msg = messages[i]
                    strNotification = msg.messageText
                    if (msg.isImage) {
                        strNotification = getString(R.string.lbl_sent_photo)
                    } else if (msg.isVideo) {
                        strNotification = getString(R.string.lbl_sent_video)
                    } else if (msg.isLocation) {
                        strNotification = getString(R.string.lbl_sent_location)
                    } else if (msg.isSticker) {
                        strNotification = getString(R.string.lbl_sent_sticker)
                    } else if (msg.isAd) {
                        strNotification = msg.messageBody
                    }
                    arrayPreview.add(strNotification)
                }
                var message2display: String?
                if (notificationSize == 1) {
                    message2display = arrayPreview[0]!!
                } else {
                    message2display = String.format("%s new messages", notificationSize)
                }
                NotificationHelper.showChatNotification(this, jid, userName, message2display)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds an incoming ChatMessage flagged as coming from an FCM push. Its jid is the sender id,
     * its userId is the user's own stored jid, and its userName is the push title.
     */
    private fun saveChatPush(title: String, message: String, stanzaId: String, userId: String) {
        try {
            val chat = ChatMessage()
            chat.jid = userId
            chat.messageText = message
            chat.stanzaId = stanzaId
            chat.setFromFCMPush(true)
            chat.userId = getStoredJid()
            chat.setIncoming(true)
            chat.userName = title

            val db = AppDatabase.getInstance()
            // Duplicate check on (stanzaId, jid). Returning here means a repeated push is neither
            // stored nor notified again.
            val checkMsg = db.chatDao().getMessage(chat.stanzaId, chat.jid)
            if (checkMsg != null) {
                return
            }
            db.chatDao().insertMessage(chat)
            // The insert runs first so that the new message is included in the count the
            // notification reads.
            showMessagePush(chat)
        } catch (ex: Exception) {
            // localizedMessage can be null, so "" is logged in that case.
            LogUtils.logError("saveChatPush", ex.localizedMessage ?: "")
        }
    }

    /**
     * Handles non-chat pushes. The title and text start from fixed defaults and are overridden by
     * the "title" and "body" keys, and "iUserId" supplies the sender id.
     */
    private fun handleDataPayload(remoteMessage: RemoteMessage) {
        try {
            // Generating Notification
            var title = "Carco Notification"
            var message = "Carco"
            var replyUserID = ""
            var channelId = NotificationHelper.getDefaultChannelId()
            val data = Bundle()
            val intent = Intent(this, HandleNotificationActivity::class.java)
            var shouldShowDefaultNotif = true
            for (key in remoteMessage.data.keys) {
                when (key) {
                    "body" -> message = remoteMessage.data[key]!!
                    "title" -> title = remoteMessage.data[key]!!
                    "iUserId" -> replyUserID = remoteMessage.data[key]!!
                }
            }
            // An "emergency" push switches the channel and may suppress the notification.
            // "disapproveLicence" clears the stored licence flag. Any other type just shows the
            // default notification.
            when (remoteMessage.data["type"]) {
                "emergency" -> {
                    // In the foreground the emergency goes to the open screen instead of a notification
                    if (!AppBackgroundUtils.isAppInBackground(this)) {
                        // In the foreground the emergency is posted on EventBus with the sender id
                        // and text, and the system notification is skipped.
                        EventBus.getDefault().post(EmergencyEvent(replyUserID, message))
                        shouldShowDefaultNotif = false
                    }
                    // The emergency channel is set in both cases, but it is used only when the app
                    // is in the background.
                    channelId = NotificationHelper.getEmergencyChannelId()
                }
                "disapproveLicence" -> PrefsHelper.putValue(PrefsHelper.getPrefs(this@MyFirebaseMessagingService), "is_licence_addded", false)
            }
            // The whole RemoteMessage is Parcelable and is attached under "NotificationPayload",
            // so HandleNotificationActivity can read the original data.
            data.putParcelable("NotificationPayload", remoteMessage)
            intent.putExtras(data)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (shouldShowDefaultNotif) {
                // A random notification id gives each data push its own entry instead of replacing
                // the previous one.
                Random().apply {
                    NotificationHelper.showNotification(this@MyFirebaseMessagingService, nextInt(), channelId, title, message, intent)
                }
            }
        } catch (ex: Exception) {

        }

    }

    /**
     * Copies the received message with jid and userId swapped. The stored jid is the sender's
     * userId, and the stored userId is the message's jid, which was matched to the own jid
     * earlier. Only the media fields for the message's kind are copied.
     */
    private fun saveIncomingMessage(message: ChatMessage) {
        val chat = ChatMessage()
        chat.jid = message.userId
        chat.setIncoming(true)
        chat.messageText = message.messageText
        chat.messageDate = message.messageDate
        chat.userId = message.jid
        chat.stanzaId = message.stanzaId
        chat.setFromGroup(message.isFromGroup)
        chat.type = message.type
        if (message.isImage) {
            chat.remotePath = message.remotePath
        } else if (message.isVideo) {
            chat.remotePath = message.remotePath
            chat.thumbnail = message.thumbnail
        } else if (message.isLocation) {
            chat.latitude = message.latitude
            chat.longitude = message.longitude
        } else if (message.isSticker) {
            chat.stickerImageId = message.stickerImageId
        } else if (message.isAd) {
            chat.adId = message.adId
            chat.remotePath = message.remotePath
        }
        val db = AppDatabase.getInstance()
        // Same (stanzaId, jid) duplicate check as saveChatPush. A duplicate skips the chat-user
        // update, the event and the notification.
        val checkMsg = db.chatDao().getMessage(chat.stanzaId, chat.jid)
        if (checkMsg != null) return

        db.chatDao().insertMessage(chat)
        // Records the chat-list entry with the last message's text, type, sticker and date for
        // this partner.
        val user = ChatUser()
        user.setmJid(chat.jid)
        user.setmLastMessage(chat.messageText)
        user.setmLastMessageType(chat.type)
        user.stickerImageId = chat.stickerImageId
        user.messageDate = chat.messageDate
        user.userId = chat.userId
        user.setmUserName(message.userName)
        db.chatDao().insertChatUser(user)
        // MessageHolder is posted on EventBus so open chat screens can show the message. The
        // notification appears only when the app is in the background.
        EventBus.getDefault().post(MessageHolder(chat))
        showRecentMessagesNotification(user.mJid, user.userId, user.mUserName)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtils.logDebug(tag, "FCM Token updated")
        val prefs = PrefsHelper.getPrefs(this)
        // The new token is saved under "pref_fcm_token". Nothing here sends it to a server.
        PrefsHelper.putValue(prefs, "pref_fcm_token", token)
    }

    /**
     * Reads "JID" from the private "XMPP" preferences with a "" default, then applies the
     * normalize extension.
     */
    private fun getStoredJid(): String =
        getSharedPreferences("XMPP", Context.MODE_PRIVATE).getString("JID", "").normalize()
}
