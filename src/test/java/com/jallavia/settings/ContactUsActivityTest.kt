/*
 * Checks the contact form opened from settings. Submitting with only a description shows the
 * empty-title alert. A full submit finishes the screen and stores one message on the backend whose
 * fields match the user's id and email, the typed name, the chosen title and the description.
 */
package com.jallavia.settings

import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.authentication.signInAs
import com.jallavia.authentication.uniqueEmail
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactUsActivityTest {

    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
    }

    @Test
    fun messageReachesTheServerAndAnEmptyTitleIsRefused() {
        val user = signInAs(store.createUser("Pia", uniqueEmail("pia"), "secret123"))
        val (home, settings) = openSettings()
        settings.requireView().findViewById<AppCompatTextView>(ViewIds.textContactUs).performClick()
        val screen = Robolectric.buildActivity(ContactUsActivity::class.java, home.nextStarted()).setup().get()
        val submit = screen.findViewById<android.view.View>(ViewIds.btnSubmit)

        screen.findViewById<EditText>(ViewIds.etDesc).setText("The map does not load.")
        submit.performClick()
        // The spinner is still untouched here, so the screen must refuse with the empty-title
        // alert.
        waitFor { screen.shows(screen.getString(R.string.alert_empty_title)).takeIf { it } }

        // Position 1 picks the second entry of contactUsTitles, the same entry the stored title is
        // compared with below.
        screen.findViewById<Spinner>(ViewIds.spinTitles).setSelection(1)
        screen.findViewById<EditText>(ViewIds.etName).setText("Map problem")
        submit.performClick()
        waitFor { screen.isFinishing.takeIf { it } }
        // last() takes the newest stored message, the one this submit sent.
        val sent = store.contactMessages().last()
        // No email is typed, so the stored email must be the signed-in account's own.
        assertEquals(listOf(user.iUserId, "Map problem", user.vEmailId, screen.resources.getStringArray(R.array.contactUsTitles)[1], "The map does not load."),
            listOf(sent.iUserId, sent.vName, sent.vEmailId, sent.vTitle, sent.txMessage))
    }
}
