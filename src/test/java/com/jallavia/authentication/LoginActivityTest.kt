/*
 * Robolectric tests of LoginActivity's exits: password sign-in, the error paths and guest entry.
 * signIn builds a fresh screen, types the e-mail and password and presses the login button. Each
 * test then reads the next started intent and the shared preferences. A successful sign-in must
 * open HomeActivity and store a session whose AUTHORIZATION token the backend maps back to the
 * same user, and it must store that user's id in the XMPP preferences.
 */
package com.jallavia.authentication

import android.content.Context
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.jallavia.ads.showsMessage

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
        // English chosen on the language screen before
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 1)
    }

    private fun signIn(email: String, password: String): LoginActivity {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.findViewById<AppCompatEditText>(ViewIds.editEmail).setText(email)
        screen.findViewById<AppCompatEditText>(ViewIds.editPassword).setText(password)
        screen.findViewById<AppCompatButton>(ViewIds.btnLogin).performClick()
        return screen
    }

    @Test
    fun signInWithAStoredUserSavesTheSessionAndOpensHome() {
        // nanoTime in the address keeps each run's user separate in the store.
        val user = store.createUser("Ana Driver", "ana${System.nanoTime()}@example.com", "secret123")
        val screen = signIn(user.vEmailId, "secret123")

        assertEquals(HomeActivity::class.java.name, screen.nextStarted().component!!.className)
        val prefs = PrefsHelper.getPrefs(screen)
        assertTrue(prefs.getBoolean("IS_LOGGED", false))
        assertEquals(user.iUserId, prefs.getLong("USER_ID", 0))
        // This proves the stored token is one the backend issued for this user, not just any
        // string.
        assertEquals(user.iUserId, store.userByToken(prefs.getString("AUTHORIZATION", ""))!!.iUserId)
        assertEquals("Ana Driver", prefs.getString("USER_NAME", ""))
        // the chat account is open under the user's id
        assertEquals(user.iUserId.toString(), screen.getSharedPreferences("XMPP", Context.MODE_PRIVATE).getString("JID", ""))
    }

    @Test
    fun wrongPasswordOrAnEmptyFieldShowsTheMessageAndStays() {
        val user = store.createUser("Bo", "bo${System.nanoTime()}@example.com", "secret123")
        // A wrong password must leave IS_LOGGED unset or false; false is also the default read
        // when the key is absent.
        val wrong = signIn(user.vEmailId, "nope")
        wrong.showsMessage("The password is incorrect.")
        assertFalse(PrefsHelper.getPrefs(wrong).getBoolean("IS_LOGGED", false))

        // A blank e-mail with a valid password is expected to be caught with the
        // please_enter_email text.
        val empty = signIn("", "secret123")
        waitFor { empty.shows(empty.getString(com.jallavia.R.string.please_enter_email)).takeIf { it } }
    }

    @Test
    fun guestEntryOpensHome() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The skip link needs no account, and only the guest flag is checked besides the home
        // intent.
        screen.findViewById<AppCompatTextView>(ViewIds.txtSkipNow).performClick()
        assertEquals(HomeActivity::class.java.name, screen.nextStarted().component!!.className)
        assertTrue(PrefsHelper.getPrefs(screen).getBoolean("IS_GUEST", false))
    }
}
