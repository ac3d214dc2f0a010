/*
 * Robolectric tests of SelectLanguageActivity's check boxes and Continue button. The choice is
 * stored as an int under the language preference: 1 for English, and otherwise Russian text. A tap
 * on a box stores the choice, changes the resource locale and starts the screen again, so each
 * test builds the new screen from that intent and checks what carries over. In each test Continue
 * leads to LoginActivity. The last test also reads the sign-in screen's labels to show that the
 * language reaches the next screen.
 */
package com.jallavia.authentication

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import app.ids.ViewIds
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SelectLanguageActivityTest {

    @Test
    fun chosenLanguageIsSavedAndAppliedThenSignInOpens() {
        val screen = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        // Russian is the default before any choice
        assertEquals(true, screen.findViewById<AppCompatCheckBox>(ViewIds.cbRussia).isChecked)

        screen.findViewById<AppCompatCheckBox>(ViewIds.cbEnglish).performClick()
        // The English box stores 1, and the locale of this same screen's resources switches to en
        // at once.
        assertEquals(1, PrefsHelper.getPrefs(screen).getInt("language", 0))
        assertEquals("en", screen.resources.configuration.locale.language)

        // the screen restarts itself in the new language; Continue goes on to sign in
        val again = Robolectric.buildActivity(SelectLanguageActivity::class.java, screen.nextStarted()).setup().get()
        // The restarted screen shows English ticked, read back from the stored value.
        assertEquals(true, again.findViewById<AppCompatCheckBox>(ViewIds.cbEnglish).isChecked)
        again.findViewById<AppCompatButton>(ViewIds.btnContinue).performClick()
        assertEquals(LoginActivity::class.java.name, again.nextStarted().component!!.className)
        // The value is still 1 after Continue.
        assertEquals(1, PrefsHelper.getPrefs(again).getInt("language", 0))
    }

    @Test
    fun continuingWithNeitherBoxTickedKeepsTheLanguage() {
        // Starting from English (1) means the tap below clears a ticked box.
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 1)
        val screen = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        // a tap on the ticked box clears it
        screen.findViewById<AppCompatCheckBox>(ViewIds.cbEnglish).performClick()
        // With no box ticked, Continue keeps the stored 1 and the English locale.
        screen.findViewById<AppCompatButton>(ViewIds.btnContinue).performClick()
        assertEquals(LoginActivity::class.java.name, screen.nextStarted().component!!.className)
        assertEquals(1, PrefsHelper.getPrefs(screen).getInt("language", 0))
        assertEquals("en", screen.resources.configuration.locale.language)
    }

    @Test
    fun choosingRussianShowsTheSignInScreenInRussian() {
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "language", 1)
        val screen = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        // The English label is the baseline against which the Russian text is compared after the
        // switch.
        assertEquals("Continue", screen.findViewById<AppCompatButton>(ViewIds.btnContinue).text.toString())

        screen.findViewById<AppCompatCheckBox>(ViewIds.cbRussia).performClick()
        val again = Robolectric.buildActivity(SelectLanguageActivity::class.java, screen.nextStarted()).setup().get()
        // The restarted screen shows the same button in Russian.
        assertEquals("Продолжить", again.findViewById<AppCompatButton>(ViewIds.btnContinue).text.toString())
        again.findViewById<AppCompatButton>(ViewIds.btnContinue).performClick()

        // Sign-in is built from Continue's intent, and its button, password hint and forgot link
        // must all be in Russian.
        val signIn = Robolectric.buildActivity(LoginActivity::class.java, again.nextStarted()).setup().get()
        assertEquals("Войти", signIn.findViewById<AppCompatButton>(ViewIds.btnLogin).text.toString())
        assertEquals("Пароль", signIn.findViewById<AppCompatEditText>(ViewIds.editPassword).hint.toString())
        assertTrue(signIn.shows("Забыли пароль?"))
    }
}
