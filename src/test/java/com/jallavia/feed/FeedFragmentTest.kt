package com.jallavia.feed

import android.app.Dialog
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.feed.SocialTesting.row
import com.jallavia.feed.SocialTesting.signIn
import com.jallavia.feed.SocialTesting.social
import com.jallavia.feed.SocialTesting.store
import com.jallavia.feed.SocialTesting.tapTab
import com.jallavia.feed.SocialTesting.text
import com.jallavia.feed.SocialTesting.waitForText
import com.jallavia.home.HomeActivity
import com.jallavia.other.CommentListFragment
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stub.backend.SocialData

@RunWith(RobolectricTestRunner::class)
class FeedFragmentTest {

    /** Signs in, opens home and taps the feed tab; gives the feed's list. */
    private fun openFeed(): Pair<HomeActivity, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tapTab(home, ViewIds.imgFeed)
        return home to home.findViewById(ViewIds.recyclerFeedList)
    }

    private fun post(author: stub.backend.User, text: String): SocialData.Post = social.addPost(author.iUserId, null, text)

    @Test
    fun feedShowsTheServersPostsNewestFirst() {
        signIn("Reader")
        val author = SocialTesting.newUser("Poster")
        val tag = System.nanoTime()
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

        row(list, 0).findViewById<View>(ViewIds.llFeedLike).performClick()
        waitForText(list, 0, ViewIds.textLikeFeed, " 1")
        assertEquals(setOf(me.iUserId), post.likes)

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
        val comments = waitFor { home.fragmentManager.findFragmentByTag("comment_fragment") as CommentListFragment? }
        val sheet = comments.view!!
        sheet.findViewById<EditText>(ViewIds.editComment).setText("Nice road")
        sheet.findViewById<View>(ViewIds.btnPostComment).performClick()
        val commentList = sheet.findViewById<RecyclerView>(ViewIds.recyclerCommentList)
        waitForText(commentList, 0, ViewIds.textComment, "Nice road")

        row(commentList, 0).findViewById<View>(ViewIds.textReply).performClick()
        sheet.findViewById<EditText>(ViewIds.editComment).setText("Thanks")
        sheet.findViewById<View>(ViewIds.btnPostComment).performClick()
        waitForText(sheet.findViewById(ViewIds.recyclerReplyList), 0, ViewIds.textComment, "Thanks")
        val saved = social.comments(post.iPostId, null).single()
        assertEquals(listOf("Nice road", me.iUserId), listOf(saved.txComment, saved.iUserId))
        assertEquals("Thanks", social.comments(0, saved.iPostCommentId).single().txComment)

        // closing the comments adds both to the post's count in the feed
        (comments.dialog as Dialog).dismiss()
        waitForText(list, 0, ViewIds.textCommentFeed, " 2")
    }
}
