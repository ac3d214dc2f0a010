/*
 * Checks that the terms and help pages opened from settings show HTML stored on the backend,
 * rendered as plain text. Setup signs in a new user, and the test stores the two pages under the
 * keys "terms" and "help".
 */
package com.jallavia.settings

import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.authentication.signInAs
import com.jallavia.authentication.uniqueEmail
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentPageActivityTest {

    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
        signInAs(store.createUser("Ola", uniqueEmail("ola"), "secret123"))
    }

    @Test
    fun termsAndHelpShowTheServersText() {
        // Holds a heading, a paragraph and a link, to check all three in the rendered text.
        store.putContentPage("terms", "Terms", "<h3>Terms</h3><p>Drive safely, <a href=\"https://example.com/rules\">rules</a>.</p>")
        store.putContentPage("help", "Help", "<p>Pull down to refresh the map.</p>")
        val (home, settings) = openSettings()

        settings.requireView().findViewById<AppCompatTextView>(ViewIds.textTerms).performClick()
        val terms = Robolectric.buildActivity(ContentPageActivity::class.java, home.nextStarted()).setup().get()
        // The title comes from the app's own string resource, not from the stored page title.
        assertEquals(terms.getString(com.jallavia.R.string.termscond), terms.findViewById<TextView>(ViewIds.textTitle).text.toString())
        val text = waitFor { terms.findViewById<TextView>(ViewIds.textDetail).text.takeIf { it.isNotEmpty() } }
        // Rendered, the heading is followed by a blank line and the link keeps only its text. trim
        // drops the newlines the HTML rendering leaves at the ends.
        assertEquals("Terms\n\nDrive safely, rules.", text.toString().trim())

        settings.requireView().findViewById<AppCompatTextView>(ViewIds.textHelpFaq).performClick()
        // Help opens HelpFaqActivity rather than ContentPageActivity.
        val help = Robolectric.buildActivity(HelpFaqActivity::class.java, home.nextStarted()).setup().get()
        waitFor { help.findViewById<TextView>(ViewIds.textDetail).text.toString().trim().takeIf { it == "Pull down to refresh the map." } }
    }
}
