/*
 * Robolectric tests of one chat screen against the test servers. The app's user signs in through
 * the real sign-in screen, and the other user is a separate plain XMPP client (Peer). Each test
 * drives the screen by taps, text and activity results. It then checks the peer's inbox, the local
 * chat database, the backend store, the S3 stub or the views. setUp signs in before opening the
 * conversation; tearDown closes the peer and then disconnects the app's chat connection. Messages
 * are matched by the JSON ChatMessage carried in stanza subjects.
 */
package com.jallavia.chat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.chat.ChatKit.clickPopupItem
import com.jallavia.chat.ChatKit.newUser
import com.jallavia.chat.ChatKit.openChat
import com.jallavia.chat.ChatKit.rowWith
import com.jallavia.chat.ChatKit.rows
import com.jallavia.chat.ChatKit.send
import com.jallavia.chat.ChatKit.signIn
import com.jallavia.chat.ChatKit.stored
import com.jallavia.chat.ChatKit.store
import com.jallavia.chat.ChatKit.type
import com.jallavia.chat.dbutils.AppDatabase
import com.jallavia.chat.sendimage.SendImageDialog
import com.jallavia.feed.VideoViewActivity
import com.jallavia.home.ForwardToActivity
import com.jallavia.nextStarted
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.AppUtils
import com.jallavia.utils.MessageMode
import com.jallavia.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

/** One conversation between the app's user and another phone (a plain XMPP client). */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    /**
     * The app-side user, signed in by setUp.
     */
    private lateinit var me: stub.backend.User
    /**
     * The other end of the conversation, a plain XMPP client that keeps its own inbox.
     */
    private lateinit var bob: Peer
    /**
     * A var, so the mute test can reopen the conversation after destroying it.
     */
    private lateinit var screen: ActivityController<ChatActivity>
    /**
     * A getter read anew on each use, so after screen is reassigned, chat refers to the new
     * activity.
     */
    private val chat get() = screen.get()

    @Before
    fun setUp() {
        TestServers.start()
        // signIn waits until the app's chat connection is logged in, so the conversation is opened
        // only after it.
        me = signIn(newUser("Ann"))
        bob = Peer(newUser("Bob"))
        screen = openChat(bob.user)
    }

    @After
    fun tearDown() {
        // After every test, closes the peer's connection first and then the app's.
        bob.close()
        ChatKit.signOut()
    }

    /**
     * Gives the resource id that the row's read-mark drawable was created from. Returns null when
     * the row, its mark or its drawable is missing. Callers compare it with the grey double tick
     * and the seen check mark.
     */
    private fun tick(text: String): Int? =
        rowWith(chat, text)?.findViewById<ImageView>(ViewIds.iv_chat_mark)?.drawable?.let { shadowOf(it).createdFromResId }

    /** Long-presses the bubble with [text] and picks [action] in the action sheet. */
    private fun act(text: String, action: Int) {
        // A long press on the bubble opens the action sheet as a dialog; the action is then found
        // by id in the latest dialog.
        rowWith(chat, text)!!.findViewById<View>(ViewIds.lin_text_root).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
    }

    private fun menu(title: String) {
        // The overflow icon opens a popup; clickPopupItem finds the item by title in the list of
        // the topmost window.
        chat.findViewById<View>(ViewIds.imgRightNav).performClick()
        clickPopupItem(title)
    }

    private fun yes() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun textGoesBothWaysWithTicks() {
        // The surrounding spaces are trimmed before sending. The peer gets "hello Bob" with the
        // app user's id as userId.
        send(chat, "  hello Bob  ")
        assertEquals(me.iUserId.toString(), bob.received { it.messageText == "hello Bob" }.userId)
        // The peer returns delivery receipts automatically, which turns the mark into the grey
        // double tick.
        waitFor { (tick("hello Bob") == R.drawable.ic_seen_double_grey_18dp).takeIf { it } }
        // Only one message is stored, so single() yields its stanza id, which the peer then
        // reports as displayed.
        bob.displayed(me, stored(me, bob.user).single().stanzaId)
        waitFor { (tick("hello Bob") == R.drawable.ic_checkmark_seen_18dp).takeIf { it } }

        bob.send(me, "hi Ann")
        waitFor { rowWith(chat, "hi Ann") }
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        // A text of only spaces is dropped. The stored list of exactly one later message shows the
        // blank one was never kept.
        send(chat, "   ")
        send(chat, "after blanks")
        bob.received { it.messageText == "after blanks" }
        assertEquals(listOf("after blanks"), stored(me, bob.user).map { it.messageText })
    }

    @Test
    fun photoWithCaptionReachesThePeerWithTheFileOnS3() {
        // Storage and camera permissions are granted up front, so the media flow meets no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val photo = File(chat.filesDir, "road.png").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        chat.findViewById<View>(ViewIds.imgMedia).performClick()
        val picker = chat.nextStarted()
        // The picker's result hands back the file under EXTRA_IMAGE_FILE, which leads to the
        // send-image dialog with its caption field.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("EXTRA_IMAGE_FILE", photo))
        val dialog = waitFor { chat.supportFragmentManager.findFragmentByTag("SendImageDialog") as SendImageDialog? }.dialog!!
        dialog.findViewById<EditText>(ViewIds.edt_caption).setText("my road")
        // The send button is tapped only once it turns visible.
        waitFor { dialog.findViewById<View>(ViewIds.btn_send_image_send).takeIf { it.visibility == View.VISIBLE } }.performClick()

        val got = bob.received { it.type == 2 }
        assertEquals("my road", got.messageText)
        // Example: a remotePath made of this prefix plus "a.png" must match the S3 stub key
        // "/example-bucket/chats/<user id>/a.png".
        val prefix = chat.getString(R.string.s3_public_url) + "chats/${me.iUserId}/"
        assertTrue(got.remotePath, got.remotePath.startsWith(prefix))
        assertTrue(TestServers.aws.objects().containsKey("/example-bucket/chats/${me.iUserId}/" + got.remotePath.removePrefix(prefix)))
    }

    @Test
    fun confirmedVideoReachesThePeerWithVideoAndThumbnailOnS3() {
        val video = File(chat.filesDir, "drive.mp4").apply { writeBytes(ByteArray(500) { 7 }) }
        // the device reads the video: 32x32, a frame at its start
        mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "32", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "32",
            MediaMetadataRetriever.METADATA_KEY_DURATION to "0").forEach { (k, v) -> ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, k, v) }
        // With the width, height, duration and a 32x32 frame at time 0 registered for the path,
        // the screen can read the video and make a thumbnail.
        ShadowMediaMetadataRetriever.addFrame(video.absolutePath, 0, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        chat.findViewById<View>(ViewIds.imgMedia).performClick()
        // The first picker's result code selects the gallery-video path, which starts a second
        // picker.
        shadowOf(chat).receiveResult(chat.nextStarted(), 202, null) // in the picker: "a video from the gallery"
        val videoPicker = chat.nextStarted()
        shadowOf(chat).receiveResult(videoPicker, Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_VIDEO_PATH", arrayListOf(video.absolutePath)))
        // Each nextStartedActivity call takes one intent off the queue, so waitFor passes over
        // other starts until the video screen's intent comes up.
        val confirm = waitFor { shadowOf(chat).nextStartedActivity?.takeIf { it.component?.className == VideoViewActivity::class.java.name } }
        assertEquals(VideoViewActivity::class.java.name, confirm.component!!.className)
        assertTrue(confirm.getBooleanExtra("IS_CONFIRMATION", false))
        // The video screen opens in confirmation mode. Returning its own VIDEO_URL with RESULT_OK
        // confirms the send.
        shadowOf(chat).receiveResult(confirm, Activity.RESULT_OK, Intent().putExtra("VIDEO_URL", confirm.getStringExtra("VIDEO_URL")))

        val got = bob.received { it.type == 1 }
        val objects = TestServers.aws.objects().keys
        // Keys lose the bucket prefix before matching, because remote paths end with only the part
        // after it. Both the video and its thumbnail must be stored.
        assertTrue(objects.any { got.remotePath.endsWith(it.removePrefix("/example-bucket/")) })
        assertTrue(objects.any { got.thumbnail.endsWith(it.removePrefix("/example-bucket/")) })
    }

    @Test
    fun locationIsSentAsTypedInThePlaceSearch() {
        chat.findViewById<View>(ViewIds.imgOthers).performClick()
        val search = chat.nextStarted()
        // The place search is built from the intent the chat started. Its fields are filled in
        // order: name, address, latitude, longitude.
        val screen = Robolectric.buildActivity(AutocompleteActivity::class.java, search).setup().get()
        val fields = ChatKit.editTexts(screen.window.decorView)
        listOf("Depot", "1 Ring Road", "55.75", "37.61").forEachIndexed { i, s -> fields[i].setText(s) }
        ChatKit.button(screen.window.decorView, "Select this place").performClick()
        shadowOf(chat).receiveResult(search, Activity.RESULT_OK, shadowOf(screen).resultIntent)

        val got = bob.received { it.type == 5 }
        // The address becomes the message text, and the typed latitude is carried as a number.
        assertEquals("1 Ring Road", got.messageText)
        assertEquals(55.75, got.latitude, 1e-9)
    }

    @Test
    fun stickerFromTheGridIsSent() {
        chat.findViewById<View>(ViewIds.imgEmoji).performClick()
        val grid = chat.findViewById<RecyclerView>(ViewIds.rvBumpUserList)
        // Measuring and laying out the grid creates its view holders; otherwise
        // findViewHolderForAdapterPosition has none to return.
        grid.measure(0, 0); grid.layout(0, 0, 800, 1200)
        grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(ViewIds.imgSticker).performClick()
        // The sticker at adapter position 2 arrives as sticker id 3.
        assertEquals(3, bob.received { it.type == 8 }.stickerImageId)
    }

    @Test
    fun replyCarriesTheQuotedMessage() {
        val quoted = bob.send(me, "where are you?")
        waitFor { rowWith(chat, "where are you?") }
        act("where are you?", ViewIds.textReply)
        // last() picks the reply bar below the list rather than any earlier view with this id in
        // the tree.
        val bar = ChatKit.views(chat.window.decorView).last { it.id == ViewIds.txt_quoatd_msg } as TextView // below the list
        assertEquals("where are you?", bar.text.toString())
        send(chat, "on the bridge")
        val got = bob.received { it.messageText == "on the bridge" }
        // repliedStanza holds the quoted message as JSON, and its stanza id must be the one the
        // peer sent.
        assertEquals(quoted, com.google.gson.Gson().fromJson(got.repliedStanza, com.jallavia.chat.model.ChatMessage::class.java).stanzaId)
    }

    @Test
    fun editOfARecentTextReachesThePeer() {
        send(chat, "see you at 5")
        bob.received { it.messageText == "see you at 5" }
        // The original stanza id, which the edit must point back to.
        val id = stored(me, bob.user).single().stanzaId
        act("see you at 5", ViewIds.textEdit)
        type(chat, "see you at 6")
        chat.findViewById<View>(ViewIds.tv_fg_chat_send).performClick()
        // The edit reaches the peer as an EDIT_MESSAGE with the new text and the id of the message
        // it corrects.
        val edit = bob.received { it.otherTypes == MessageMode.EDIT_MESSAGE.value }
        assertEquals("see you at 6" to id, edit.messageText to edit.correctionStanzaId)
        waitFor { rowWith(chat, "see you at 6") }
    }

    @Test
    fun deleteForEveryoneReachesThePeerAndDeleteForMeStaysLocal() {
        send(chat, "wrong chat")
        send(chat, "typo")
        bob.received { it.messageText == "typo" }
        // Maps each text to its stanza id before deletion removes the messages from the store.
        val ids = stored(me, bob.user).associate { it.messageText to it.stanzaId }
        act("wrong chat", ViewIds.textDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.textDeleteForEveryone).performClick()
        // Delete for everyone sends a DELETE_MESSAGE naming the deleted message's id.
        assertEquals(ids["wrong chat"], bob.received { it.otherTypes == MessageMode.DELETE_MESSAGE.value }.correctionStanzaId)
        act("typo", ViewIds.textDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.textDeleteForMe).performClick()
        // Both messages are now gone locally: the first by delete for everyone, the second by
        // delete for me.
        assertTrue(stored(me, bob.user).isEmpty())
        assertNull(rowWith(chat, "typo"))
        // A count of 1 shows that delete for me sent no second deletion stanza to the peer.
        assertEquals(1, bob.inbox.count { it.subject?.contains("\"otherTypes\":2") == true })
    }

    @Test
    fun copyPutsTheTextOnTheClipboard() {
        bob.send(me, "plate AB123")
        waitFor { rowWith(chat, "plate AB123") }
        act("plate AB123", ViewIds.textCopyText)
        val clipboard = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy puts the bubble's text in the first clip item and confirms with a toast.
        assertEquals("plate AB123", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(chat.getString(R.string.lbl_message_copied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forwardSendsTheMessageToAnotherConversation() {
        // A third user, whose connection use closes when the block ends.
        Peer(newUser("Cid")).use { cid ->
            cid.send(me, "hello from Cid")
            // Waits until the third user's conversation exists in the local database, so the
            // forward list can offer it.
            waitFor { AppDatabase.getInstance().chatDao().getChatUser(cid.user.iUserId.toString(), me.iUserId.toString()) }
            bob.send(me, "road closed at exit 4")
            waitFor { rowWith(chat, "road closed at exit 4") }
            act("road closed at exit 4", ViewIds.textSendTo)
            val start = chat.nextStarted()
            // The forward screen is built from the intent the chat started.
            val forward = Robolectric.buildActivity(ForwardToActivity::class.java, start).setup().get()
            val list = forward.findViewById<RecyclerView>(ViewIds.recyclerUserList)
            list.measure(0, 0); list.layout(0, 0, 800, 1200)
            // The laid-out rows are searched for the one showing the third user's name.
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { ChatKit.texts(it).contains("Cid") }
            row.findViewById<View>(ViewIds.txt_send).performClick()
            // The forwarded text arrives with the app user's id as sender.
            assertEquals(me.iUserId.toString(), cid.received { it.messageText == "road closed at exit 4" }.userId)
        }
    }

    @Test
    fun searchCountsTheMatchingMessages() {
        bob.send(me, "Fuel at the north station")
        bob.send(me, "see you")
        waitFor { rowWith(chat, "see you") }
        menu("Search")
        chat.findViewById<EditText>(ViewIds.etSearch).setText("station")
        // Only one of the two messages contains "station", so the result reads 1 followed by the
        // matches label.
        assertEquals("1 " + chat.getString(R.string.lbl_matches), chat.findViewById<TextView>(ViewIds.tv_search_result).text.toString())
        assertEquals(View.INVISIBLE, chat.findViewById<View>(ViewIds.bottomWidget).visibility)
    }

    @Test
    fun deleteConversationRemovesItAndReturnsOk() {
        bob.send(me, "old news")
        waitFor { rowWith(chat, "old news") }
        menu("Delete chat")
        yes()
        // Deleting the chat finishes the screen with RESULT_OK. It also clears the messages and
        // the conversation's user row.
        waitFor { chat.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(chat).resultCode)
        assertTrue(stored(me, bob.user).isEmpty())
        assertNull(AppDatabase.getInstance().chatDao().getChatUser(bob.user.iUserId.toString(), me.iUserId.toString()))
    }

    @Test
    fun muteIsSavedOnTheServerAndSilencesTheConversation() {
        menu(chat.getString(R.string.lbl_mute_notification))
        yes()
        // Muting needs the yes in a confirmation; the toast marks the server call as done.
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Notifications muted." } }
        // The backend records the peer in the app user's muted set.
        assertEquals(setOf(bob.user.iUserId), store.chat().muted(me.iUserId))
        // The screen is destroyed, so the next message arrives with no conversation open.
        screen.pause().stop().destroy() // the user leaves the conversation
        bob.send(me, "are you there?")
        // The message being stored shows it arrived, yet no notification was posted for it.
        waitFor { stored(me, bob.user).firstOrNull { it.messageText == "are you there?" } }
        val notifications = chat.getSystemService(NotificationManager::class.java)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())

        // Reassigning screen makes chat return the reopened activity.
        screen = openChat(bob.user)
        menu(chat.getString(R.string.lbl_unmute_notification)) // no confirmation to unmute
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Notifications unmuted." } }
        assertTrue(store.chat().muted(me.iUserId).isEmpty())
    }

    @Test
    fun theStoredMuteListMutesItsUsers() {
        // The mute list is a string with a leading space and a trailing comma; afterwards the menu
        // still offers unmute for the peer.
        AppUtils.muteUsersFromList(" ${bob.user.iUserId},", me.iUserId.toString())
        menu(chat.getString(R.string.lbl_unmute_notification)) // the conversation's menu offers to unmute
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Notifications unmuted." } }
    }

    @Test
    fun titleOpensTheContactsProfile() {
        chat.findViewById<View>(ViewIds.textTitle).performClick()
        val profile = chat.nextStarted()
        assertEquals(UserProfileActivityNwq::class.java.name, profile.component!!.className)
        assertEquals(bob.user.iUserId, profile.getLongExtra("USER_ID", 0))
    }

    @Test
    fun incomingPhotoOpensFullScreenAndVideoPlays() {
        val url = chat.getString(R.string.s3_public_url) + "chats/${bob.user.iUserId}/pic.png"
        // With empty text the JSON also goes in the body. fill sets the photo's type and path,
        // then the video's type, path and thumbnail.
        bob.send(me, "") { type = 2; remotePath = url }
        bob.send(me, "") { type = 1; remotePath = url.replace("pic.png", "clip.mp4"); thumbnail = url }
        val bubbles = waitFor { rows(chat).takeIf { it.size == 2 } }
        bubbles[0].findViewById<View>(ViewIds.iv_chat_image).performClick()
        val photo = chat.nextStarted()
        assertEquals(SinglePhotoActivity::class.java.name to url, photo.component!!.className to photo.getStringExtra("url"))
        // Sets up the photo screen from that intent to check that it starts.
        Robolectric.buildActivity(SinglePhotoActivity::class.java, photo).setup()
        bubbles[1].findViewById<View>(ViewIds.iv_chat_image).performClick()
        // The video bubble starts playback with the clip's URL under VIDEO_URL.
        assertEquals(url.replace("pic.png", "clip.mp4"), chat.nextStarted().getStringExtra("VIDEO_URL"))
    }

    @Test
    fun editAndDeleteFromThePeerUpdateTheConversationAndItsPreview() {
        val id = bob.send(me, "meet at 5")
        waitFor { rowWith(chat, "meet at 5") }
        // The peer's edit names the earlier message through correctionStanzaId, so that row is
        // replaced rather than a new one added.
        bob.send(me, "meet at 6") { otherTypes = MessageMode.EDIT_MESSAGE.value; correctionStanzaId = id }
        waitFor { rowWith(chat, "meet at 6") }
        assertEquals(View.VISIBLE, rowWith(chat, "meet at 6")!!.findViewById<View>(ViewIds.img_edited_incoming).visibility)
        val user = { AppDatabase.getInstance().chatDao().getChatUser(bob.user.iUserId.toString(), me.iUserId.toString()) }
        // The conversation preview's last message follows the edit.
        assertEquals("meet at 6", user().getmLastMessage())

        // A deletion naming the same id removes the only row and blanks the preview.
        bob.send(me, "") { otherTypes = MessageMode.DELETE_MESSAGE.value; correctionStanzaId = id }
        waitFor { rows(chat).takeIf { it.isEmpty() } }
        assertEquals("", user().getmLastMessage())
        assertFalse(stored(me, bob.user).any { it.stanzaId == id })
    }
}
