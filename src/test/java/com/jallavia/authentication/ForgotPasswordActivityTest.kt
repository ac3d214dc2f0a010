/*
 * Robolectric tests of the forgot-password screen, opened from LoginActivity's link. askFor builds
 * LoginActivity, follows the link, builds ForgotPasswordActivity from the started intent, types an
 * address and asks for the link. A registered address must put a mail in the backend outbox and
 * show a dialog whose OK closes the screen. An unknown address and an empty field must each show
 * their own message.
 */
package com.jallavia.authentication

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import com.jallavia.ads.showsMessage

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {

    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 1)
    }

    /** Forgot password as sign-in's link opens it, with this address typed and sent. */
    private fun askFor(email: String): ForgotPasswordActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<AppCompatTextView>(ViewIds.txtForgotPass).performClick()
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java, login.nextStarted()).setup().get()
        screen.findViewById<AppCompatEditText>(ViewIds.editEmail).setText(email)
        screen.findViewById<AppCompatButton>(ViewIds.btnGetLink).performClick()
        return screen
    }

    @Test
    fun registeredAddressGetsTheMailAndTheDialogClosesTheScreen() {
        val user = store.createUser("Lu", uniqueEmail("lu"), "secret123")
        val screen = askFor(user.vEmailId)
        // This waits for the latest dialog that is both showing and holding the OK view, and
        // ignores any other dialog.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<AppCompatTextView>(ViewIds.textOk) != null } }

        assertEquals(user.vEmailId, store.outbox().last().to)
        // The code in the newest outbox entry must equal the user's stored password.
        assertEquals(user.password, store.outbox().last().code)
        dialog.findViewById<AppCompatTextView>(ViewIds.textOk).performClick()
        // OK on the dialog is what finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun unknownOrMissingAddressShowsTheMessage() {
        // nanoTime in the address keeps it absent from the store.
        val unknown = askFor(uniqueEmail("nobody"))
        unknown.showsMessage("No account is registered with this e-mail address or number.")
        // An empty address is expected to be stopped with the please_enter_email text.
        val empty = askFor("")
        waitFor { empty.shows(empty.getString(R.string.please_enter_email)).takeIf { it } }
    }
}
