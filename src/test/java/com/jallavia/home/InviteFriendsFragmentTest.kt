/*
 * Drives the invite-friends page of the home screen through the real fragment, against the stub
 * servers that TestServers.start brings up before each test. invitePage signs a fresh user in,
 * builds HomeActivity, taps the drawer's invite row and waits until an InviteFriendsFragment has a
 * view. add types one entry into the invite field and clicks the add button, which should turn the
 * entry into a chip row in rvInvitedFriends. The invite button sends every chip to the backend,
 * and the first test confirms delivery by reading the stub backend's outbox.
 */
package com.jallavia.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import com.jallavia.R
import com.jallavia.TestServers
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

@RunWith(RobolectricTestRunner::class)
class InviteFriendsFragmentTest {

    @Before
    fun setUp() = TestServers.start()

    /** Home, then the drawer's invite item. */
    private fun invitePage(): HomeActivity {
        signIn(user("Inviting Driver"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.tapDrawerItem(2)
        // The fragment's view is null until it has been created, so waiting for a non-null view
        // ensures the page's fields exist before add looks them up.
        waitFor { home.supportFragmentManager.fragments.firstOrNull { it is InviteFriendsFragment && it.view != null } }
        return home
    }

    private fun HomeActivity.add(text: String) {
        findViewById<TextInputEditText>(ViewIds.etInvite).setText(text)
        findViewById<View>(ViewIds.btnAdd).performClick()
    }

    @Test
    fun inviteWithAnEmailAndANumberReachesBoth() {
        val home = invitePage()
        val email = "pal${System.nanoTime()}@example.com"
        home.add(email)
        home.add("07700900123")
        // A number typed with a leading zero is expected back as the picker's country code
        // followed by the digits after that zero; if the picker showed +44, 07700900123 would
        // become +447700900123.
        val phone = home.findViewById<CountryCodePicker>(ViewIds.countryCodePicker).selectedCountryCodeWithPlus + "7700900123"
        val chips = home.findViewById<RecyclerView>(ViewIds.rvInvitedFriends)
        // rows() lays the list out first, so both chips are bound and read in the order they were
        // added.
        assertEquals(listOf(email, phone), chips.rows().map { it.findViewById<TextView>(ViewIds.tvInviteMember).text.toString() })

        home.findViewById<View>(ViewIds.btnInvite).performClick()
        waitFor { home.shows("Your invitations have been sent.").takeIf { it } }
        val sentTo = TestServers.backend.outbox().messages().map { it.to }
        assertTrue(sentTo.contains(email) && sentTo.contains(phone))
        // After a successful send the chip list is expected to be empty again.
        assertEquals(0, chips.adapter!!.itemCount)
    }

    @Test
    fun nothingToInviteKeepsTheButtonsOffAndAMalformedEntryIsRefused() {
        val home = invitePage()
        assertFalse(home.findViewById<View>(ViewIds.btnAdd).isEnabled)
        assertFalse(home.findViewById<View>(ViewIds.btnInvite).isEnabled)

        // This entry is neither a valid e-mail nor a number the page accepts, so it is refused
        // with the invalid e-mail error and no chip is added.
        home.add("1.234567")
        waitFor { home.shows(home.getString(R.string.error_invalid_email)).takeIf { it } }
        assertEquals(0, home.findViewById<RecyclerView>(ViewIds.rvInvitedFriends).adapter!!.itemCount)
        assertFalse(home.findViewById<View>(ViewIds.btnInvite).isEnabled)
    }
}
