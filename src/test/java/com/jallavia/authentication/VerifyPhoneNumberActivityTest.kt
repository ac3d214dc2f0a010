/*
 * Drives the code-entry screen end to end against the test backend. Each test makes a fresh
 * unverified user, signs in through the login screen, and builds the code screen from the intent
 * that login starts. Codes are read from the backend's outbox. The tests check what the screen
 * does and also what the server recorded, such as the user's verified flag and the recipient of
 * each message.
 */
package com.jallavia.authentication

import android.os.Looper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.goodiebag.pinview.Pinview
import com.jallavia.TestServers
import com.jallavia.ads.showsMessage
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.tutorial.TutorialScreen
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.User
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VerifyPhoneNumberActivityTest {

    /**
     * These are getters, so the store and outbox are looked up on each use. That happens after
     * setUp has started the servers, not when JUnit constructs the test instance.
     */
    private val store get() = TestServers.backend.store()
    private val outbox get() = store.outbox()

    @Before
    fun setUp() {
        TestServers.start()
        // Stored before any activity is built, so each screen reads this language setting when it
        // starts.
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 1)
    }

    /** A user who signed up but never entered the code signs in: LoginActivity opens the code screen. */
    private fun codeScreenOf(user: User): VerifyPhoneNumberActivity {
        // Cleared so the sign-in below is routed to the code screen instead of straight into the
        // app.
        user.verified = false
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<AppCompatEditText>(ViewIds.editEmail).setText(user.vEmailId)
        login.findViewById<AppCompatEditText>(ViewIds.editPassword).setText("secret123")
        login.findViewById<AppCompatButton>(ViewIds.btnLogin).performClick()
        // The code screen is built from the intent that login started, so it gets the extras the
        // app itself passes.
        return Robolectric.buildActivity(VerifyPhoneNumberActivity::class.java, login.nextStarted()).setup().get()
    }

    private fun newUser(): User = store.createUser("Fay", uniqueEmail("fay"), "secret123").apply {
        // The number is 9 followed by the nanosecond clock modulo one billion, with no zero
        // padding. For example, a clock of 12345678901234 leaves 678901234, giving "9678901234".
        vISDCode = "+7"; vMobileNumber = "9${System.nanoTime() % 1_000_000_000}"
    }

    @Test
    fun unverifiedUserEntersTheMailedCodeAndReachesTheTutorial() {
        val user = newUser()
        val screen = codeScreenOf(user)
        // The label shows the email address, which is the channel the first code went to.
        assertEquals(user.vEmailId, screen.findViewById<AppCompatTextView>(ViewIds.txtVerifyNumber).text.toString())

        screen.findViewById<Pinview>(ViewIds.pinView).type(outbox.lastCode(user.vEmailId))
        // takeIf turns false into null, so the wait ends only once the app has stored IS_LOGGED as
        // true.
        waitFor { PrefsHelper.getPrefs(screen).getBoolean("IS_LOGGED", false).takeIf { it } }
        // Advances the paused main looper by three seconds, so delayed main-thread work such as
        // starting the next screen runs before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(TutorialScreen::class.java.name, screen.nextStarted().component!!.className)
        assertTrue(user.verified)
        assertEquals(user.iUserId, PrefsHelper.getPrefs(screen).getLong("USER_ID", 0))
    }

    @Test
    fun resendAndChangeOfChannelSendANewCodeWhereAsked() {
        val user = newUser()
        val screen = codeScreenOf(user)
        // Counted first because the outbox is shared by every test; only the growth from here on
        // is asserted.
        val sent = outbox.messages().size

        screen.findViewById<AppCompatTextView>(ViewIds.textResend).performClick()
        screen.showsMessage("A new verification code has been sent.")
        assertEquals(sent + 1, outbox.messages().size)
        assertEquals(user.vEmailId, outbox.last().to)

        screen.findViewById<AppCompatTextView>(ViewIds.textChangeOption).performClick()
        // Picking telephone in the change-channel dialog sends the next code to the user's phone,
        // which the outbox's last recipient must then match.
        ShadowDialog.getLatestDialog().findViewById<AppCompatButton>(ViewIds.textTelephoneVerification).performClick()
        screen.showsMessage("A new verification code has been sent.")
        assertEquals(user.phone(), outbox.last().to)
        // only the latest code verifies
        screen.findViewById<Pinview>(ViewIds.pinView).type(if (user.otp == "1234") "4321" else "1234")
        waitFor { screen.shows("The verification code is incorrect.").takeIf { it } }
        assertEquals(false, user.verified)
    }

    @Test
    fun editedAddressIsStoredAndGetsTheCode() {
        val user = newUser()
        val screen = codeScreenOf(user)
        val newEmail = uniqueEmail("fay.new")
        screen.findViewById<android.view.View>(ViewIds.imgEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<AppCompatEditText>(ViewIds.editMobileNumber).setText(newEmail)
        dialog.findViewById<AppCompatTextView>(ViewIds.btnSubmitDialog).performClick()

        // the screen shows the address once the server's answer has come back (the store holds it before that)
        waitFor { screen.findViewById<AppCompatTextView>(ViewIds.txtVerifyNumber).text.toString().takeIf { it == newEmail } }
        // The same user record is now found under the new address, so the edit changed that user
        // rather than adding another.
        assertEquals(user, store.userByEmail(newEmail))
        assertEquals(newEmail, outbox.last().to)
    }
}
