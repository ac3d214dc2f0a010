/*
 * Robolectric tests of ChangePasswordActivity against the test backend store. The submit extension
 * fills the current, new and confirm fields in that order, giving each one focus first, then
 * presses the reset button. One test reaches the screen through the settings entry. It checks that
 * a wrong current password leaves the stored password unchanged, and that the right one replaces
 * it, closes the screen and shows a toast. The other test builds the screen directly and expects
 * mismatching new passwords to be stopped on the device.
 */
package com.jallavia.authentication

import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.jallavia.settings.openSettings
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {

    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
    }

    private fun ChangePasswordActivity.submit(current: String, new: String, confirm: String) {
        listOf(ViewIds.editCurrentPassword to current, ViewIds.editNewPassword to new, ViewIds.editConfirmNewPass to confirm)
            .forEach { (id, text) -> findViewById<EditText>(id).apply { shadowOf(this@submit).setCurrentFocus(this); setText(text) } }
        findViewById<android.view.View>(ViewIds.btnReset).performClick()
    }

    @Test
    fun wrongCurrentPasswordIsRefusedAndTheRightOneChangesIt() {
        // signInAs writes the session preferences, so settings and this screen run as a signed-in
        // user.
        val user = signInAs(store.createUser("Mo", uniqueEmail("mo"), "secret123"))
        val (home, settings) = openSettings()
        settings.requireView().findViewById<AppCompatTextView>(ViewIds.textManagePassword).performClick()
        // The screen is built from the intent that the manage-password tap started, so it receives
        // whatever settings passes.
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, home.nextStarted()).setup().get()

        screen.submit("wrong-one", "newsecret1", "newsecret1")
        waitFor { screen.shows("The current password is incorrect.").takeIf { it } }
        assertEquals("secret123", user.password)

        screen.submit("secret123", "newsecret1", "newsecret1")
        // Success shows as the screen finishing. takeIf maps false to null until that happens.
        waitFor { screen.isFinishing.takeIf { it } }
        assertEquals("newsecret1", user.password)
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun differingNewPasswordsAreCaughtBeforeTheServer() {
        val user = signInAs(store.createUser("Ned", uniqueEmail("ned"), "secret123"))
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        screen.submit("secret123", "newsecret1", "newsecret2")
        waitFor { screen.shows(screen.getString(com.jallavia.R.string.error_password_not_match)).takeIf { it } }
        // The screen stays open and the stored password is unchanged, so the mismatch never
        // reached the backend.
        assertFalse(screen.isFinishing)
        assertEquals("secret123", user.password)
    }
}
