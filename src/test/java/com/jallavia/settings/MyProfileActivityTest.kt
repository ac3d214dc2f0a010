/*
 * Drives the profile editor under Robolectric against the test servers. editor() signs a driver in
 * with a picture already on the file server, goes from home to the Profile tab and its edit icon,
 * and starts the editor from the intent home launched. Each test edits that screen, presses save
 * and waits until it finishes. It then checks the backend's user record and the file server's
 * objects. The first test also reads the result intent and the stored user name. The second checks
 * that the picture and the proximity flag survive a save that leaves them alone.
 */
package com.jallavia.settings

import android.Manifest
import android.app.Activity
import android.widget.EditText
import android.view.ViewGroup
import android.widget.Spinner
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.authentication.pickAndCrop
import com.jallavia.authentication.pictureFile
import com.jallavia.authentication.signInAs
import com.jallavia.authentication.uniqueEmail
import com.jallavia.home.HomeActivity
import com.jallavia.home.MainFragment
import com.jallavia.home.textsIn
import com.jallavia.nextStarted
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import com.network.model.UserMasterResponseFields
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.User

@RunWith(RobolectricTestRunner::class)
class MyProfileActivityTest {

    /**
     * Getters are evaluated on every access, so the store and the objects map are fetched only
     * after setUp has started the servers, not when the class is built.
     */
    private val store get() = TestServers.backend.store()
    private val files get() = TestServers.aws.objects()

    @Before
    fun setUp() {
        TestServers.start()
        // Granted before any screen starts, as for a user who already allowed the camera and
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** A signed-in driver with a profile picture on the file server, on the profile editor as the profile page opens it. */
    private fun editor(): Triple<User, String, MyProfileActivity> {
        // nanoTime makes the file name unique per call, so no two tests share an old-picture key
        // in the file store.
        val old = "old${System.nanoTime()}.png"
        // Three bytes are enough, because the tests only check whether this key is still present.
        files["/example-bucket/users/$old"] = byteArrayOf(1, 2, 3)
        // The fields are set inside apply, so the user is complete before it reaches signInAs. The
        // second test checks tiIsProxomity = 0, and vProfilePic points at the object written just
        // above.
        val user = signInAs(store.createUser("Vic", uniqueEmail("vic"), "secret123").apply {
            vCountry = "Germany"; vCity = "Hamburg"; vISDCode = "+49"; dDOB = "1990"; tiIsProxomity = 0
            vProfilePic = "https://127.0.0.1:8443/example-bucket/users/$old"
        })
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val bar = home.findViewById<ViewGroup>(ViewIds.bottom_bar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { "Profile" in textsIn(it) }.performClick()
        // waitFor retries until the profile page exists and has a view; pageAt can return null
        // before then.
        val page = waitFor { (home.supportFragmentManager.findFragmentByTag("main") as MainFragment).pageAt(MainFragment.PAGE_PROFILE)?.view }
        page.findViewById<android.view.View>(ViewIds.imgEditProfile).performClick()
        // The editor is built from the intent home recorded as started, so it gets the extras the
        // profile page passes.
        val screen = Robolectric.buildActivity(MyProfileActivity::class.java, home.nextStarted()).setup().get()
        // Once the city spinner shows Hamburg, the saved location is loaded into the form, and
        // later edits apply to a filled-in screen.
        waitFor { screen.findViewById<Spinner>(ViewIds.spinnerCity).selectedItem?.takeIf { it == "Hamburg" } }
        // Returns the old object's path so that callers can check whether the save deleted it.
        return Triple(user, "/example-bucket/users/$old", screen)
    }

    @Test
    fun newPictureReplacesTheOldOneOnTheFileServerAndTheProfileIsSaved() {
        val (user, oldPath, screen) = editor()
        val picture = pictureFile("me.png")
        screen.findViewById<android.view.View>(ViewIds.imgChangeProfile).performClick()
        screen.pickAndCrop(picture)
        screen.findViewById<EditText>(ViewIds.editName).setText("Vic Road")
        screen.findViewById<android.view.View>(ViewIds.btnSave).performClick()

        // takeIf turns false into null, so waitFor keeps polling until the screen finishes after
        // the save round trip.
        waitFor { screen.isFinishing.takeIf { it } }
        assertFalse(files.containsKey(oldPath))
        // The new key is the last path segment of the URL the server now holds for the user.
        val key = user.vProfilePic.substringAfterLast('/')
        assertArrayEquals(picture.readBytes(), files["/example-bucket/users/$key"])
        assertEquals("Vic Road", user.vName)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // RESPONSE carries the saved user back to the caller, and its picture must match the
        // server's.
        val saved = shadowOf(screen).resultIntent.getParcelableExtra<UserMasterResponseFields>("RESPONSE")!!
        assertEquals(user.vProfilePic, saved.vProfilePic)
        // The edited name also reaches the stored USER_NAME preference.
        assertEquals("Vic Road", PrefsHelper.getPrefs(screen).getString("USER_NAME", ""))
    }

    @Test
    fun savingWithoutANewPictureKeepsThePictureAndTheProximityVisibility() {
        val (user, oldPath, screen) = editor()
        // The URL is captured before saving, so the comparison is against the value the user had
        // when opening.
        val picture = user.vProfilePic
        screen.findViewById<EditText>(ViewIds.editWebsite).setText("example.com/vic")
        screen.findViewById<android.view.View>(ViewIds.btnSave).performClick()

        waitFor { screen.isFinishing.takeIf { it } }
        // Without a new picture, the old object stays on the file server.
        assertTrue(files.containsKey(oldPath))
        assertEquals(picture, user.vProfilePic)
        assertEquals("http://example.com/vic", user.vWebSite)
        assertEquals(0, user.tiIsProxomity)
    }
}
