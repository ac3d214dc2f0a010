/*
 * Drives the home screen's feed tab under Robolectric against a stub backend. Each test signs a
 * user in through SocialTesting, seeds posts, likes or comments straight into the stub's social
 * store, and opens HomeActivity on the feed tab. It then clicks views in the feed's rows and
 * checks both what the list shows and what the store now holds. Row lookups go through row and
 * waitForText, which lay the list out and wait until the wanted row is bound, so each click
 * follows a wait for its row. Menus and dialogs are reached through Robolectric's shadows of the
 * latest popup menu or dialog.
 */
package com.jallavia.feed

import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.PopupMenu
import android.widget.VideoView
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.business.UserProfileImageActivity
import com.jallavia.feed.SocialTesting.newUser
import com.jallavia.feed.SocialTesting.row
import com.jallavia.feed.SocialTesting.rowOrNull
import com.jallavia.feed.SocialTesting.signIn
import com.jallavia.feed.SocialTesting.social
import com.jallavia.feed.SocialTesting.store
import com.jallavia.feed.SocialTesting.tapTab
import com.jallavia.feed.SocialTesting.text
import com.jallavia.feed.SocialTesting.waitForText
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.other.CommentListFragment
import com.jallavia.other.CustomClickableEditText
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.shows
import com.jallavia.userprofile.FeedLikeListActivity
import com.jallavia.userprofile.UserProfileActivityNwq
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stub.backend.SocialData
import com.jallavia.ads.showsMessage

@RunWith(RobolectricTestRunner::class)
class FeedFragmentTest {

    /** Signs in, opens home and taps the feed tab; gives the feed's list. */
    private fun openFeed(): Pair<HomeActivity, RecyclerView> {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is tapped. The list is looked up only after the tap.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tapTab(home, ViewIds.imgFeed)
        return home to home.findViewById(ViewIds.recyclerFeedList)
    }

    /**
     * The null second argument is the slot GroupFeedActivityTest fills with a group's id, so these
     * posts belong to no group.
     */
    private fun post(author: stub.backend.User, text: String): SocialData.Post = social.addPost(author.iUserId, null, text)

    /** Signs in, puts a post of another user on top of the feed and opens the feed at it. */
    private fun feedWithPost(me: String, setUp: SocialData.Post.() -> Unit = {}): Triple<HomeActivity, RecyclerView, SocialData.Post> {
        signIn(me)
        // setUp runs on the new post before the feed opens, so any media, location or like it sets
        // is already in the store when the list first loads.
        val post = post(newUser("Poster"), "post ${System.nanoTime()}").apply(setUp)
        val (home, list) = openFeed()
        // Waiting for the text at position 0 confirms that the newest post is this one. It also
        // makes sure the row is bound before callers click in it.
        waitForText(list, 0, ViewIds.textDescription, post.txDescription)
        return Triple(home, list, post)
    }

    /** Opens the row's menu and gives it. */
    private fun menuOf(list: RecyclerView, position: Int): PopupMenu {
        // Clicking the row's navigate icon makes the app show a PopupMenu, and Robolectric's
        // shadow gives back the latest one.
        row(list, position).findViewById<View>(ViewIds.imgNavigate).performClick()
        return ShadowPopupMenu.getLatestPopupMenu()
    }

    /**
     * Gives the ids of the visible items among these four, kept in this order, so a test compares
     * the whole set at once. For example, another user's post gives [opt1, opt2, opt4].
     */
    private fun PopupMenu.visible() = listOf(R.id.opt1, R.id.opt2, R.id.opt4, R.id.opt5).filter { menu.findItem(it).isVisible }

    /**
     * Scans every adapter position. A row that isn't bound gives null and counts as not showing,
     * so false only speaks for rows the layout could bind.
     */
    private fun showsPost(list: RecyclerView, post: SocialData.Post) =
        (0 until list.adapter!!.itemCount).any { rowOrNull(list, it)?.let { row -> text(row, ViewIds.textDescription) } == post.txDescription }

    @Test
    fun feedShowsTheServersPostsNewestFirst() {
        signIn("Reader")
        val author = SocialTesting.newUser("Poster")
        val tag = System.nanoTime()
        // The posts are added older first, so newest-first order must put "newer" at position 0
        // and "older" at position 1.
        post(author, "older $tag")
        post(author, "newer $tag")
        val (_, list) = openFeed()

        waitForText(list, 0, ViewIds.textDescription, "newer $tag")
        assertEquals("older $tag", text(row(list, 1), ViewIds.textDescription))
        assertEquals("Poster", text(row(list, 0), ViewIds.textUserName))
    }

    @Test
    fun likeAndUnlikeChangeTheCountOnScreenAndOnTheServer() {
        val me = signIn("Liker")
        val post = post(SocialTesting.newUser("Poster"), "like me ${System.nanoTime()}")
        val (_, list) = openFeed()
        waitForText(list, 0, ViewIds.textDescription, post.txDescription)

        // A tap toggles the like. The count text carries a leading space, so " 1" is matched
        // exactly.
        row(list, 0).findViewById<View>(ViewIds.llFeedLike).performClick()
        waitForText(list, 0, ViewIds.textLikeFeed, " 1")
        assertEquals(setOf(me.iUserId), post.likes)

        // The second tap on the same row undoes the like: the count drops to " 0" and the post's
        // likes set empties.
        row(list, 0).findViewById<View>(ViewIds.llFeedLike).performClick()
        waitForText(list, 0, ViewIds.textLikeFeed, " 0")
        assertTrue(post.likes.isEmpty())
    }

    @Test
    fun aCommentAndAReplyAppearInTheCommentListAndOnTheServer() {
        val me = signIn("Commenter")
        val post = post(SocialTesting.newUser("Poster"), "talk ${System.nanoTime()}")
        val (home, list) = openFeed()
        waitForText(list, 0, ViewIds.textDescription, post.txDescription)

        row(list, 0).findViewById<View>(ViewIds.llFeedComment).performClick()
        // The cast to a nullable type lets the lookup give null until the comment sheet's fragment
        // has been added under its tag.
        val comments = waitFor { home.fragmentManager.findFragmentByTag("comment_fragment") as CommentListFragment? }
        val sheet = comments.view!!
        sheet.findViewById<EditText>(ViewIds.editComment).setText("Nice road")
        sheet.findViewById<View>(ViewIds.btnPostComment).performClick()
        // An emptied box is taken as the sign that the comment went out before the list is read.
        // takeIf gives null while the box still holds text.
        waitFor { sheet.findViewById<EditText>(ViewIds.editComment).text.takeIf { it.isEmpty() } }
        val commentList = sheet.findViewById<RecyclerView>(ViewIds.recyclerCommentList)
        waitForText(commentList, 0, ViewIds.textComment, "Nice road")

        // Tapping reply on the first comment makes the next post a reply. The last assertion finds
        // it under that comment's id rather than under the post.
        row(commentList, 0).findViewById<View>(ViewIds.textReply).performClick()
        sheet.findViewById<EditText>(ViewIds.editComment).setText("Thanks")
        sheet.findViewById<View>(ViewIds.btnPostComment).performClick()
        waitFor { sheet.findViewById<EditText>(ViewIds.editComment).text.takeIf { it.isEmpty() } }
        waitForText(sheet.findViewById(ViewIds.recyclerReplyList), 0, ViewIds.textComment, "Thanks")
        // Top-level comments are fetched by post id with a null parent. Replies are fetched with 0
        // for the post and the parent comment's id.
        val saved = social.comments(post.iPostId, null).single()
        assertEquals(listOf("Nice road", me.iUserId), listOf(saved.txComment, saved.iUserId))
        assertEquals("Thanks", social.comments(0, saved.iPostCommentId).single().txComment)

        // closing the comments adds both to the post's count in the feed
        (comments.dialog as Dialog).dismiss()
        // Both the comment and the reply must count, so the row is awaited until it shows " 2".
        waitForText(list, 0, ViewIds.textCommentFeed, " 2")
    }

    @Test
    fun hidingAPostRemovesItFromTheFeedForGood() {
        val (_, list, post) = feedWithPost("Hider")
        val menu = menuOf(list, 0)
        // another user's post: hide, the poster's profile and report, no delete
        assertEquals(listOf(R.id.opt1, R.id.opt2, R.id.opt4), menu.visible())
        // performIdentifierAction runs the item's handling as if opt1 had been picked from the
        // shown menu.
        menu.menu.performIdentifierAction(R.id.opt1, 0)
        // The negation is wrapped in takeIf so the block gives null for as long as the post is
        // still listed.
        waitFor { (!showsPost(list, post)).takeIf { it } }
        assertEquals(1, post.hiddenBy.size)
        // A fresh HomeActivity loads the feed again. row(again, 0) first waits for a bound row, so
        // the absence check isn't made on a list that hasn't loaded.
        val (_, again) = openFeed()
        row(again, 0)
        assertFalse(showsPost(again, post))
    }

    @Test
    fun reportingAPostTellsTheServerOnceAndSaysSo() {
        val (home, list, post) = feedWithPost("Reporter")
        // The first report must give the thank-you message and add exactly one entry to the post's
        // reportedBy.
        menuOf(list, 0).menu.performIdentifierAction(R.id.opt4, 0)
        home.showsMessage("Thank you. The post has been reported.")
        assertEquals(1, post.reportedBy.size)
        // a second report is refused with the server's message
        menuOf(list, 0).menu.performIdentifierAction(R.id.opt4, 0)
        // The same menu item picked again must end in the server's refusal text on screen.
        waitFor { home.shows("You have already reported this post.").takeIf { it } }
    }

    @Test
    fun deletingOwnPostAsksFirstThenRemovesIt() {
        // Here the signed-in user is the author, so the row menu shows opt5 alone.
        val me = signIn("Author")
        val post = post(me, "mine ${System.nanoTime()}")
        val (_, list) = openFeed()
        waitForText(list, 0, ViewIds.textDescription, post.txDescription)
        val menu = menuOf(list, 0)
        assertEquals(listOf(R.id.opt5), menu.visible())
        menu.menu.performIdentifierAction(R.id.opt5, 0)
        // Delete first opens a confirmation dialog. Its OK view has to be clicked before the post
        // leaves the list, and social.post then gives null for its id.
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.textDOk).performClick()
        waitFor { (!showsPost(list, post)).takeIf { it } }
        assertEquals(null, social.post(post.iPostId))
    }

    @Test
    fun shareSendsThePostsLinks() {
        val (home, list, post) = feedWithPost("Sharer")
        row(list, 0).findViewById<View>(ViewIds.llFeedShare).performClick()
        // Share starts a chooser that wraps the real send intent. That intent's EXTRA_TEXT must
        // end with the post link built from iPostId.
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is passed as the assertion message, so a failure prints what was actually
        // shared.
        assertTrue(text, text.endsWith("http://autofeed.example/feedpost?feed=${post.iPostId}"))
    }

    @Test
    fun thePostersNameOpensTheirProfile() {
        val (home, list, post) = feedWithPost("Visitor")
        row(list, 0).findViewById<View>(ViewIds.textUserName).performClick()
        val started = home.nextStarted()
        assertEquals(UserProfileActivityNwq::class.java.name, started.component!!.className)
        // The 0 default only comes back when the extra is missing, and then it fails to match the
        // poster's id.
        assertEquals(post.iUserId, started.getLongExtra("USER_ID", 0))
    }

    @Test
    fun aLocationNearTheZeroMeridianOpensInMaps() {
        // A longitude just below zero checks that the sign and decimals reach the link unchanged.
        // 51.5 and -0.12 appear as written, followed by the place name in parentheses.
        val (home, list, _) = feedWithPost("Traveller") { vLocation = "London"; dbLatitude = 51.5; dbLongitude = -0.12 }
        row(list, 0).findViewById<View>(ViewIds.textLocation).performClick()
        assertEquals("http://maps.google.com/maps?q=loc:51.5,-0.12 (London)", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun thePictureOpensFullScreen() {
        val url = "https://127.0.0.1:8443/example-bucket/feeds/1/road.jpg"
        // The post gets media type 1 and a picture URL, so its row has an imgPost view to click.
        val (home, list, _) = feedWithPost("Viewer") { tiMediaType = 1; vMediaFile = url }
        row(list, 0).findViewById<View>(ViewIds.imgPost).performClick()
        val started = home.nextStarted()
        assertEquals(UserProfileImageActivity::class.java.name, started.component!!.className)
        // The full-screen viewer gets the picture URL under the "userprofile" key.
        assertEquals(url, started.getStringExtra("userprofile"))
    }

    @Test
    fun aVideoPlaysInThePlayer() {
        val url = "https://127.0.0.1:8443/example-bucket/feeds/1/drive.mp4"
        // Media type 2 with a video URL gives the row a play button.
        val (home, list, _) = feedWithPost("Watcher") { tiMediaType = 2; vMediaFile = url }
        row(list, 0).findViewById<View>(ViewIds.imgPlayPause).performClick()
        // The player is built from the intent the play button started, so only that intent's
        // contents reach it.
        val player = Robolectric.buildActivity(VideoViewActivity::class.java, home.nextStarted()).setup().get()
        // Walks the view tree level by level from the videoview id. Each step maps the current
        // level to all children of its ViewGroups, and an empty level ends the sequence by giving
        // null. The first VideoView found below is the one whose URI is checked.
        val video = generateSequence(listOf<View>(player.findViewById(ViewIds.videoview))) { views ->
            views.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<VideoView>().first()
        assertEquals(url, shadowOf(video).videoURIString)
    }

    @Test
    fun theLikeCountOpensTheListOfWhoLiked() {
        val fan = newUser("Fan Number One")
        // The fan's like is added before the feed opens, so the likers list has that name at
        // position 0.
        val (home, list, post) = feedWithPost("Curious") { likes.add(fan.iUserId) }
        row(list, 0).findViewById<View>(ViewIds.textLikeFeed).performClick()
        val started = home.nextStarted()
        assertEquals(post.iPostId, started.getLongExtra("iPostId", 0))
        val likers = Robolectric.buildActivity(FeedLikeListActivity::class.java, started).setup().get()
        waitForText(likers.findViewById(ViewIds.recyclerFeedLikeList), 0, ViewIds.txtUserLikeName, "Fan Number One")
    }

    @Test
    fun aGuestIsAskedToRegisterInsteadOfLiking() {
        // The session becomes a guest one only after the feed has loaded, by rewriting the two
        // preference flags. The test therefore relies on the like tap reading them when it
        // happens.
        val (_, list, post) = feedWithPost("Guest") {}
        val prefs = PrefsHelper.getPrefs(list.context)
        PrefsHelper.putValue(prefs, "IS_LOGGED", false)
        PrefsHelper.putValue(prefs, "IS_GUEST", true)
        row(list, 0).findViewById<View>(ViewIds.llFeedLike).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is RegistrationRequiredDialog)
        // No like reaches the store, because the registration dialog comes up instead.
        assertTrue(post.likes.isEmpty())
    }

    @Test
    fun ownCommentsCanBeLikedEditedAndDeletedOthersOnlyLiked() {
        val (home, list, post) = feedWithPost("Editor")
        // The user's id is read back from the prefs that signIn filled, since feedWithPost returns
        // no user.
        val me = PrefsHelper.getPrefs(home).getLong("USER_ID", 0)
        social.addComment(post.iPostId, null, newUser("Other").iUserId, "Not mine")
        // The user's own comment is added last and is expected at position 0, with the other
        // user's comment at 1.
        val mine = social.addComment(post.iPostId, null, me, "Typo")
        row(list, 0).findViewById<View>(ViewIds.llFeedComment).performClick()
        val sheet = waitFor { (home.fragmentManager.findFragmentByTag("comment_fragment") as CommentListFragment?)?.view }
        val comments = sheet.findViewById<RecyclerView>(ViewIds.recyclerCommentList)
        waitForText(comments, 1, ViewIds.textComment, "Not mine")
        // Edit is hidden on a comment by someone else.
        assertEquals(View.GONE, row(comments, 1).findViewById<View>(ViewIds.textEdit).visibility)

        row(comments, 0).findViewById<View>(ViewIds.textLike).performClick()
        waitFor { mine.likes.contains(me).takeIf { it } }
        // Edit loads the comment's text into the same box used for new comments. Posting then
        // changes that comment in place, and the store's txComment follows.
        row(comments, 0).findViewById<View>(ViewIds.textEdit).performClick()
        assertEquals("Typo", sheet.findViewById<EditText>(ViewIds.editComment).text.toString())
        sheet.findViewById<EditText>(ViewIds.editComment).setText("Fixed")
        sheet.findViewById<View>(ViewIds.btnPostComment).performClick()
        waitForText(comments, 0, ViewIds.textComment, "Fixed")
        assertEquals("Fixed", mine.txComment)

        row(comments, 0).findViewById<View>(ViewIds.textDelete).performClick()
        // Delete asks first, and the other user's comment moves up to position 0 once the user's
        // own is gone.
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.textDOk).performClick()
        waitForText(comments, 0, ViewIds.textComment, "Not mine")
        assertEquals(null, social.comment(mine.iPostCommentId))
    }

    /** Opens the comments of the feed's top post; gives the sheet and its comment box. */
    private fun openComments(home: HomeActivity, list: RecyclerView): Pair<View, CustomClickableEditText> {
        row(list, 0).findViewById<View>(ViewIds.llFeedComment).performClick()
        // Reading the view through the nullable fragment makes the wait cover both the fragment
        // being added and its view being created.
        val sheet = waitFor { (home.fragmentManager.findFragmentByTag("comment_fragment") as CommentListFragment?)?.view }
        return sheet to sheet.findViewById(ViewIds.editComment)
    }

    @Test
    fun aCommentMentionsAUserTheServerOffersForTheTypedName() {
        val (home, list, post) = feedWithPost("Mentioner")
        val zoya = newUser("Zoya Krug")
        val (sheet, box) = openComments(home, list)
        // Typing "@" and the start of a name makes the box offer matching users through its
        // adapter.
        box.text!!.append("Ping @Zo")
        // firstOrNull gives null until the adapter holds the name, so the wait ends with the
        // offered entry's index.
        val offered = waitFor { box.adapter?.let { a -> (0 until a.count).firstOrNull { a.getItem(it) == "Zoya Krug" } } }
        // getView with a throwaway FrameLayout parent builds the suggestion row, and clicking it
        // picks the user as a tap in the dropdown would.
        box.adapter.getView(offered, null, FrameLayout(home)).performClick()
        // "@Zo" is replaced by the name with a space on each side, which leaves two spaces after
        // "Ping".
        assertEquals("Ping  Zoya Krug ", box.text.toString())
        sheet.findViewById<View>(ViewIds.btnPostComment).performClick()
        waitForText(sheet.findViewById(ViewIds.recyclerCommentList), 0, ViewIds.textComment, "Ping  Zoya Krug")
        // The stored text differs from the shown one: the mention is saved as #name|id# with the
        // user's id, while the list shows only the name.
        assertEquals("Ping  #Zoya Krug|${zoya.iUserId}#", social.comments(post.iPostId, null).single().txComment)
    }

    @Test
    fun anEditToAShorterTextSendsThatText() {
        val (home, list, post) = feedWithPost("Shortener")
        val mine = social.addComment(post.iPostId, null, PrefsHelper.getPrefs(home).getLong("USER_ID", 0), "Typo")
        val (sheet, box) = openComments(home, list)
        row(sheet.findViewById(ViewIds.recyclerCommentList), 0).findViewById<View>(ViewIds.textEdit).performClick()
        // The new text is shorter than the stored "Typo", and it must be sent as typed.
        box.setText("Fix")
        sheet.findViewById<View>(ViewIds.btnPostComment).performClick()
        waitFor { (mine.txComment == "Fix").takeIf { it } }
    }

    @Test
    fun backspaceOnAMentionAtTheEndRemovesTheWholeMention() {
        val (home, list, post) = feedWithPost("Deleter")
        // The stored text ends with a mention in the #name|id# form, which the edit box turns back
        // into the shown name.
        val mine = social.addComment(post.iPostId, null, PrefsHelper.getPrefs(home).getLong("USER_ID", 0), "Ping #Zoya Krug|18#")
        val (sheet, box) = openComments(home, list)
        row(sheet.findViewById(ViewIds.recyclerCommentList), 0).findViewById<View>(ViewIds.textEdit).performClick()
        // A single DEL key at the end removes the whole mention and its spaces, leaving exactly
        // "Ping".
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("Ping", box.text.toString())
        sheet.findViewById<View>(ViewIds.btnPostComment).performClick()
        waitFor { (mine.txComment == "Ping").takeIf { it } }
    }
}
