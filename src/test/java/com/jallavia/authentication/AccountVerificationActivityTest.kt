/*
 * Robolectric tests of the licence-upload screen that is reached through sign-in. Each test first
 * calls licenceScreen, which creates a backend user, signs in on LoginActivity and builds
 * AccountVerificationActivity from the intent that sign-in started, so the screen gets the extras
 * the login passed. One test picks and crops a picture through pickAndCrop, then checks the
 * backend record, the uploaded object and a preference flag. The other submits with no picture and
 * then skips. Both expect VerifyPhoneNumberActivity next, carrying the user's e-mail.
 */
package com.jallavia.authentication

import android.Manifest
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import app.ids.ViewIds
import com.makeramen.roundedimageview.RoundedImageView
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountVerificationActivityTest {

    /**
     * A getter, not a stored field: each use calls TestServers.backend.store() again, so the tests
     * read the store that is current after setUp.
     */
    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
        val app = RuntimeEnvironment.getApplication()
        // Language 1 is stored before any activity is built, as the other sign-in tests do.
        PrefsHelper.putValue(PrefsHelper.getPrefs(app), "language", 1)
        // Both permissions are granted on the application's shadow before the screen exists, so
        // the screen never finds them missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** An emergency driver who has not uploaded a licence yet signs in: LoginActivity opens the licence screen. */
    private fun licenceScreen(): Pair<stub.backend.User, AccountVerificationActivity> {
        // The account is made unverified with tiUserType 2, so that sign-in leads to the licence
        // screen and not home.
        val user = store.createUser("Ivo", uniqueEmail("ivo"), "secret123").apply { tiUserType = 2; verified = false }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<AppCompatEditText>(ViewIds.editEmail).setText(user.vEmailId)
        login.findViewById<AppCompatEditText>(ViewIds.editPassword).setText("secret123")
        login.findViewById<AppCompatButton>(ViewIds.btnLogin).performClick()
        val intent = login.nextStarted()
        // This fails early if sign-in went anywhere else, before a screen is built from that
        // intent.
        assertEquals(AccountVerificationActivity::class.java.name, intent.component!!.className)
        return user to Robolectric.buildActivity(AccountVerificationActivity::class.java, intent).setup().get()
    }

    @Test
    fun pickedLicenceIsUploadedReportedAndVerificationFollows() {
        val (user, screen) = licenceScreen()
        val picture = pictureFile("licence.png")
        // The tap on the camera image must come first: pickAndCrop answers the picker and then the
        // crop screen, in the order the screen starts them.
        screen.findViewById<RoundedImageView>(ViewIds.imgCameraEmrg).performClick()
        screen.pickAndCrop(picture)
        screen.findViewById<AppCompatButton>(ViewIds.btnOk).performClick()
        val next = screen.nextStarted()
        assertEquals(VerifyPhoneNumberActivity::class.java.name, next.component!!.className)
        assertEquals(user.vEmailId, next.getStringExtra("email"))
        // The backend record marks the licence as added (1). The bytes are then looked up under
        // the user's id and the picture name the backend stored.
        assertEquals(1, user.tiIsAddedProfId)
        assertArrayEquals(picture.readBytes(), TestServers.aws.objects()["/example-bucket/licences/${user.iUserId}/${user.vProfessionalIDPic}"])
        assertTrue(PrefsHelper.getPrefs(screen).getBoolean("is_licence_addded", false))
    }

    @Test
    fun submitWithoutAPictureAsksForOneAndSkipGoesToVerification() {
        val (user, screen) = licenceScreen()
        // Pressing OK with nothing picked must bring up the upload_account_id prompt. takeIf turns
        // a false check into null, so only a true result is non-null.
        screen.findViewById<AppCompatButton>(ViewIds.btnOk).performClick()
        waitFor { screen.shows(screen.getString(R.string.upload_account_id)).takeIf { it } }

        screen.findViewById<AppCompatButton>(ViewIds.btnSkip).performClick()
        val next = screen.nextStarted()
        assertEquals(VerifyPhoneNumberActivity::class.java.name, next.component!!.className)
        assertEquals(user.vEmailId, next.getStringExtra("email"))
        // Skipping leaves the value at 0, where an upload sets it to 1.
        assertEquals(0, user.tiIsAddedProfId)
    }
}
