/*
 * Shows and drives one chat conversation, one-to-one or group, for the JID passed in the launching
 * intent. onCreate and onNewIntent read the extras, then initChatScreen builds the toolbar, views
 * and adapter, applies the intent mode and loads stored messages on an io thread. Outgoing
 * messages follow one path: a ChatMessage is built, its row and the chat-user row are written
 * through AppDatabase.chatDao(), it is added to chatAdapter, and sendChatMessage hands it to
 * XmppManager and may request a push notification. Media is uploaded through
 * AppUtils.uploadFileWithPath before it is sent. Incoming messages, receipts, edits, deletes and
 * network changes arrive as EventBus events, with registration between onCreate and onDestroy.
 */
package com.jallavia.chat

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.base.MyBaseApp
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.jid.DateUtils
import com.jallavia.chat.jid.LogUtils
import com.jallavia.chat.jid.MediaFileUtils
import com.jallavia.chat.model.BumpListModel
import com.jallavia.chat.model.ChatMessage
import com.jallavia.chat.model.ChatUser
import com.jallavia.chat.sendimage.MessageSendListener
import com.jallavia.chat.sendimage.SendImageDialog
import com.jallavia.chat.state.ChatEntry
import com.jallavia.chat.state.MessageEvent2
import com.jallavia.chat.state.MessageHolder
import com.jallavia.chat.state.NetworkStateEvent
import com.jallavia.chat.state.PresenceUpdate
import com.jallavia.chat.state.RoomInfo
import com.jallavia.chat.xmpp.MessageCallback
import com.jallavia.chat.xmpp.StatusListener
import com.jallavia.chat.xmpp.XmppManager
import com.jallavia.chat.xmpp.XmppUtils
import com.jallavia.events.ChatEvent
import com.jallavia.events.MessageDeleteEvent
import com.jallavia.events.MessageEditEvent
import com.jallavia.feed.VideoViewActivity
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.MessageMode
import com.jallavia.utils.PrefsHelper
import com.jallavia.utils.RequestSigner
import com.jallavia.utils.RunTimePermission
import com.jallavia.utils.S3PathBuilder
import com.jallavia.utils.SnackbarHelper
import com.jallavia.utils.YesNo
import com.jallavia.utils.showToast
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.network.ApiClient
import com.network.api.NotificationApi
import com.network.api.UserApi
import com.network.model.MuteUnmuteResponse
import com.network.model.SuccessResponse
import com.vincent.videocompressor.VideoCompress
import app.callbacks.DataSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.id.StanzaIdUtil
import org.jivesoftware.smackx.chatstates.ChatState
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Also receives onMessageReady from the image dialog (MessageSendListener) and onStickerClick from
 * the sticker grid, besides handling its own view clicks.
 */
class ChatActivity : BaseActivity() , View.OnClickListener, MessageSendListener,
    StickerAdapter.StickerClickListener
{
    private var headerView: View? = null

    private var closeSearchButton: View? = null

    private var upArrow: ImageView? = null

    private var downArrow: ImageView? = null

    private var bottomWidget: View? = null

    internal var messageEditText: EditText? = null

    private var sendButton: ImageView? = null

    private var rightNavImage: ImageView? = null

    private var eventBus: EventBus? = null

    private var progressBar: ProgressBar?=null

    // Set to true when the input field is touched. The next ACTION_DOWN on the message list hides
    // the keyboard and resets it, so only the first list touch after typing closes the keyboard.
    private var isListTouchActive = false

    // Filled from the "JID" extra. It is also turned into an Int for the notification id and into
    // a Long for the profile and mute calls, so those paths need it to be numeric.
    private var jid: String? = null

    private var userName: String? = null

    private var userImageUrl: String? = null

    private var isGroup = false

     // Set by sendImageSelected and read with !! in onMessageReady, so the dialog callback must
     // come after a file was chosen.
     private var pendingImageFile: File? = null



     private var runTimePermission: RunTimePermission? = null
     // isReplying and replyMessage change together through setReplyMessage. Each send path checks
     // both before it attaches the quoted message.
     private var isReplying = false
     private var replyMessage: ChatMessage? = null

     // Hidden by setReplyMessage when no reply message is given. Showing it is left to the code
     // that starts a reply.
     internal var replyLayout: LinearLayout? = null

     private var replyTextView: TextView? = null

     private var replyImageView: ImageView? = null
     internal var loadingDialog: Dialog? = null
     // While true, the send button and the text watcher treat the input as an edit of
     // editingMessage. resetInput is the only place shown that clears it.
     internal var isSendMode = false
     // True only when the input is non-empty and differs from the text of editingMessage. In that
     // case the send button commits the edit instead of cancelling.
     private var isEditing = false
     internal var editingMessage:ChatMessage?=null

     private var isEmojiPanelShown = false
    // True between onStart and onStop. Incoming messages mark the chat read only while it is set.
    private var isStarted = false
    private var listView: ListView?=null
    internal var chatAdapter: ChatMessageAdapter?=null
    private var bumpAdapter: StickerAdapter?=null
    private var bumpRecyclerView: RecyclerView?=null
    private var searchLayout: LinearLayout?=null
    private var searchEditText: EditText?=null
    private var searchResultLayout:LinearLayout?=null
    private var searchResultText:TextView?=null
     // Request code for the Places autocomplete screen. onActivityResult also compares a result
     // code to 201 in the image-picker branch, which is a separate value space.
     private val placeRequestCode = 201
     // The same list instance backs StickerAdapter. setupBumpList refills it in place, so the
     // adapter sees the new items after a notify.
     private val bumpList = ArrayList<BumpListModel>()

     // Both permissions are requested together before the image picker opens.
     private val requiredPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA

    )

    // Nothing happens before a JID is known. Group chats skip the roster presence lookup.
    private fun checkPresence() {
        jid ?: return

        if (!isGroup) {
            refreshPresence()

        }
    }

    // Looks up the contact's roster presence and pushes it into XmppManager's cache. Any exception
    // from the lookup is printed and swallowed, so a presence problem never stops onResume.
    private fun refreshPresence() {


        try {
            // bareFrom drops any resource part, so the roster is asked about the account and not
            // about one device.
            val presence = XmppManager.getInstance().roster.getPresence(
                org.jxmpp.jid.impl.JidCreate.bareFrom(XmppUtils.toFullJid(jid))
            )
           // With no presence the cache is left as it was.
           if (presence==null)
           {
               return
           }
            // Update the cached presence
            XmppManager.getInstance().updateUserPresence(presence)

           val replyCode = if (presence.type != Presence.Type.unavailable) {
                XmppUtils.getPresenceCode(presence.mode, presence.isAvailable)
            } else {
                2
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up the contact's presence in the roster and reports its online status.
     *
     * @param onCallback Callback with the online status code.
     */
    private fun fetchPresence(onCallback: (Int) -> Unit) {
        // onCallback runs only when the roster returns a presence and no exception is thrown. In
        // every other case the caller's callback never fires.
        try {
            val presence = XmppManager.getInstance().roster.getPresence(
                org.jxmpp.jid.impl.JidCreate.bareFrom(XmppUtils.toFullJid(jid))
            )
            if (presence==null)
            {
                return
            }
            // Update the cached presence
            XmppManager.getInstance().updateUserPresence(presence)

            // The callback gets its status code before the local presence code is worked out.
            onCallback(XmppManager.getInstance().toOnlineStatus(presence.getType()))
            val replyCode = if (presence.type != Presence.Type.unavailable) {
                XmppUtils.getPresenceCode(presence.mode, presence.isAvailable)
            } else {
                2
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
    private fun scrollToBottom() {
        try {
            // Targets the last row, count - 1, of the current adapter. Any exception is only
            // logged.
            chatAdapter?.let { listView?.smoothScrollToPosition(it.count - 1) }
        } catch (e:Exception)
        {
            LogUtils.logError("scrollToBottom",e.localizedMessage?:"")
        }
    }



    private fun updateSearchCount() {
        // A null field becomes an empty query and a null adapter gives 0. The adapter's search
        // returns the number of matches, which is shown as that number followed by the lbl_matches
        // string.
        val count:Int = chatAdapter?.search(searchEditText?.text?.toString()?.trim()?:"")?:0
        searchResultText?.text = count.toString()+" "+getString(R.string.lbl_matches)
    }

    private fun sendEditedMessageRemote(message: ChatMessage, stanzaId: String) {
        // The edit goes out under a new stanza id. The original message's id travels separately as
        // stanzaId, so the receiver can tell which message to replace.
        message.stanzaId = StanzaIdUtil.newStanzaId()

        XmppManager.getInstance().connectIfNeeded()

        // Results are not shown in the list. Only the completion callback logs anything.
        XmppManager.getInstance().sendEditedMessage(stanzaId,message, object : MessageCallback {
            override fun onMessage(chatMessage: ChatMessage) {
                if (isFinishing) return
            }

            override fun onComplete() {
                LogUtils.logError("XMPP", "sentFailed")
            }
        })
    }


    private fun sendChatMessage(message: ChatMessage) {
        // The push request is made first, from the message as it stands. The replied stanza is
        // attached only afterwards, just before the XMPP send.
        checkPresenceAndSend(message)
        if (isReplying && replyMessage != null) {
            message.repliedStanza = toJsonString(replyMessage)
            setReplyMessage(false, null)
        }


        XmppManager.getInstance().connectIfNeeded()


        // Status updates for the sent message arrive through onMessage and are applied to the
        // matching adapter row.
        XmppManager.getInstance().sendMessage(message, object : MessageCallback {
            override fun onMessage(statusMessage: ChatMessage) {
                if (isFinishing) return
                // The callback is posted to the UI thread because the adapter is a view adapter.
                // It is skipped once the activity is finishing.
                runOnUiThread {

                  chatAdapter!!.updateStatus(statusMessage)
                }
            }

            override fun onComplete() {
                LogUtils.logError("XMPP", "sentFailed")
            }
        })


    }



    // Starts at construction time, so keystrokes in the first 3 seconds of the screen send no
    // composing state.
    private var lastTypingTime: Long = SystemClock.elapsedRealtime()
    private fun sendComposingStateThrottled() {
        val currentTime: Long = SystemClock.elapsedRealtime()
        // Sends at most one composing state per 3000 ms. For example, with the last send at 10000
        // ms, a keystroke at 12500 is skipped and one at 13200 sends and moves the mark to 13200.
        if (currentTime - lastTypingTime < 3000) {

        } else {
            lastTypingTime = currentTime
            sendChatState(ChatState.composing)
        }
    }


    private fun sendVideoMessage(video: File)
    {

        // A thumbnail is built from the video first. That thumbnail is uploaded before the video
        // itself.
        val file = MediaFileUtils.createVideoThumbnail(video)
        val message = ChatMessage()
        message.jid = jid
        message.messageDate = DateUtils.currentTimeMillis()
        message.type = ChatMessage.VIDEO
        message.localPath=video.absolutePath
        message.localThumbnail=file.absolutePath
        message.userId = getUserIdString()

        if (isReplying && replyMessage != null) {
            message.repliedStanza = toJsonString(replyMessage)
            setReplyMessage(false, null)
            chatAdapter?.notifyDataSetChanged()
        }
        message.isFromGroup = isGroup
        message.stanzaId = StanzaIdUtil.newStanzaId()



        // The chat-user row and the message row are written before any upload, so the message
        // exists locally even if the upload fails.
        val user = getOrCreateChatUser(message)
        AppDatabase.getInstance().chatDao().insertChatUser(user)
        AppDatabase.getInstance().chatDao().insertMessage(message)

        setUserNameIfEmpty(message)
        // Progress 1 marks the upload as started. uploadVideo later reports real percentages and a
        // failure sets it to 0.
        chatAdapter!!.updateProgressByStanzaId(message.stanzaId, 1) // start progress of the message
        listView!!.invalidateViews()


        S3PathBuilder().resolveFile(file)
        AppUtils.uploadFileWithPath(this,
            file,
            object : DataSender {
                // Thumbnail upload done: its public URL is made from s3_public_url plus
                // "chats/<userId>/<fileName>". For example, user 42 and file t.jpg give
                // "...chats/42/t.jpg". The video upload starts only now.
                override fun onDataReceived(fileName: String) {
                    val userId = getPreferences().getLong("USER_ID", 0)
                    val thumbNail = getString(R.string.s3_public_url) + "chats/$userId/$fileName"
                    message.thumbnail = thumbNail
                    uploadVideo(message,video)
                }

                override fun onUploadFailed(error: String) {
                    chatAdapter!!.updateProgressByStanzaId(message.stanzaId, 0) // stop progress of message
                    listView!!.invalidateViews()
                }

                override fun onMessageSent(
                    fileName: String,
                    filePath: String,
                    forwardTo: Int
                ) {

                }

                override fun onUploadProgress(percent: Int) {

                }
            },true,false,false, getPreferences().getLong("USER_ID",0))
    }

    // Puts the cursor after the last character. A null text counts as length 0, and any exception
    // is only logged.
    internal fun setEditTextCursor() {
        try {
            val length = messageEditText?.text?.length?:0
            messageEditText?.setSelection(length)
        } catch (e:Exception)
        {
            LogUtils.logError("setEditTextCursor",e.localizedMessage?:"")
        }
    }

    companion object {
        /**
         * Showing works with a null field, but hiding needs editText to be non-null for its window
         * token.
         */
        private fun setKeyboardVisible(context: Context, editText: EditText?, isVisible: Boolean) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (isVisible) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            } else {
                imm.hideSoftInputFromWindow(editText!!.windowToken, 0)
            }
        }
    }

    // The local mute record is changed first and the server is told afterwards. The server gets
    // YesNo.YES or YesNo.NO as status and the JID as a Long, with 0 when there is no JID.
    private fun muteOrUnmute(isMute:Boolean) {
        val status:Int
        if (isMute) {
            status=YesNo.YES.value
            AppUtils.muteUser(jid ?: "", getUserIdString())
        } else {
            status=YesNo.NO.value
            AppUtils.unmuteUser(jid ?: "", getUserIdString())
        }

        muteUnmuteRemote(
            jid?.toLong()?:0L,
            status
        )
    }

    // Picks the reply preview by message type. Types 1, 2, 5 and 7 load an image, type 8 loads a
    // reaction drawable from stickerImageId, and every other type shows only text with the
    // thumbnail hidden.
    internal fun renderReplyPreview(message: ChatMessage) {
        when (message.type) {
            1, 2, 5, 7 -> {
                replyImageView?.visibility = View.VISIBLE
                replyImageView?.let { thumb ->

                    val filePath = message.thumbnail ?: message.localPath ?: message.remotePath

                    AppUtils.loadImageFromUrl(
                        this,
                        filePath!!,
                        thumb,
                        false
                    )
                }
                replyTextView?.text = AppUtils.getMessageDisplayText(message, this)
            }

            8 -> {
                replyImageView?.visibility = View.VISIBLE
                replyImageView?.let { thumb ->
                    val drawable = MediaFileUtils.getReactionDrawable(message.stickerImageId)

                    AppUtils.loadResourceImage(this, drawable, thumb, false)
                }
                replyTextView?.text = AppUtils.getMessageDisplayText(message, this)
            }

            else -> {
                replyTextView?.visibility = View.VISIBLE
                replyImageView?.visibility = View.GONE
                // unescapeJava turns escape sequences stored in the text back into characters. For
                // example, a literal \n becomes a line break.
                replyTextView?.text = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(message.messageText)
            }
        }
    }

    // mode and chatMessage are stored as given. The reply bar is hidden only when chatMessage is
    // null, so passing a message never shows the bar here.
    internal fun setReplyMessage(mode: Boolean, chatMessage: ChatMessage? = null) {
        this.replyMessage = chatMessage
        this.isReplying = mode
        if (chatMessage==null)
        {
            replyLayout?.visibility = View.GONE
        }
    }

    // Search and the normal header swap places. The bottom widget becomes INVISIBLE, which keeps
    // its space, while the header becomes GONE.
    internal fun applySearchVisibility(isVisible: Boolean) {
        if (isVisible) {
            searchLayout?.visibility = View.VISIBLE
            searchResultLayout?.visibility = View.VISIBLE
            closeSearchButton?.visibility = View.VISIBLE
            bottomWidget?.visibility = View.INVISIBLE
            headerView?.visibility = View.GONE
        } else {
            searchLayout?.visibility = View.GONE
            searchResultLayout?.visibility = View.GONE
            closeSearchButton?.visibility = View.GONE
            bottomWidget?.visibility = View.VISIBLE
            headerView?.visibility = View.VISIBLE
            // clear search
            searchEditText?.text?.clear()
            searchResultText?.text=""
            chatAdapter?.clearSearch()
        }
    }


    // Fills the list with sticker ids 1 to 6, replacing any earlier content.
    private fun setupBumpList() {
        // Cleared first, so repeated calls from setupIntentMode never duplicate entries. The list
        // always ends with ids 1 to 6 in order.
        bumpList.clear()
        bumpList.add(BumpListModel(1))
        bumpList.add(BumpListModel(2))
        bumpList.add(BumpListModel(3))
        bumpList.add(BumpListModel(4))
        bumpList.add(BumpListModel(5))
        bumpList.add(BumpListModel(6))
    }

    private fun sendChatState(state: ChatState) {
        XmppManager.getInstance().sendChatState(jid, state, isGroup)
    }

    // Copies the message's text, type, sticker id, date, user id and name into the stored
    // chat-user row and writes it back. The row must exist, because a null row throws at the first
    // setter.
    private fun updateChatUserLastMessage(message: ChatMessage) {
        val chat = AppDatabase.getInstance().chatDao()
            .getChatUser(message.getJid(), message.getUserId())

        chat.setmLastMessage(message.messageText)
        chat.setmLastMessageType(message.type)
        chat.setStickerImageId(message.stickerImageId)
        chat.setMessageDate(message.messageDate)
        chat.setUserId(message.userId)
        chat.setmUserName(message.userName)
        // Save again
        AppDatabase.getInstance().chatDao().insertChatUser(chat)

        // Tells subscribers on the default bus that chat data changed.
        EventBus.getDefault().post(ChatEvent(true))

    }

    // Runs after a non-empty load, on every resume, and for each incoming message while the screen
    // is started.
    private fun markChatRead() {
        if (isGroup) {
            // Group chat: mark the stored messages as read
            AppDatabase.getInstance().chatDao().clearChatHistory(jid)
        } else {
            // One-to-one chat: send displayed receipts over XMPP
            XmppManager.getInstance().sendDisplayedNotifications(jid, isGroup)
        }
    }

    // Uploads file and sends message only after the upload returns a key. Positive values from
    // onUploadProgress are shown as upload progress; zero and negative values are ignored.
    private fun uploadVideo(message: ChatMessage, file: File) {
        AppUtils.uploadFileWithPath(this,
            file,
            object : DataSender {
                override fun onDataReceived(fileName: String) {
                    // The video's public URL uses the same "chats/<userId>/<fileName>" form as the
                    // thumbnail.
                    val userId = getPreferences().getLong("USER_ID", 0)
                    val remotePath = getString(R.string.s3_public_url) + "chats/$userId/$fileName"
                    message.remotePath = remotePath


                    // The row is stored with its remote path before sending. The date is then
                    // reset to now, so the message handed to sendChatMessage is dated at upload
                    // completion.
                    AppDatabase.getInstance().chatDao().insertMessage(message)
                    message.messageDate = DateUtils.currentTimeMillis()
                    sendChatMessage(message)
                }

                // A failed upload resets progress to 0 and sends nothing. The message row stays in
                // the database.
                override fun onUploadFailed(error: String) {
                    chatAdapter!!.updateProgressByStanzaId(message.stanzaId, 0) // stop progress of message
                    listView!!.invalidateViews()
                }

                override fun onMessageSent(
                    fileName: String,
                    filePath: String,
                    forwardTo: Int
                ) {

                }

                override fun onUploadProgress(percent: Int) {
                    if (percent > 0) {
                        chatAdapter!!.updateProgressByStanzaId(message.stanzaId, percent.toLong()) // update progress of message
                        listView!!.invalidateViews()
                    }
                }
            },true,false,false, getPreferences().getLong("USER_ID",0))
    }

    /******
     * Sets the user name on outgoing messages and adds the message to the list.
     * @param message
     */
    private fun setUserNameIfEmpty(message: ChatMessage) {
        if (message.userName.isNullOrEmpty()) {
            message.userName = XmppManager.getInstance().userName
        }

        chatAdapter?.addMessage(message)
    }

    private fun sendPushNotification(chatMessage: ChatMessage) {


        // No push is sent when the stored mOnlineStatus equals XmppManager's current mode.
        val chatUser = AppDatabase.getInstance().chatDao().getChatUser(jid, getUserIdString())
        if (chatUser.mOnlineStatus == XmppManager.getInstance().mode) {
            return
        }

        // The request is signed with a fresh nonce, timestamp and signature, and authorised with
        // the stored AUTHORIZATION token as a Bearer header. The recipient id is the JID parsed to
        // Int.
        val notifyApi = ApiClient().createService(NotificationApi::class.java)
        val nonce = RequestSigner.getNonce()
        val nTimestamp = RequestSigner.getTimestamp()
        val signature = RequestSigner.getSignature()
        val accessToken = "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", "")
        val call = notifyApi.sendChatPush(
            nonce, nTimestamp, signature, accessToken,
            jid!!.toInt(),
            PrefsHelper.get(getPreferences(), "USER_NAME", "").toString(),
            "Message",
            AppUtils.getMessagePreview(chatMessage, this),
            chatMessage.stanzaId,
            chatMessage.type
        )

        call.enqueue(object : Callback<SuccessResponse?> {
            override fun onResponse(call: Call<SuccessResponse?>?, response: Response<SuccessResponse?>?) {
                dismissProgressDialog()
                if (response!!.isSuccessful) {
                    val successResponse = response.body()!!
                    val responseCode = successResponse.responseCode
                    if (responseCode != null) {
                        responseCode.toInt()
                    }
                }
            }

            // Failures are ignored. The chat message itself still goes out over XMPP.
            override fun onFailure(call: Call<SuccessResponse?>?, t: Throwable?) {
            }
        })

    }

    // A progress dialog is shown for the call and dismissed in both callbacks. A 200 response
    // shows the server's message as a toast, and any other code shows it in an error snackbar
    // anchored to the search layout.
    private fun muteUnmuteRemote(userId: Long, status: Int) {
        AppUtils.checkNetworkConnected(this, true)
        showProgressDialog(this)
        val baseApi = ApiClient().createService(UserApi::class.java)
        val nonce = RequestSigner.getNonce()
        val nTimestamp = RequestSigner.getTimestamp()
        val signature = RequestSigner.getSignature()
        val accessToken = "Bearer " + PrefsHelper.get(getPreferences(), "AUTHORIZATION", "")!!
        baseApi.muteUnmuteNotifications(
            nonce, nTimestamp, signature, accessToken, userId, status, getLanguage()
        )
            .enqueue(object : Callback<MuteUnmuteResponse?> {
                override fun onResponse(
                    call: Call<MuteUnmuteResponse?>?,
                    response: Response<MuteUnmuteResponse?>?
                ) {
                    dismissProgressDialog()
                    if (response!!.isSuccessful) {
                        // The elvis operator binds tighter than ==, so a missing body or code
                        // counts as 0 and takes the error branch.
                        if (response.body()?.responseCode ?: 0 == 200) {
                            response.body()?.let {
                                it.responseMessage?.let {
                                    showToast(this@ChatActivity, it, 0)
                                }
                            }
                        } else {
                            searchLayout?.let {
                                SnackbarHelper.showErrorSnackbar(
                                    it,
                                    response.body()!!.responseMessage!!,
                                    2000
                                )
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<MuteUnmuteResponse?>?, t: Throwable?) {
                    dismissProgressDialog()
                    searchLayout?.let {
                        SnackbarHelper.showErrorSnackbar(
                            it,
                            getString(R.string.something_went_wrong),
                            2000
                        )
                    }
                }
            })
    }

    private fun checkPresenceAndSend(message: ChatMessage) {
        // For the first message of a chat, check the roster before sending the push notification
        if (!AppUtils.checkNetworkConnected(this, true)) {
            return
        }
        // A null adapter counts as 1. Text and sticker messages are already in the adapter at this
        // point, so a count of 1 means this is the chat's only row.
        val count: Int = chatAdapter?.count?:1
        if (count == 1) {
            try {
                // For the only message, the push depends on the roster lookup. If fetchPresence
                // finds no presence or fails, no push is sent.
                fetchPresence{ onCallback->

                    sendPushNotification(message)

                }
            } catch (e: Exception) {
                LogUtils.logError("callSendMessageAPI", e.stackTrace.toString())
            }
        } else {
            sendPushNotification(message)
        }
    }


    // Keeps the chat-user row's last message in step with the end of the list. count is the last
    // index. With zero or one rows, an update saves this message and otherwise the last-message
    // fields are reset. With more rows, only a message in the last position changes the row.
    internal fun updateLastMessage(message: ChatMessage, isUpdate: Boolean = false) {
        try {
            val count: Int = (chatAdapter?.count ?: 0) - 1
            val sendMessageItem = chatAdapter?.indexOfStanzaId(message.stanzaId)
            if (count < 1) {
                if (isUpdate) {
                    updateChatUserLastMessage(message)
                } else {
                    val chat = AppDatabase.getInstance().chatDao()
                        .getChatUser(message.getJid(), message.getUserId())

                    // Reset values: empty text, type -1, sticker -1 and date 0.
                    chat.setmLastMessage("")
                    chat.setmLastMessageType(-1)
                    chat.setStickerImageId(-1)
                    chat.setMessageDate(0L)

                    // Save again
                    AppDatabase.getInstance().chatDao().insertChatUser(chat)

                    EventBus.getDefault().post(ChatEvent(true))
                }
            } else if (sendMessageItem != null) {
                // Example with 5 rows: the last index is 4. If the message sits at 4 and isUpdate
                // is false, row 3 becomes the stored last message. A message at any other index
                // leaves the row as it is.
                if ((count == sendMessageItem)) {
                    if (isUpdate) {
                       updateChatUserLastMessage(message)
                    } else {
                        val position = sendMessageItem - 1
                        val lastMessage = (chatAdapter?.getItem(position)) as ChatMessage
                        updateChatUserLastMessage(lastMessage)
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only logged. This also covers a missing chat-user row.
            LogUtils.logError("updateLastMessageInUser() =>", e.localizedMessage?.toString())
        }
    }

    private fun checkChatExists() {
         // Runs on an io thread and delivers the result on the main thread. subscribeOn moves the
         // source to io wherever it sits in the chain.
         io.reactivex.Observable.create(object :
            io.reactivex.ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: io.reactivex.ObservableEmitter<Boolean>) {
                var isChatExists = false
                // The user row is deleted only when at least one message was deleted. The result
                // is true only if that user delete removed a row.
                if (AppDatabase.getInstance().chatDao().deleteMessages(jid, getUserIdString()) > 0) {
                    isChatExists = AppDatabase.getInstance().chatDao()
                        .deleteUser(jid, getUserIdString()) > 0
                }
                emitter.onNext(isChatExists)
            }
        })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe { isChatExists: Boolean ->
                if (isChatExists) {
                    // Only a successful delete closes the screen, with RESULT_OK for the caller.
                    // Otherwise the screen stays open.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
    }

    // Returns the stored row or a new one seeded from this screen's name and image URL. Either way
    // the last-message type is set and the date becomes now. Callers must insert the row
    // themselves.
    private fun getOrCreateChatUser(message: ChatMessage): ChatUser {

        var user = AppDatabase.getInstance()
            .chatDao().getChatUser(message.getJid(), message.getUserId())

        if(user==null) {
            user = ChatUser()
            user.setmJid(message.jid)
            user.mUserName = userName
            user.mUrl= userImageUrl

            user.mJid=jid!!
            user.userId=getUserIdString()
        }

        user.setmLastMessageType(message.type)
        user.setMessageDate(DateUtils.currentTimeMillis())
        return user
    }

    private fun setupIntentMode() {
        // The "bumpscreen" extra opens with only the sticker grid, hiding the list and the input
        // bar. onStickerClick brings them back.
        if (intent.hasExtra("bumpscreen"))
        {
            bumpRecyclerView!!.visibility=View.VISIBLE
            listView!!.visibility=View.GONE
            bottomWidget!!.visibility=View.GONE

            setupBumpList()
            bumpAdapter!!.notifyDataSetChanged()
        }
        else{
            // Both branches fill the sticker list, so the grid has items when the emoji button
            // later opens it.
            setupBumpList()
            bumpRecyclerView!!.visibility=View.GONE
            listView!!.visibility=View.VISIBLE
            bottomWidget!!.visibility=View.VISIBLE
        }

        // A ChatMessage passed as "extra_data" is sent at once under the current user id. Because
        // onNewIntent runs this again, each new intent carrying it sends once more.
        if (intent.hasExtra("extra_data"))
        {
            val message = intent.getParcelableExtra<Parcelable>("extra_data") as ChatMessage
            if (message!=null)
            {
                message.userId=getUserIdString()
                sendMessage(message)
            }

        }


    }

    private fun getUserIdString(): String {
        // Uses the stored USER_ID preference. A missing value gives "0".
        return getPreferences().getLong("USER_ID", 0).toString()
    }

    // Chooses the next search hit outside the visible rows: the first hit after the last visible
    // row going down, or the last hit before the first visible row going up. Returns -1 when there
    // are no hits.
    private fun getNearestPosition(isUp: Boolean): Int {

        val list:List<Int> = chatAdapter?.getSearchResults()?:ArrayList<Int>()
        // Get the first visible item in the ListView
        val firstVisiblePosition = listView?.firstVisiblePosition?: 0


        // Get the last visible item in the ListView
        val lastVisiblePosition = listView?.lastVisiblePosition?: 0



        if (list.isNullOrEmpty()) {
            return -1
        } else {
            try {
                return if (!isUp) {
                    // Example with hits [3, 10, 25] and rows 8 to 12 visible: down gives 25 and up
                    // gives 3.
                    list.first { it>lastVisiblePosition }
                } else {
                    list.last() { it<firstVisiblePosition }
                }
            }catch (e:Exception)
            {

                LogUtils.logError("getNearestPosition",e.localizedMessage?:"")
                // When no hit lies beyond the visible rows, up falls back to the first hit and
                // down to the last. For example, with hits [3, 10, 25] and rows 20 to 30 visible,
                // down returns 25.
                return   if (e is NoSuchElementException) {
                    if (isUp) list[0] else list.last()
                } else {
                    -1
                }

            }
        }
    }

    private fun setupToolbar() {

        // Needs the "USER_NAME" extra, since the !! throws without it. Tapping the title opens the
        // profile.
        setToolbarTitle(userName!!, true, true)
        findViewById<TextView>(R.id.textTitle).setOnClickListener(this)

        rightNavImage = findViewById<ImageView>(R.id.imgRightNav)
        // The menu button is hidden on the sticker-first screen and shown again by onStickerClick.
        if(intent.hasExtra("bumpscreen"))
        {
            rightNavImage!!.visibility=View.GONE
        }
        else
        {
            rightNavImage!!.visibility=View.VISIBLE
        }



        rightNavImage!!.setOnClickListener(this)
    }

    // Order matters. The room id and notification are handled first, then the views are built,
    // because setupIntentMode may send through chatAdapter. Messages are loaded only after the
    // adapter exists. onNewIntent runs all of this again, which rebuilds the adapter and
    // listeners.
    private fun initChatScreen()
    {


        MyBaseApp.getInstance()!!.setCurrentRoomId(jid!!)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The notification id is the JID as an Int, so this cancels this chat's notification.
        notificationManager.cancel(jid!!.toInt())
        setupToolbar()
        initViews()
        setupIntentMode()
        loadMessages()
        XmppManager.getInstance().connectIfNeeded()
    }

    // Missing extras leave jid, userName and userImageUrl null and isGroup false.
    private fun readIntentExtras(intent: Intent) {

        jid = intent.getStringExtra("JID")
        userName = intent.getStringExtra("USER_NAME")
        userImageUrl = intent.getStringExtra("USER_IMAGE")
        isGroup = intent.getBooleanExtra("IS_GROUP", false)
    }

    private fun initViews() {
        findViewById<View>(R.id.imgMedia).setOnClickListener(this)
        findViewById<View>(R.id.imgOthers).setOnClickListener(this)
        progressBar=findViewById(R.id.progress_chat_fragment)

        messageEditText=findViewById(R.id.emojicon_edit_text)
        sendButton=findViewById(R.id.tv_fg_chat_send)
        bumpRecyclerView=findViewById(R.id.rvBumpUserList)
        searchLayout=findViewById(R.id.llSearchView)
        searchEditText=findViewById(R.id.etSearch)
        searchResultLayout=findViewById(R.id.ll_search_result)
        searchResultText=findViewById(R.id.tv_search_result)
        headerView=findViewById(R.id.inHeader)
        closeSearchButton=findViewById(R.id.imgCloseSearch)
        upArrow=findViewById(R.id.img_up)
        downArrow=findViewById(R.id.img_down)
        bottomWidget=findViewById(R.id.bottomWidget)

        findViewById<View>(R.id.imgEmoji).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.imgCloseReplyBar).setOnClickListener(this)
        bumpRecyclerView!!.layoutManager=GridLayoutManager(this,2)

        bumpAdapter=StickerAdapter(bumpList,this)
        bumpRecyclerView!!.adapter=bumpAdapter
        replyLayout=findViewById(R.id.lin_reply_to_chat)
        replyTextView=findViewById<TextView>(R.id.txt_quoatd_msg)
        replyImageView=findViewById<ImageView>(R.id.imgImageThumbnail)
        // The send button has three cases. Outside send mode it sends a new text. In send mode
        // without a real change it cancels and clears the field. In send mode with a changed text
        // it saves the edit. The send and save cases first require a network connection.
        sendButton?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (isSendMode==true)
                {
                        if (!isEditing)
                        {
                            resetInput(true)
                            return
                        } else{

                            if (!AppUtils.checkNetworkConnected(this@ChatActivity, true)) {
                                return
                            }else
                            {
                                editingMessage?.let {
                                    editMessage(it)

                                }
                                // Edit mode is left even when editingMessage is null.
                                resetInput()
                            }
                        }

                }else{
                        if (!AppUtils.checkNetworkConnected(this@ChatActivity, true)) {
                            return
                        }else{
                            sendTextMessage()
                        }
                }
            }

        })
        messageEditText?.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // In one-to-one chats every change may send a throttled composing state. In send mode
            // the button icon and isEditing follow the text.
            override fun afterTextChanged(s: Editable) {
                if (!isGroup) {
                    sendComposingStateThrottled()
                }

                if (isSendMode) {

                    val txtMessage = messageEditText?.text?.toString()?.trim()
                    if ((txtMessage.isNullOrEmpty())) {
                       isEditing=false
                        sendButton?.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@ChatActivity,
                                R.drawable.close_grey
                            )
                        )

                    } else {
                        val oldMessage:String=editingMessage?.messageText?:""
                        // Example: editing "hi", typing "hi!" sets isEditing and shows the send
                        // icon. Deleting back to "hi", or clearing the field, shows the close icon
                        // again and makes a tap cancel.
                        if (oldMessage==txtMessage)
                        {
                            isEditing=false
                            sendButton?.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@ChatActivity,
                                    R.drawable.close_grey
                                )
                            )
                        }else{
                            isEditing=true

                            sendButton?.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@ChatActivity,
                                    R.drawable.send_message
                                )
                            )
                        }

                    }
                }

            }

        })

        val userName = userName ?: ""
        // Created with no list. loadMessages fills it later.
        chatAdapter = ChatMessageAdapter(this, null, runTimePermission, false, userName)
        chatAdapter!!.setOnMediaClickListener(object : ChatMessageAdapter.OnMediaClickListener {
            override fun onMediaClick(position: Int) {
                listView?.smoothScrollToPosition(position)
            }
        })

        chatAdapter?.setOnItemLongClickListener(
            MessageMenuListener(this)
        )



        listView=findViewById(R.id.list_contacts)

        // A touch on the input field opens the keyboard, so the next list touch hides it.
        messageEditText?.setOnTouchListener { _, _ ->
            isListTouchActive = true
            false
        }


        // Returns false so the list still scrolls and handles the touch after the keyboard is
        // hidden.
        listView?.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {

                if(event.action == MotionEvent.ACTION_DOWN) {
                    if (isListTouchActive){
                        isListTouchActive = false
                        // hide the keyboard
                        setKeyboardVisible(this@ChatActivity, messageEditText,false)
                    }

                }
                return false
            }

        })
        listView!!.adapter=chatAdapter
        // Sender names are shown only in group chats.
        chatAdapter!!.setShowSenderName(isGroup)
        searchEditText?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateSearchCount()
            }
        })


        searchEditText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Every editor action hides the keyboard. Only search and done recount the matches and
            // consume the event.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                searchEditText?.let { AppUtils.hideKeyboard(this@ChatActivity, it) }
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    updateSearchCount()
                    return true
                }
                return false
            }
        })

        closeSearchButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                applySearchVisibility(false)
            }
        })
        upArrow?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.hideKeyboard(this@ChatActivity, v)
                // A result of -1 means there are no matches, and then nothing scrolls.
                val firstNearest = getNearestPosition(true)
                if (firstNearest != -1) {
                   listView?.smoothScrollToPosition(
                       firstNearest
                    )
                }
            }
        })


        downArrow?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.hideKeyboard(this@ChatActivity, v)
                val firstNearest = getNearestPosition(false)
                if (firstNearest != -1) {
                    listView?.smoothScrollToPosition(
                        firstNearest
                    )
                }
            }
        })
     }

    // Reads this chat's messages on an io thread and delivers them on the main thread. onSubscribe
    // shows the progress bar and onSuccess hides it. Errors are only logged. The method runs both
    // from initChatScreen and from onResume.
    private fun loadMessages() {

        io.reactivex.Single.create(object : io.reactivex.SingleOnSubscribe<List<ChatMessage>> {
            override fun subscribe(e: io.reactivex.SingleEmitter<List<ChatMessage>>) {
                if (!e.isDisposed()) {
                    val list = AppDatabase.getInstance().chatDao().getMessagesByUser(jid, getUserIdString())
                    e.onSuccess(list)
                }
            }
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.SingleObserver<List<ChatMessage>> {
                override fun onError(e: Throwable) {
                    LogUtils.logDebug("ChatApp", "single onError" + e)
                }

                override fun onSuccess(messages: List<ChatMessage>) {
                    progressBar!!.visibility= View.INVISIBLE

                    chatAdapter!!.setMessages(messages)
                    if(chatAdapter!!.count>0) {
                        // Posted so the jump to the last row happens after the list has taken the
                        // new data.
                        listView!!.post(Runnable { listView!!.setSelection( chatAdapter!!.count  -1) })
                        markChatRead()

                    }
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                    progressBar!!.visibility= View.VISIBLE
                }
            })

    }

    // The file is kept for onMessageReady, which the dialog triggers once the user confirms.
    private fun sendImageSelected(file: File?)
    {
        pendingImageFile=file
        SendImageDialog
            .newInstance(file,jid,userName)
            .show(supportFragmentManager, "SendImageDialog")
    }
     // Whitespace-only input sends nothing. The trimmed text is added to the adapter before it is
     // stored and sent, so it appears at once, and then the field is cleared.
     private fun sendTextMessage() {

        val messageText: String = messageEditText!!.getText().toString()
        val messageTextTrimmed = messageText.trim()
        if (messageTextTrimmed.length > 0) {


            val message = ChatMessage()

            message.jid=jid
            message.messageText=messageTextTrimmed
            message.messageDate=DateUtils.currentTimeMillis()
            message.userId=getUserIdString()
            message.type = ChatMessage.TEXT
            message.isFromGroup=isGroup
            message.userName = XmppManager.getInstance().userName
            message.stanzaId = StanzaIdUtil.newStanzaId()


            setUserNameIfEmpty(message)

            sendMessage(message)
            messageEditText!!.getText().clear()
            scrollToBottom()




        }
    }
     // Builds a placeholder text message in DELETE_MESSAGE mode and sends it as an edit of the
     // given stanza. Nothing is stored locally here.
     internal fun sendDeletedMessage(messageStanzaId:String)
    {
        val message = ChatMessage()

        message.jid=jid
        message.messageText="This message is deleted"
        message.messageDate=DateUtils.currentTimeMillis()
        message.userId=getUserIdString()
        message.type = ChatMessage.TEXT
        message.isFromGroup=isGroup
        message.userName = XmppManager.getInstance().userName
        message.otherTypes= MessageMode.DELETE_MESSAGE.value

        sendEditedMessageRemote(message,messageStanzaId)

    }

    private fun editMessage(message: ChatMessage) {

        val messageText: String? = messageEditText?.getText()?.toString()?.trim()
        // Read before anything else changes, because the adapter and the remote edit both refer to
        // the message by this id.
        val oldMessageId: String = message.stanzaId
        LogUtils.logError("onEditMessage First see => ",oldMessageId)

        message.messageText=messageText
        message.otherTypes=MessageMode.EDIT_MESSAGE.value
        // Runs before the database write, so the chat-user row shows the new text if this message
        // is the last one.
        updateLastMessage(message,true)


        val findChatMessage = AppDatabase.getInstance().chatDao().getMessageByStanzaId(message.stanzaId)
        LogUtils.logError("onEditMessage =>findChatMessage ",message.stanzaId)
        LogUtils.logError("onEditMessage",findChatMessage?.toString()?:"NUll")
        AppDatabase.getInstance().chatDao().updateMessage(message)
        LogUtils.logError("onEditMessage New stanza",message.stanzaId)
        // A copy is sent because sendEditedMessageRemote gives its argument a new stanza id. The
        // copy keeps the original object on its old id for the adapter update below.
        val chatMsg= message.copy()
        sendEditedMessageRemote(chatMsg, oldMessageId)
        LogUtils.logError("onEditMessage updateMessageContent=> ",oldMessageId)
        chatAdapter?.updateMessageText(oldMessageId, messageText,MessageMode.EDIT_MESSAGE.value)
        scrollToBottom()
        messageEditText?.text?.clear()
    }


    // Stores the message and the chat-user row with this text as the last message, then sends. It
    // does not add the message to the adapter.
    private fun sendMessage(message: ChatMessage)
    {
        AppDatabase.getInstance().chatDao().insertMessage(message)
        val user = getOrCreateChatUser(message)
        user.setmLastMessage(message.getMessageText())
        AppDatabase.getInstance().chatDao().insertChatUser(user)
        sendChatMessage(message)


    }

    // isSendMode is cleared before the optional clear, so the text watcher fired by clearing no
    // longer switches the button icon.
    internal fun resetInput(isSenal:Boolean=false) {

        isSendMode=false
        editingMessage=null
        isEditing=false
        sendButton?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.send_message
            )
        )
        if (isSenal) {
            messageEditText?.text?.clear()
        }
    }
    // Leaves the sticker grid and restores the normal chat layout. It then stores, shows and sends
    // a sticker message. Any pending reply is attached inside sendChatMessage, after the database
    // insert.
    override fun onStickerClick(pos: BumpListModel, position: Int) {
        bumpRecyclerView!!.visibility = View.GONE
        listView!!.visibility = View.VISIBLE
        bottomWidget!!.visibility = View.VISIBLE
        rightNavImage!!.visibility = View.VISIBLE
        val message = ChatMessage()
        message.jid = jid
        message.messageDate = DateUtils.currentTimeMillis()
        message.type = ChatMessage.STICKERS
        message.stickerImageId = pos.stickerImageId
        message.jid = jid
        message.userId = getUserIdString()
        message.isFromGroup = isGroup
        message.isIncoming = false
        message.isUploaded = false
        message.stanzaId = StanzaIdUtil.newStanzaId()
        val user = getOrCreateChatUser(message)
        user.setStickerImageId(pos.stickerImageId)
        AppDatabase.getInstance().chatDao().insertChatUser(user)
        AppDatabase.getInstance().chatDao().insertMessage(message)

        setUserNameIfEmpty(message)

        sendChatMessage(message)
        isEmojiPanelShown = false
    }

    // For incoming messages, jid and userId are swapped on the passed object itself before
    // serialising. For example, jid "7" and userId "3" are written as jid "3" and userId "7", and
    // the object keeps the swapped values.
    fun toJsonString(message: ChatMessage?): String? {
        if (message == null) return null
        if (message.isIncoming) {
            val fromId = message.jid
            val toId = message.userId

            message.jid = toId
            message.userId = fromId
        }
        return Gson().toJson(message)
    }


    // Called when the image dialog hands back its message. The message gets this chat's ids, is
    // stored, shows progress 1 and is uploaded from pendingImageFile. uploadVideo sends it once
    // the upload returns a name.
    override fun onMessageReady(message: ChatMessage) {
        message.jid = jid
        message.userId = getUserIdString()
        message.isFromGroup = isGroup
        message.stanzaId = StanzaIdUtil.newStanzaId()
        val user = getOrCreateChatUser(message)

        AppDatabase.getInstance().chatDao().insertChatUser(user)
        AppDatabase.getInstance().chatDao().insertMessage(message)

        // The reply is attached after the database insert, so the stored row lacks repliedStanza
        // while the sent message carries it.
        if (isReplying && replyMessage != null) {
            message.repliedStanza = toJsonString(replyMessage)
            setReplyMessage(false, null)
            chatAdapter?.notifyDataSetChanged()
        }

        setUserNameIfEmpty(message)
        chatAdapter!!.updateProgressByStanzaId(message.stanzaId, 1)
        listView!!.invalidateViews()
        val file = pendingImageFile!!
        S3PathBuilder().resolveFile(file)

        uploadVideo(message,file)
    }


    // Only a stored, non-empty user name replaces the title and the adapter's header name. Errors
    // are only logged.
    fun updateUserTitle() {
        try {
            val dbUser = AppDatabase.getInstance().chatDao().getChatUser(jid, getUserIdString())
            if (dbUser != null && dbUser.mUserName.length > 0) {
                findViewById<TextView>(R.id.textTitle).text = dbUser.mUserName

                chatAdapter?.setHeaderName(dbUser.mUserName)
                chatAdapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            LogUtils.logError("updateUserData =>", e.stackTrace.toString())
        }
    }
    // Routes picker results. A confirmed image opens the send dialog. Result codes 201 and 202
    // from the image picker launch the video picker in camera or gallery mode. A picked video is
    // compressed and then confirmed under request 180. A confirmed video or a chosen place is
    // sent.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)  {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == net.alhazmy13.mediapicker.Image.ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val extras = data!!.extras
            val imageFile: File? = extras!!.get("EXTRA_IMAGE_FILE") as File?
            sendImageSelected(imageFile)
        }
        else if (requestCode == net.alhazmy13.mediapicker.Image.ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == 201) {


            val mediaPicker = net.alhazmy13.mediapicker.Video.VideoPicker.Builder(this@ChatActivity)
            mediaPicker.mode(net.alhazmy13.mediapicker.Video.VideoPicker.Mode.CAMERA)
            mediaPicker.directory(net.alhazmy13.mediapicker.Video.VideoPicker.Directory.DEFAULT)
            mediaPicker.extension(net.alhazmy13.mediapicker.Video.VideoPicker.Extension.MP4)
            mediaPicker.enableDebuggingMode(false)
            mediaPicker.build()
        } else if (requestCode == net.alhazmy13.mediapicker.Image.ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == 202){
            val mediaPicker = net.alhazmy13.mediapicker.Video.VideoPicker.Builder(this@ChatActivity)
            mediaPicker.mode(net.alhazmy13.mediapicker.Video.VideoPicker.Mode.GALLERY)
            mediaPicker.directory(net.alhazmy13.mediapicker.Video.VideoPicker.Directory.DEFAULT)
            mediaPicker.extension(net.alhazmy13.mediapicker.Video.VideoPicker.Extension.MP4)
            mediaPicker.enableDebuggingMode(false)
            mediaPicker.build()
        } else if (requestCode == net.alhazmy13.mediapicker.Video.VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val videoList = data!!.getStringArrayListExtra("EXTRA_VIDEO_PATH")
            videoList?.let{
                if(it.size>0)
                {
                    // The output is named with the current time in milliseconds, for example
                    // android_<millis>.mp4, in MediaFileUtils' external directory.
                    val outUri = File(MediaFileUtils.getExternalDir(),"android_${System.currentTimeMillis()}.mp4")
                    VideoCompress.compressVideoMedium(
                        videoList[0], outUri.absolutePath, object : VideoCompress.CompressListener {
                            override fun onStart() {
                                showProgressDialog(this@ChatActivity, "", getString(R.string.compress_video_message))
                                }

                            override fun onProgress(percentage: Float) {

                            }

                            // If compression fails, the original file is offered for confirmation
                            // instead, so the user can still send it.
                            override fun onFail() {
                                dismissProgressDialog()
                                val intent = Intent(this@ChatActivity, VideoViewActivity::class.java)
                                intent.putExtra("IS_CONFIRMATION", true)
                                intent.putExtra("VIDEO_URL",videoList[0])
                                startActivityForResult(intent,180)


                            }

                            override fun onSuccess() {
                                dismissProgressDialog()
                                val intent =
                                    Intent(this@ChatActivity, VideoViewActivity::class.java)
                                intent.putExtra("IS_CONFIRMATION", true)
                                intent.putExtra("VIDEO_URL", outUri.absolutePath)
                                startActivityForResult(intent, 180)


                            }
                        })

                }
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 180) {
            val videoPath = data!!.getStringExtra("VIDEO_URL")
            sendVideoMessage(File(videoPath))
        }  else if (resultCode == Activity.RESULT_OK && requestCode == placeRequestCode) {

            // The place's address becomes the message text, with its coordinates in latitude and
            // longitude. A place without LatLng throws at the !!.
            val place: Place = Autocomplete.getPlaceFromIntent(data!!)
            var message:ChatMessage = ChatMessage()
            message.jid=jid
            message.messageText=place.getAddress().toString()
            message.messageDate=DateUtils.currentTimeMillis()

            message.latitude = place.getLatLng()!!.latitude
            message.longitude = place.getLatLng()!!.longitude
            message.userId=getUserIdString()
            message.type = ChatMessage.LOCATION
            message.isFromGroup=isGroup
            message.stanzaId = StanzaIdUtil.newStanzaId()
            message.userName = XmppManager.getInstance().userName

            // The reply is attached here, so sendChatMessage later finds the reply state already
            // cleared.
            if (isReplying && replyMessage != null) {
                message.repliedStanza = toJsonString(replyMessage)
                setReplyMessage(false, null)
            }


            sendMessage(message)
        }

    }

    override fun onBackPressed() {
        // Back first closes an open search and leaves the screen only when search is closed.
        if (searchLayout?.visibility == View.VISIBLE)
        {
            applySearchVisibility(false)
        } else
            super.onBackPressed()
    }


    override fun onClick(p0: View) {
        when(p0.id)
        {


            R.id.imgEmoji->{
                // Toggles between the sticker grid and the message list. The input bar stays as it
                // is.
                if (!isEmojiPanelShown )
                {
                    bumpRecyclerView!!.visibility= View.VISIBLE
                    listView!!.visibility= View.GONE
                    isEmojiPanelShown=true


                }
                else
                {
                    bumpRecyclerView!!.visibility= View.GONE
                    listView!!.visibility=View.VISIBLE
                    isEmojiPanelShown=false


            }

            }
            R.id.imgMedia->{

                // The image picker opens only after both permissions are granted. A denial does
                // nothing.
                runTimePermission!!.requestPermissions(requiredPermissions, object : RunTimePermission.PermissionCallback {
                    override fun onPermissionGranted() {
                        val imagePicker = net.alhazmy13.mediapicker.Image.ImagePicker.Builder(this@ChatActivity)
                        imagePicker.mode(net.alhazmy13.mediapicker.Image.ImagePicker.Mode.CAMERA_AND_GALLERY_WITH_BOTH)
                        imagePicker.directory(net.alhazmy13.mediapicker.Image.ImagePicker.Directory.DEFAULT)
                        imagePicker.extension(net.alhazmy13.mediapicker.Image.ImagePicker.Extension.PNG)
                        imagePicker.enableDebuggingMode(false)
                        imagePicker.build()
                    }

                    override fun onPermissionDenied() {

                    }
                })
            }
            R.id.imgOthers->{
                try {
                    // Opens the full-screen place search with the listed fields. Its result comes
                    // back under placeRequestCode.
                    Places.createClient(this)

                    val fields = listOf( Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS)
                    val intent = Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields)
                        .build(this)

                    startActivityForResult(intent,placeRequestCode)
                } catch (e:GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                }  catch (e:GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                }




            }
            R.id.imgRightNav->{
                val popup = PopupMenu(this, p0)
                popup.menuInflater.inflate(R.menu.chat_detail_menu, popup.menu)

                // Delete and search appear only when the chat has messages. The mute item's title
                // follows the stored mute state.
                if (chatAdapter!=null&&chatAdapter!!.count>0) {
                    popup.menu.findItem(R.id.action_delete).setVisible(true)
                    popup.menu.findItem(R.id.action_search).setVisible(true)
                }
                else
                {
                    popup.menu.findItem(R.id.action_delete).setVisible(false)
                    popup.menu.findItem(R.id.action_search).setVisible(false)
                }

                if (AppUtils.isUserMuted(jid?:"", getUserIdString())) {
                    popup.menu.findItem(R.id.action_mute).setTitle(getString(R.string.lbl_unmute_notification))
                } else {
                    popup.menu.findItem(R.id.action_mute).setTitle(getString(R.string.lbl_mute_notification))
                }


                popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        if (item.getItemId() == R.id.action_delete) {
                            AppUtils.showYesNoDialog(this@ChatActivity, getString(R.string.delete_messages),
                                getString(R.string.lbl_conversation_delete_conf)){result ->

                                if (result==1)
                                {
                                    checkChatExists()
                                }

                            }
                        }
                        if (item.getItemId() == R.id.action_search) {
                            searchEditText?.requestFocus()
                            searchEditText?.let { it1 ->
                                AppUtils.toggleKeyboard(
                                    this@ChatActivity,
                                    it1
                                )
                            }

                            applySearchVisibility(true)
                        }

                        if (item.getItemId() == R.id.action_mute) {
                            // Unmuting happens at once, while muting needs confirmation first.
                            if (AppUtils.isUserMuted(jid?:"", getUserIdString())) {
                                muteOrUnmute(false)
                            } else {
                                AppUtils.showYesNoDialog(
                                    this@ChatActivity,
                                    getString(R.string.lbl_mute_notification),
                                    getString(R.string.lbl_mute_notification_confirmation)
                                ) { result ->

                                    if (result == 1) {
                                        muteOrUnmute(true)
                                    }

                                }
                            }

                        }
                        return true
                    }
                })

                // Showing the popup menu
                popup.show()
            }
            R.id.imgCloseReplyBar -> {
                setReplyMessage(false, null)
            }
            R.id.textTitle->{
                val intent = Intent(this, UserProfileActivityNwq::class.java)
                // Opens the profile for the JID as a Long, bringing an existing profile screen to
                // the front.
                intent.putExtra("USER_ID", jid!!.toLong())
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before initChatScreen, because the adapter and the media button both use it.
        runTimePermission= RunTimePermission(this, true)
        eventBus = EventBus.getDefault()
        eventBus!!.register(this)

        setContentView(R.layout.activity_chat_form)
        // Keeps the keyboard closed when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        readIntentExtras(intent)
        initChatScreen()




    }


    override fun onDestroy() {
        // Unregisters from the bus registered in onCreate. One-to-one chats then send the gone
        // state.
        eventBus!!.unregister(this)

        if (!isGroup)
        {
            sendChatState(ChatState.gone)
        }

        super.onDestroy()
        MyBaseApp.getInstance()!!.clearCurrentRoomId()




    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(presenceUpdate: PresenceUpdate) {
        try {
            LogUtils.logInfo("onEvent=> PresenceUpdate ",presenceUpdate.toString())
        } catch (e: Exception) {
            LogUtils.logError("onEvent=> PresenceUpdate ",e.localizedMessage?.toString()?:"")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that setupToolbar and setupIntentMode read the new extras.
        setIntent(intent)
        readIntentExtras(intent)
        initChatScreen()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        runTimePermission!!.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    override fun onResume() {
        super.onResume()
        // The connect and the roster add run on an IO coroutine. The steps below do not wait for
        // them.
        CoroutineScope(Dispatchers.IO).launch {
            XmppManager.getInstance().connectIfNeeded()
            XmppManager.getInstance().addRosterEntry(jid, userName)
        }
        checkPresence()



        if (!isGroup) {
            sendChatState(ChatState.active)
        }

        // Each resume reloads the stored messages, cancels this chat's notification, marks the
        // chat read and refreshes the title.
        loadMessages()
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(jid!!.toInt())
        markChatRead()
        LogUtils.logError("ChatActivity", "onResume method call")
        updateUserTitle()
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
    }

    override fun onStop() {

        isStarted = false
        super.onStop()
    }



    fun isRecentOutgoing(chatMsg: ChatMessage): Boolean {
        val isText = chatMsg.getType() == ChatMessage.TEXT
        val isOutgoing = !chatMsg.isIncoming
        // A message counts as recent for 300000 ms after it was sent. Example: sent at T, it is
        // true at T+299999 and false from T+300000, since the comparison is strict.
        val isRecent = ((chatMsg.getMessageDate() + 5 * 60 * 1000) > DateUtils.currentTimeMillis())
        return (isOutgoing && isText && isRecent)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEditEvent) {
        try {
            chatAdapter?.refreshMessage(event.chatMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageDeleteEvent) {
        try {
            chatAdapter?.removeMessageById(event.stanzaId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RoomInfo) {
        try {
            if (event.isValidType() && jid != null) {
                if (jid==event.jid) {
                    // Only events that pass isValidType and carry this chat's JID update a row.
                    // The event's name is used as the stanza id.
                    chatAdapter!!.updateStatusByStanzaId(event.name,event.type)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }





    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent2) {
        // The subscriber already runs on the main thread, so the runnable runs right away. Only
        // read events update the message status.
        runOnUiThread(Runnable {

            try {
                if (event.read) {
                    chatAdapter!!.updateStatus(event.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NetworkStateEvent) {
        // When the network returns and XMPP is disconnected, it reconnects and reports the stages
        // in snackbars. When the network is lost, the status call runs in the background and a
        // waiting snackbar is shown.
        if (event.enabled) {
            if (!XmppManager.getInstance().isConnected()) {
                XmppManager.getInstance().connect(true, getUserIdString(), object : StatusListener {
                    override fun onStart() {
                        val snack = Snackbar.make(findViewById<View>(R.id.root_view), "Successfully authenticated", Snackbar.LENGTH_SHORT)
                        snack.show()
                        XmppManager.getInstance().changeUserStatusInBackground(false)
                    }

                    override fun onMessage(errorMsg: String) {
                        if (!XmppManager.getInstance().isConnected()) {
                            val snack = Snackbar.make(findViewById<View>(R.id.root_view), "Oops!!!..Connection issue", Snackbar.LENGTH_SHORT)
                            snack.show()
                        }
                    }

                    override fun onEnd() {
                        val snack = Snackbar.make(findViewById<View>(R.id.root_view), "Successfully connected", Snackbar.LENGTH_SHORT)
                        snack.show()
                    }
                })
            }
        } else {
            XmppManager.getInstance().changeUserStatusInBackground(true)
            val snack = Snackbar.make(findViewById<View>(R.id.root_view), "Waiting for connection", Snackbar.LENGTH_SHORT)
            snack.show()
        }
    }



    /***********
     * A received message for this chat is added to the list and,
     * while the screen is started, the chat is marked as read.
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageHolder) {
        val message = event.message
        // Messages for other chats are ignored.
        if (jid == message.jid) {
            chatAdapter!!.addMessage(message)
            if (isStarted) {
                markChatRead()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(chatEntry: ChatEntry) {
        if (chatEntry.title!=null) {

            // The entry's title is the key of the row to update, and count becomes its local
            // progress. Entries without a title are ignored.
            chatAdapter!!.updateLocalProgress(chatEntry.title, chatEntry.count.toLong())
            listView!!.invalidateViews()
        }
    }

}
