/*
 * Robolectric tests of the sign-up flow, which SignUpActivity runs as pages of a CustomViewPager.
 * openSignUp reaches the screen through LoginActivity's entry. fillFirstPage types the name, the
 * e-mail and a fixed password, waits until the city spinner has a selected item, then presses
 * Next. The full path goes on through the type page, where a spinner on SignUpTypeFragment must
 * also be loaded, to page 2. There the code mailed to the address is read from the backend outbox
 * and typed into the pin boxes. The other tests cover gender under Russian text and the first
 * page's checks.
 */
package com.jallavia.authentication

import android.content.Context
import android.os.Looper
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.goodiebag.pinview.Pinview
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.home.HomeActivity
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
import java.time.Duration
import com.jallavia.ads.showsMessage

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest {

    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 1)
    }

    /** Sign-up as LoginActivity's entry opens it. */
    private fun openSignUp(): SignUpActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<LinearLayout>(ViewIds.llSignUp).performClick()
        return Robolectric.buildActivity(SignUpActivity::class.java, login.nextStarted()).setup().get()
    }

    private fun SignUpActivity.fillFirstPage(name: String, email: String) {
        findViewById<AppCompatEditText>(ViewIds.editName).setText(name)
        findViewById<AppCompatEditText>(ViewIds.editEmail).setText(email)
        findViewById<AppCompatEditText>(ViewIds.editPassword).setText("secret123")
        // A spinner's selectedItem is null while it has no items, so this waits for the city list
        // to load before Next.
        waitFor { findViewById<AppCompatSpinner>(ViewIds.spinnerCity).selectedItem }
        findViewById<AppCompatButton>(ViewIds.btnNext).performClick()
    }

    @Test
    fun newUserSignsUpVerifiesByEmailAndReachesTheTutorialThenHome() {
        val email = uniqueEmail("dana")
        val screen = openSignUp()
        screen.fillFirstPage("Dana Road", email)
        // the verification page offers the address typed before
        assertEquals(email, screen.findViewById<AppCompatEditText>(ViewIds.editEmailVerification).text.toString())
        // This is the same wait for the spinner on the type fragment. single() fails if that
        // fragment is absent or added twice.
        waitFor { screen.supportFragmentManager.fragments.filterIsInstance<SignUpTypeFragment>().single().requireView().findViewById<AppCompatSpinner>(ViewIds.ccp).selectedItem }
        screen.findViewById<AppCompatButton>(ViewIds.btnNextType).performClick()

        // The backend user is looked up only once the pager has reached index 2, the page showing
        // the address being verified.
        waitFor { screen.findViewById<com.jallavia.other.CustomViewPager>(ViewIds.vpSignUp).currentItem.takeIf { it == 2 } }
        val user = waitFor { store.userByEmail(email) }
        // With that spinner left untouched, the stored country is expected to be Russia.
        assertEquals("Russia", user.vCountry)
        assertEquals(email, screen.findViewById<AppCompatTextView>(ViewIds.txtVerifyNumber).text.toString())
        // The newest code mailed to this address is typed one digit per box.
        screen.findViewById<Pinview>(ViewIds.pinView).type(store.outbox().lastCode(email))

        waitFor { PrefsHelper.getPrefs(screen).getBoolean("IS_LOGGED", false).takeIf { it } }
        // Once IS_LOGGED is true, the main looper runs three seconds of posted work before the
        // next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val tutorial = screen.nextStarted()
        assertEquals(TutorialScreen::class.java.name, tutorial.component!!.className)
        val prefs = PrefsHelper.getPrefs(screen)
        assertEquals(user.iUserId, prefs.getLong("USER_ID", 0))
        assertEquals(user.iUserId, store.userByToken(prefs.getString("AUTHORIZATION", ""))!!.iUserId)
        assertTrue(user.verified)
        assertEquals(user.iUserId.toString(), screen.getSharedPreferences("XMPP", Context.MODE_PRIVATE).getString("JID", ""))
    }

    @Test
    fun womanSigningUpInRussianIsStoredAsFemale() {
        // Language 2 replaces setUp's 1 before the screen is built, so its texts are Russian, as
        // the Женский check shows.
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 2)
        val email = uniqueEmail("olga")
        val screen = openSignUp()
        // Index 1 of the gender spinner is expected to reach the backend as tiGender 2.
        val gender = screen.findViewById<AppCompatSpinner>(ViewIds.spinnerGender).apply { setSelection(1) }
        assertEquals("Женский", gender.selectedItem)
        screen.fillFirstPage("Olga Road", email)
        // The user record is expected to exist once the type page's Next is pressed, and only its
        // gender is checked.
        screen.findViewById<AppCompatButton>(ViewIds.btnNextType).performClick()
        assertEquals(2, waitFor { store.userByEmail(email) }.tiGender)
    }

    @Test
    fun emptyNameOrBadEmailShowsTheMessageAndStaysOnTheFirstPage() {
        val screen = openSignUp()
        screen.fillFirstPage("", uniqueEmail("x"))
        // An empty name is refused first, with the please_enter_name message.
        screen.showsMessage(screen.getString(R.string.please_enter_name))
        screen.fillFirstPage("Eve", "not-an-address")
        waitFor { screen.shows(screen.getString(R.string.please_enter_valid_email)).takeIf { it } }
        // After a malformed address, the pager must still sit at page 0.
        assertEquals(0, screen.findViewById<com.jallavia.other.CustomViewPager>(ViewIds.vpSignUp).currentItem)
    }
}
