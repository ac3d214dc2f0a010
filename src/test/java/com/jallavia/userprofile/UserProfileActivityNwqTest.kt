/*
 * Tests the profile screen a viewer sees of another user. It is opened as a home-list row opens
 * it, with a HomeResponseFields under RESPONSE. Each test signs in a viewer, creates the other
 * user and seeds the backend (images, videos, ratings, buddies, subscriptions, posts) before
 * opening. It then acts on the screen and checks both the view and the backend record. Screens
 * that the profile starts (chat, lists, blocking, viewers, gallery, player) are built from the
 * intent it started, so they receive exactly its extras.
 */
package com.jallavia.userprofile

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.business.UserProfileImageActivity
import com.jallavia.chat.ChatActivity
import com.jallavia.home.SubscriptionActivity
import com.jallavia.home.UserDetailOtherActivity
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.waitFor
import com.network.model.HomeResponseFields
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stub.backend.User
import com.jallavia.ads.showsMessage

@RunWith(RobolectricTestRunner::class)
class UserProfileActivityNwqTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = startServersBeforeTheApp()
    }

    /**
     * Getters re-read the store on each access, so the tests see the latest profile data and
     * subscription records.
     */
    private val data get() = TestServers.backend.store().profileData()
    private val subscriptions get() = TestServers.backend.store().home()

    @Before
    fun setUp() {
        TestServers.start()
    }

    /** Opens the profile as a row of the home list does (the row's user under RESPONSE) and waits for it to load. */
    private fun openProfile(user: User): UserProfileActivityNwq {
        // Only the id and name are filled in, so everything else the screen shows must come from
        // its own server requests.
        val row = HomeResponseFields(iUserId = user.iUserId, vName = user.vName)
        val intent = Intent(RuntimeEnvironment.getApplication(), UserProfileActivityNwq::class.java).putExtra("RESPONSE", row)
        val screen = Robolectric.buildActivity(UserProfileActivityNwq::class.java, intent).setup().get()
        // The name is already in the row, so this may pass before the server answers. Checks on
        // server-only fields wait for those fields separately, as the email check does.
        waitFor { screen.shows(user.vName).takeIf { it } }
        return screen
    }

    private fun UserProfileActivityNwq.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theProfileShowsTheUserAndTheirAboutTab() {
        signedIn("Viewer")
        // The About text and website are set on the backend user after creation, before the
        // profile is opened.
        val other = otherUser("Olga Racer").apply { txAbout = "Rally driver"; vWebSite = "olga.example" }
        data.addImage(other.iUserId, "https://127.0.0.1:8443/example-bucket/users/1.png")
        val screen = openProfile(other)
        assertEquals("Subscribers (0)", screen.text(ViewIds.txtSubscribers))
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.btnSubscribe).visibility)
        // The email is only known after the profile loads, so it is awaited. trim() ignores any
        // padding around the shown text.
        waitFor { (screen.text(ViewIds.textEmail).trim() == other.vEmailId).takeIf { it } }
        assertEquals("olga.example", screen.text(ViewIds.textWebsite).trim())
        // "Photos: 1/10" counts the single image added above.
        assertTrue(screen.shows("Rally driver") && screen.shows("Photos: 1/10"))
        assertEquals("0", screen.text(ViewIds.textLikeCountImage))
    }

    @Test
    fun theStarAddsAndRemovesTheBuddy() {
        val me = signedIn("Ben")
        val other = otherUser("Bea")
        val screen = openProfile(other)
        screen.findViewById<View>(ViewIds.imgStar).performClick()
        screen.showsMessage("Bea has been added to your buddies.")
        // buddiesOf is the viewer's buddy set on the server, and the star adds the other user to
        // it.
        assertTrue(other.iUserId in data.buddiesOf(me.iUserId))

        screen.findViewById<View>(ViewIds.imgStar).performClick()
        waitFor { screen.shows("Bea has been removed from your buddies.").takeIf { it } }
        assertFalse(other.iUserId in data.buddiesOf(me.iUserId))
    }

    @Test
    fun subscribeAndUnsubscribeReachTheServerAndTheCounts() {
        val me = signedIn("Sia")
        val other = otherUser("Stan")
        val screen = openProfile(other)
        screen.findViewById<View>(ViewIds.btnSubscribe).performClick()
        // The count rising to 1 marks the server's answer to the subscribe request.
        waitFor { (screen.text(ViewIds.txtSubscribers) == "Subscribers (1)").takeIf { it } }
        assertNotNull(subscriptions.subscription(me.iUserId, other.iUserId))
        // After subscribing, the unsubscribe button takes the subscribe button's place.
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.btnUnSubscribe).visibility)

        screen.findViewById<View>(ViewIds.btnUnSubscribe).performClick()
        waitFor { (screen.text(ViewIds.txtSubscribers) == "Subscribers (0)").takeIf { it } }
        assertNull(subscriptions.subscription(me.iUserId, other.iUserId))
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.btnSubscribe).visibility)
    }

    @Test
    fun aRatingIsStoredAndTheNewAverageShown() {
        val me = signedIn("Rita")
        val other = otherUser("Rob")
        // Ratings are keyed by rater id. One earlier rating of 2 makes the starting average 2.0.
        data.ratingsOf(other.iUserId)[otherUser("Earlier").iUserId] = 2f
        val screen = openProfile(other)
        assertEquals("2.0", screen.text(ViewIds.userRatingBar))
        screen.findViewById<View>(ViewIds.userRatingBar).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog opens at the current average.
        assertEquals(2f, dialog.findViewById<RatingBar>(ViewIds.ratingBarUser).rating)
        dialog.findViewById<RatingBar>(ViewIds.ratingBarUser).rating = 5f
        dialog.findViewById<View>(ViewIds.btnSubmit).performClick()
        // With the viewer's 5 added to the earlier 2, the average is (2 + 5) / 2 = 3.5.
        waitFor { (screen.text(ViewIds.userRatingBar) == "3.5").takeIf { it } }
        // The viewer's rating is stored under their own id.
        assertEquals(5f, data.ratingsOf(other.iUserId)[me.iUserId])
    }

    @Test
    fun messageOpensTheChatWithTheUser() {
        signedIn("Mia")
        val other = otherUser("Max")
        val screen = openProfile(other)
        screen.findViewById<View>(ViewIds.btnSendMessage).performClick()
        val chat = screen.nextStarted()
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat is addressed by the other user's id, passed as a string.
        assertEquals(other.iUserId.toString(), chat.getStringExtra("JID"))
        assertEquals("Max", chat.getStringExtra("USER_NAME"))
    }

    @Test
    fun theCountsOpenTheSubscribersAndSubscriptionsLists() {
        val me = signedIn("Lea")
        val other = otherUser("Leo")
        // One subscription from the viewer to the other user, made before opening, so the count is
        // 1.
        subscriptions.subscribe(me.iUserId, other.iUserId)
        val screen = openProfile(other)
        screen.findViewById<View>(ViewIds.txtSubscribers).performClick()
        val lists = screen.nextStarted()
        assertEquals(SubscriptionActivity::class.java.name, lists.component!!.className)
        assertEquals(other.iUserId, lists.getLongExtra("USER_ID", 0))
        // The subscriber total is passed as a string, not a number.
        assertEquals("1", lists.getStringExtra("total_subscribers"))
        // The default true makes a missing extra fail, so is_profile must really be false.
        assertFalse(lists.getBooleanExtra("is_profile", true))
    }

    @Test
    fun moreOpensBlockingAndABlockReachesTheServer() {
        val me = signedIn("Kai")
        val other = otherUser("Kim")
        val screen = openProfile(other)
        screen.findViewById<View>(ViewIds.imgRightNav).performClick()
        val more = screen.nextStarted()
        assertEquals(UserDetailOtherActivity::class.java.name, more.component!!.className)
        // 0 before blocking. The default -1 makes a missing extra fail.
        assertEquals(0, more.getIntExtra("is_block", -1))
        val detail = Robolectric.buildActivity(UserDetailOtherActivity::class.java, more).setup().get()
        detail.findViewById<View>(ViewIds.tvBlockBuddy).performClick()
        // The detail screen finishes once the block is done.
        waitFor { detail.isFinishing.takeIf { it } }
        // The blocked user is now in the viewer's blocked set on the server.
        assertTrue(other.iUserId in me.blocked)

        // the profile now knows, and "more" says so instead of blocking again
        val again = openProfile(other)
        again.findViewById<View>(ViewIds.imgRightNav).performClick()
        // A newly opened profile passes 1. The default 0 would fail if the extra were missing.
        assertEquals(1, again.nextStarted().getIntExtra("is_block", 0))
    }

    @Test
    fun thePictureAndTheQrCodeOpenFullScreen() {
        signedIn("Pia")
        val other = otherUser("Paul").apply {
            vProfilePic = "https://127.0.0.1:8443/example-bucket/users/paul.png"
            vQrCodeImg = "https://127.0.0.1:8443/example-bucket/qr/paul.png"
        }
        val screen = openProfile(other)
        screen.findViewById<View>(ViewIds.imgUserProfile).performClick()
        val picture = screen.nextStarted()
        assertEquals(UserProfileImageActivity::class.java.name, picture.component!!.className)
        // The full-screen viewer gets the picture URL under userprofile, and the QR code uses the
        // same key.
        assertEquals(other.vProfilePic, picture.getStringExtra("userprofile"))
        screen.findViewById<View>(ViewIds.imgQrCode).performClick()
        val qr = screen.nextStarted()
        assertEquals(other.vQrCodeImg, qr.getStringExtra("userprofile"))
        // the viewer shows the picture under the user's name
        val viewer = Robolectric.buildActivity(UserProfileImageActivity::class.java, qr).setup().get()
        // The viewer also shows the name of the user the picture belongs to.
        assertTrue(viewer.shows("Paul"))
    }

    @Test
    fun aPhotoLikeOnTheAboutTabIsCounted() {
        val me = signedIn("Liv")
        val other = otherUser("Lou")
        val photo = data.addImage(other.iUserId, "https://127.0.0.1:8443/example-bucket/users/2.png")
        val screen = openProfile(other)
        // waitFor returns the view once the About images have been built.
        waitFor { screen.findViewById<View>(ViewIds.llBottomImageAbout) }.performClick()
        val reopened = screen.nextStarted()
        assertEquals(UserProfileActivityNwq::class.java.name, reopened.component!!.className)
        // The tap reopens the same profile activity for the same user.
        assertEquals(other.iUserId, reopened.getLongExtra("USER_ID", 0))
        // The like is already recorded on the server when the reopen intent is read.
        assertEquals(1, photo.likes[me.iUserId])
        val again = Robolectric.buildActivity(UserProfileActivityNwq::class.java, reopened).setup().get()
        // The reopened screen loads the new like count from the server.
        waitFor { (again.findViewById<TextView>(ViewIds.textLikeCountImage)?.text == "1").takeIf { it } }
    }

    @Test
    fun aPhotoOpensFullScreenWhereALikeIsCounted() {
        val me = signedIn("Ada")
        val other = otherUser("Abe")
        data.addImage(other.iUserId, "https://127.0.0.1:8443/example-bucket/users/3.png")
        val second = data.addImage(other.iUserId, "https://127.0.0.1:8443/example-bucket/users/4.png")
        val screen = openProfile(other)
        // Waits until both images are in the strip. Child 1 is the second image added.
        val strip = waitFor { screen.findViewById<android.view.ViewGroup>(ViewIds.llAboutImages).takeIf { it.childCount == 2 } }
        strip.getChildAt(1).findViewById<View>(ViewIds.imgAboutProfile).performClick()
        val started = screen.nextStarted()
        assertEquals(com.jallavia.business.MultipleImageActivity::class.java.name, started.component!!.className)
        val gallery = Robolectric.buildActivity(com.jallavia.business.MultipleImageActivity::class.java, started).setup().get()
        gallery.findViewById<View>(ViewIds.imgLikeFav).performClick()
        waitFor { (gallery.findViewById<TextView>(ViewIds.textLikeCount).text == "1").takeIf { it } }
        // The like lands on the second image, the one that was tapped, not the first.
        assertEquals(1, second.likes[me.iUserId])
    }

    @Test
    fun aSecondTapOnALikedPhotoDoesNotCountItAgain() {
        signedIn("Ida")
        val other = otherUser("Ivo")
        data.addImage(other.iUserId, "https://127.0.0.1:8443/example-bucket/users/5.png")
        val screen = openProfile(other)
        waitFor { screen.findViewById<android.view.ViewGroup>(ViewIds.llAboutImages).takeIf { it.childCount == 1 } }
            .getChildAt(0).findViewById<View>(ViewIds.imgAboutProfile).performClick()
        val gallery = Robolectric.buildActivity(com.jallavia.business.MultipleImageActivity::class.java, screen.nextStarted()).setup().get()
        val like = gallery.findViewById<View>(ViewIds.imgLikeFav)
        like.performClick()
        waitFor { (gallery.findViewById<TextView>(ViewIds.textLikeCount).text == "1").takeIf { it } }
        like.performClick()
        // Waits until the latest dialog, if there is one, is no longer showing, so the second
        // tap's request has ended before the count is read.
        waitFor { (ShadowDialog.getLatestDialog()?.isShowing != true).takeIf { it } }
        // The count stays at 1, so a repeated like is not counted.
        assertEquals("1", gallery.findViewById<TextView>(ViewIds.textLikeCount).text.toString())
    }

    @Test
    fun removingABuddyAlreadyRemovedElsewhereShowsTheServersMessage() {
        val me = signedIn("Nat")
        val other = otherUser("Ned")
        // The buddy exists when the profile loads, so the star starts in the "buddy" state.
        data.buddiesOf(me.iUserId).add(other.iUserId)
        val screen = openProfile(other)
        // meanwhile the user removes the buddy on another phone
        data.buddiesOf(me.iUserId).remove(other.iUserId)
        screen.findViewById<View>(ViewIds.imgStar).performClick()
        // The tap sends a removal for a buddy the server no longer has, and the server's message
        // is shown.
        waitFor { screen.shows("Ned is not one of your buddies.").takeIf { it } }
    }

    @Test
    fun aVideoPlaysFullScreenWhereALikeIsCounted() {
        val me = signedIn("Vic")
        val other = otherUser("Vera")
        // The video record holds the video URL and a second URL for its image.
        val video = data.addVideo(other.iUserId, "https://127.0.0.1:8443/example-bucket/users/v.mp4", "https://127.0.0.1:8443/example-bucket/users/v.png")
        val screen = openProfile(other)
        waitFor { screen.findViewById<View>(ViewIds.imgVideo) }.performClick()
        val started = screen.nextStarted()
        assertEquals(video.url, started.getStringExtra("VIDEO_URL"))
        // The profile finishes as it starts the player.
        assertTrue(screen.isFinishing)
        val player = Robolectric.buildActivity(com.jallavia.feed.VideoViewAboutUsActivity::class.java, started).setup().get()
        player.findViewById<View>(ViewIds.imgLikeFavVideo).performClick()
        waitFor { (player.findViewById<TextView>(ViewIds.textLikeCountVideo).text == "1").takeIf { it } }
        assertEquals(1, video.likes[me.iUserId])
        // a second tap takes the like back, on the screen and on the server
        player.findViewById<View>(ViewIds.imgLikeFavVideo).performClick()
        waitFor { (player.findViewById<TextView>(ViewIds.textLikeCountVideo).text == "0").takeIf { it } }
        // The unlike removes the viewer's entry from the likes map instead of setting it to zero.
        assertNull(video.likes[me.iUserId])
    }

    @Test
    fun thePostsTabShowsPostsOnlyToSubscribers() {
        signedIn("Tia")
        val other = otherUser("Tom")
        // A post by the other user, so the list has something to show once the viewer subscribes.
        TestServers.backend.store().social().addPost(other.iUserId, null, "Tom's ride")
        val screen = openProfile(other)
        screen.findViewById<View>(ViewIds.textPosts).performClick()
        waitFor { screen.shows("Subscribe to this user to see their posts").takeIf { it } }
        // Before subscribing, the list is hidden and only the prompt shows.
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.recyclerUserFeeds).visibility)

        screen.findViewById<View>(ViewIds.btnSubscribe).performClick()
        // the list shows once the subscription is in and Tom's post has come
        waitFor { screen.findViewById<RecyclerView>(ViewIds.recyclerUserFeeds)?.takeIf { it.visibility == View.VISIBLE && it.adapter!!.itemCount > 0 } }
        // Once posts show, the "no feed" text is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.txtNoFeed).visibility)
    }
}
