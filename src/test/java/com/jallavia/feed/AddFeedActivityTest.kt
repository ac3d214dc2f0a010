/*
 * Walks a post from AddFeedActivity into the home feed. write fills the description.
 * postAndOpenFeed taps Post, then opens HomeActivity with the intent Post started. The feed list
 * is then checked against the posts stored by the social backend. The photo test feeds image pick
 * and crop results back to the screen and checks that the upload landed on the file server.
 */
package com.jallavia.feed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.feed.SocialTesting.signIn
import com.jallavia.feed.SocialTesting.social
import com.jallavia.feed.SocialTesting.waitForText
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AddFeedActivityTest {

    private fun write(screen: AddFeedActivity, text: String) = screen.findViewById<EditText>(ViewIds.editPostDescription).setText(text)

    /** Posts and follows the app to home's feed; gives the feed's list. */
    private fun postAndOpenFeed(screen: AddFeedActivity): RecyclerView {
        // Post must start a screen whose FROM extra marks the add-feed origin; home is built from
        // that very intent.
        screen.findViewById<View>(ViewIds.btnPost).performClick()
        val started = screen.nextStarted()
        assertEquals("AddFeed", started.getStringExtra("FROM"))
        val home = Robolectric.buildActivity(HomeActivity::class.java, started).setup().get()
        return home.findViewById(ViewIds.recyclerFeedList)
    }

    @Test
    fun aTextPostAppearsOnTopOfTheFeed() {
        val me = signIn("Writer")
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 2) // in Russian
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(ViewIds.imgBottomAdd).performClick() // the main screen's Add button
        val screen = Robolectric.buildActivity(AddFeedActivity::class.java, home.nextStarted()).setup().get()
        // nanoTime makes the text unique, so only this run's post can match.
        val text = "Fresh snow on the pass ${System.nanoTime()}"
        write(screen, text)
        // Row 0: the new post must be at the top of the list.
        waitForText(postAndOpenFeed(screen), 0, ViewIds.textDescription, text)
        assertEquals(me.iUserId, social.posts().first().iUserId)
        assertNull(social.posts().first().vLocation) // no place chosen: the label is not sent as one
    }

    @Test
    fun aPhotoPostIsUploadedAndShownFromTheFileServer() {
        val me = signIn("Photographer")
        // Granted up front so the photo flow is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A real 32 by 18 PNG whose bytes are later compared with the uploaded object.
        val picture = File.createTempFile("road", ".png").apply { ImageIO.write(BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", this) }
        val screen = Robolectric.buildActivity(AddFeedActivity::class.java).setup().get()
        screen.findViewById<View>(ViewIds.llAddPhotoVideo).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.llChooseImage).performClick()
        // the user picks the picture, then keeps the crop as it is
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("EXTRA_IMAGE_FILE", picture).putExtra("EXTRA_IMAGE_PATH", arrayListOf(picture.path)))
        val crop = shadowOf(screen).nextStartedActivityForResult
        // The crop result points back to the same file, so the upload carries the picture's own
        // bytes.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(picture)))
        // Clears the pick and crop starts so that nextStarted in postAndOpenFeed sees the intent
        // Post starts.
        shadowOf(screen).clearNextStartedActivities()
        write(screen, "Sunset ${System.nanoTime()}")

        val list = postAndOpenFeed(screen)
        val post = social.posts().first()
        waitForText(list, 0, ViewIds.textDescription, post.txDescription)
        // The path is rebuilt from the stored URL's file name, under the poster's own folder.
        val path = "/example-bucket/feeds/${me.iUserId}/" + post.vMediaFile.substringAfterLast('/')
        assertEquals("https://127.0.0.1:8443$path", post.vMediaFile)
        // The file server must hold exactly the picture's bytes under that path.
        assertArrayEquals(picture.readBytes(), TestServers.aws.objects()[path])
        assertEquals(1, post.tiMediaType)
    }

    @Test
    fun anEmptyPostIsRefusedWithTheScreensMessage() {
        signIn("Silent")
        val before = social.posts().size
        val screen = Robolectric.buildActivity(AddFeedActivity::class.java).setup().get()
        // Only spaces, so the description counts as empty.
        write(screen, "   ")
        screen.findViewById<View>(ViewIds.btnPost).performClick()
        waitFor { screen.shows(screen.getString(R.string.please_enter_post_description)).takeIf { it } }
        // No post is added and the screen stays open.
        assertEquals(before, social.posts().size)
        assertFalse(screen.isFinishing)
    }
}
