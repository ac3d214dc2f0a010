/*
 * Tests the About tab of the user's own profile. It covers editing the text through a dialog,
 * adding a photo through the picker, deleting it, and a delete attempted offline. Servers start
 * once per class before the app, and setUp starts them again before each test. Each test seeds the
 * signed-in user and data, builds home, opens the Profile tab and waits for the photo count before
 * acting. Results are checked both on screen and in the backend's profile data.
 */
package com.jallavia.userprofile

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.home.HomeActivity
import com.jallavia.shows
import com.jallavia.waitFor
import net.alhazmy13.mediapicker.Image.ImagePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AboutUsFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = startServersBeforeTheApp()
    }

    /**
     * Re-read on every access, so the profile data is taken from the store as it is at that
     * moment.
     */
    private val data get() = TestServers.backend.store().profileData()

    @Before
    fun setUp() {
        TestServers.start()
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theOwnAboutTabEditsTheTextAndAddsAndDeletesAPhoto() {
        val me = signedIn("Ola")
        // the user let the app use the camera and storage before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.tapTab(ViewIds.imgBottomProfile)
        // The photo count label marks the tab as loaded. The ?. allows for the view not existing
        // yet while waitFor polls.
        waitFor { (home.findViewById<TextView>(ViewIds.textCountPhotos)?.text == "Photos (0/10)").takeIf { it } }

        home.findViewById<View>(ViewIds.txtAddAbout).performClick()
        // The About text is edited in the dialog that opens from txtAddAbout and submitted from
        // there.
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(ViewIds.msgEdt).setText("Night driver")
            findViewById<View>(ViewIds.btnSubmitDialog).performClick()
        }
        waitFor { home.shows("Night driver").takeIf { it } }
        // The text reaches the server's user record as well as the screen.
        assertEquals("Night driver", me.txAbout)

        // Three dialogs in sequence: the count label opens one, "add image" opens the next, and
        // "take picture" starts the picker.
        home.findViewById<View>(ViewIds.textCountLabel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.textAddImage).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btnTakePicture).performClick()
        val photo = pictureFile("me.png")
        // The result carries both the file and its path list, the two extras the picker returns.
        home.answerPicker(Intent().putExtra(ImagePicker.EXTRA_IMAGE_FILE, photo).putStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH, arrayListOf(photo.path)))
        waitFor { (home.text(ViewIds.textCountPhotos) == "Photos (1/10)").takeIf { it } }
        // single() fails unless exactly one image record was stored for the user.
        val stored = data.images(me.iUserId).single()
        // The uploaded object is looked up by the last segment of the stored image's URL.
        assertTrue(TestServers.aws.objects().containsKey("/example-bucket/users/" + stored.url.substringAfterLast('/')))

        // Child 0 of the strip is the only photo, and its cancel icon deletes it.
        home.findViewById<LinearLayout>(ViewIds.llAboutImages).getChildAt(0).findViewById<View>(ViewIds.ivCancleImage).performClick()
        waitFor { (home.text(ViewIds.textCountPhotos) == "Photos (0/10)").takeIf { it } }
        assertTrue(data.images(me.iUserId).isEmpty())
    }

    @Test
    fun deletingAPhotoWhileOfflineLeavesNoProgressDialogBlockingTheScreen() {
        val me = signedIn("Oda")
        data.addImage(me.iUserId, "https://127.0.0.1:8443/example-bucket/users/oda.png")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.tapTab(ViewIds.imgBottomProfile)
        waitFor { (home.findViewById<TextView>(ViewIds.textCountPhotos)?.text == "Photos (1/10)").takeIf { it } }
        // Waits for any loading dialog from opening the tab to close, so the later check sees only
        // what the delete leaves behind.
        waitFor { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing }.takeIf { it } }

        val connectivity = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the device reports that it is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        home.findViewById<LinearLayout>(ViewIds.llAboutImages).getChildAt(0).findViewById<View>(ViewIds.ivCancleImage).performClick()

        // Checked at once after the click, with no wait, so a progress dialog left showing by the
        // offline delete fails here.
        assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing })
        // The image is still on the server, because the delete never went out.
        assertEquals(1, data.images(me.iUserId).size)
    }
}
