/*
 * Robolectric tests of the offer detail screen, opened as the offers list does with only an
 * offerId extra. With a signed-in user, one test checks the shown terms, the counted view, and the
 * intents started by tapping the owner's name, the location icon and the link. As a guest, the
 * other test checks that empty email and link rows are hidden. It also checks that a shop without
 * coordinates gives a dialog instead of a map, and that tapping the owner's name asks for
 * registration.
 */
package com.jallavia.business

import android.content.Intent
import android.view.View
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.ads.latestDialog
import com.jallavia.ads.otherUser
import com.jallavia.ads.signedIn
import com.jallavia.nextStarted
import com.jallavia.other.RegistrationRequiredDialog
import com.jallavia.shows
import com.jallavia.userprofile.UserProfileActivityNwq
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

@RunWith(RobolectricTestRunner::class)
class OfferDetailsActivityTest {

    @Before
    fun setUp() {
        TestServers.start()
    }

    /** As the offers lists open an offer. */
    private fun open(offerId: Long): OfferDetailsActivity = Robolectric.buildActivity(OfferDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OfferDetailsActivity::class.java).putExtra("offerId", offerId)).setup().get()

    @Test
    fun anOfferShowsItsTermsAndOpensTheOwnerTheMapAndTheLink() {
        val owner = otherUser("Olga Owner")
        val oil = offer(business(owner))
        signedIn("Bea Buyer")
        val screen = open(oil.iOfferId)

        // The offer code appearing marks the detail as loaded; the code is OF plus six digits, so
        // id 7 reads "OF000007".
        waitFor { screen.shows("OF%06d".format(oil.iOfferId)).takeIf { it } }
        listOf("20 %", "Olga Owner", "+49 1701234567", "Any car, any brand", "shop@garage.de", "garage.de").forEach { assertTrue(it, screen.shows(it)) }
        // Opening the screen once raised the offer's view count to 1.
        assertEquals(1, oil.iViews)
        screen.findViewById<View>(ViewIds.tvContactPersonName).performClick()
        val profile = screen.nextStarted()
        assertEquals(UserProfileActivityNwq::class.java.name, profile.component!!.className)
        // The profile screen gets the owner's user id under USER_ID.
        assertEquals(owner.iUserId, profile.getLongExtra("USER_ID", 0))
        screen.findViewById<View>(ViewIds.imgLocationOffer).performClick()
        // The map intent is built as loc:latitude,longitude from the shop's coordinates.
        assertEquals("http://maps.google.com/maps?q=loc:52.5,13.4", shadowOf(screen).nextStartedActivity.data.toString())
        screen.findViewById<View>(ViewIds.tvLink).performClick()
        assertEquals("http://garage.de", shadowOf(screen).nextStartedActivity.data.toString())
    }

    @Test
    fun aGuestIsAskedToRegisterAndAShopWithoutPlaceEmailOrLinkShowsLess() {
        // The shop's coordinates and the offer's email and link are cleared before the screen
        // opens, so it loads them empty.
        val shop = business(otherUser("Olga Owner")).apply { fLatitude = null; fLongitude = null }
        val oil = offer(shop).apply { vEmailId = null; txLink = null }
        val prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
        // Guest state comes from these two preference flags, set before the screen is built.
        PrefsHelper.putValue(prefs, "IS_LOGGED", false)
        PrefsHelper.putValue(prefs, "IS_GUEST", true)
        val screen = open(oil.iOfferId)

        waitFor { screen.shows("Olga Owner").takeIf { it } }
        listOf(ViewIds.lblEmail, ViewIds.tvEmail, ViewIds.lblLink, ViewIds.tvLink).forEach { assertEquals(View.GONE, screen.findViewById<View>(it).visibility) }
        screen.findViewById<View>(ViewIds.imgLocationOffer).performClick()
        // A shop without coordinates yields this message instead of a map intent.
        latestDialog(screen.getString(R.string.lbl_location_not_determined))
        screen.findViewById<View>(ViewIds.tvContactPersonName).performClick()
        // A guest tapping the owner's name gets the registration dialog rather than the profile.
        assertTrue(latestDialog() is RegistrationRequiredDialog)
    }
}
