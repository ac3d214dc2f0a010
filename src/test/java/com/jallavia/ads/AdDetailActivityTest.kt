/*
 * Drives AdDetailActivity against the stub backend. Each test seeds users and a car ad through the
 * market helpers, opens the screen with the extras its callers send, and checks the texts it
 * shows, the screens it starts and the records the stub server holds afterwards. Views are found
 * through ViewIds and dialogs through latestDialog. Every wait goes through waitFor, which runs
 * the main looper while the server calls are answered.
 */
package com.jallavia.ads

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.chat.ChatActivity
import com.jallavia.chat.model.ChatMessage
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
import stub.backend.Market

@RunWith(RobolectricTestRunner::class)
class AdDetailActivityTest {

    @Before
    fun setUp() {
        // The servers are lazy, so only the first call in the JVM starts them; later calls find
        // them already up.
        TestServers.start()
    }

    /** As the user's ads list and the notifications open an ad. */
    private fun open(adId: Long, extend: Boolean = false): AdDetailActivity = Robolectric.buildActivity(
        AdDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AdDetailActivity::class.java)
            .putExtra("ad_id", adId).putExtra("ad_name", "Ad").putExtra("is_extend", extend).putExtra("is_car_ad", true)
    ).setup().get()

    /**
     * Returns the view only once it is visible, polling for up to 20 s.
     */
    private fun AdDetailActivity.visible(id: Int): View = waitFor { findViewById<View>(id).takeIf { it.visibility == View.VISIBLE } }

    @Test
    fun anAdShowsItsPriceCarDetailsSellerAndPhotos() {
        val ad = carAd(otherUser("Sam Seller"))
        signedIn("Bea Buyer")
        val screen = open(ad.iAdId)

        // Waits for the seller's name as the sign that the ad has loaded, then checks the other
        // texts without waiting.
        waitFor { screen.shows("Sam Seller").takeIf { it } }
        // The expected texts follow carAd's fields: price 15000.0 shows as "EUR 15000", mileage
        // 80000f as "80000.0", and engine volume 1.6 as "1.6 i " with its trailing space.
        listOf("EUR 15000", "One owner", "Volkswagen", "Golf", "Diesel", "Automatic", "Estate", "80000.0", "1.6 i ", "Berlin")
            .forEach { assertTrue(it, screen.shows(it)) }
        // carAd adds one media entry, so the photo pager has one page.
        assertEquals(1, screen.findViewById<ViewPager>(ViewIds.vpAds).adapter!!.count)
        // The viewer is not the seller, so the sold button stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.btnSold).visibility)
    }

    @Test
    fun theOwnerMarksTheAdSold() {
        val ad = carAd(signedIn("Olga Owner"))
        val screen = open(ad.iAdId)

        screen.visible(ViewIds.btnSold).performClick()
        latestDialog().tap(screen.getString(R.string.yes))

        // Marking the ad sold finishes the screen with RESULT_OK, and the stub's record then
        // carries tiIsSold = 1.
        waitFor { screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(1, ad.tiIsSold)
    }

    @Test
    fun theOwnerExtendsTheAdFromTheExpiryNotice() {
        val ad = carAd(signedIn("Eli Owner"))
        val expiry = ad.expiresAt
        val screen = open(ad.iAdId, extend = true)

        // The is_extend extra makes this button show, and the button hides again once the
        // extension is done.
        val extend = screen.visible(ViewIds.btnExtendExpireDate)
        extend.performClick()

        waitFor { (extend.visibility == View.GONE).takeIf { it } }
        // 30 days in seconds: 30 × 24 × 3600 = 2,592,000 added to the old expiry.
        assertEquals(expiry + 30 * 24 * 3600, ad.expiresAt)
    }

    @Test
    fun aBuyersOfferReachesTheServerAndOpensTheChatWithIt() {
        val ad = carAd(otherUser("Sam Seller"))
        signedIn("Bea Buyer")
        val screen = open(ad.iAdId)

        screen.visible(ViewIds.llUserDetails).performClick()
        // The make-an-offer entry of the seller pop-up opens a second dialog that holds the offer
        // field.
        latestDialog().tap(screen.getString(R.string.make_an_offer))
        val dialog = latestDialog()
        dialog.findViewById<EditText>(ViewIds.etOffer).setText("14000")
        dialog.findViewById<View>(ViewIds.btnSubmit).performClick()

        val chat = screen.nextStarted()
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(ad.iUserId.toString(), chat.getStringExtra("JID"))
        // The chat opens on the seller's id as JID and carries the offer text; the double spaces
        // around "EUR 14000" are part of the expected text.
        assertEquals("Bea Buyer made an offer of  EUR 14000  for Volkswagen", chat.getParcelableExtra<ChatMessage>("extra_data")!!.messageText)
        // The stub market must hold exactly one price offer for this ad, of 14000.0.
        assertEquals(14000.0, market.priceOffers().single { it.iAdId == ad.iAdId }.fPrice, 0.0)
    }

    @Test
    fun theSellerPopUpOpensTheProfileTheChatAndTheDialer() {
        val seller = otherUser("Sam Seller")
        val ad = carAd(seller)
        signedIn("Bea Buyer")
        val screen = open(ad.iAdId)
        val row = screen.visible(ViewIds.llUserDetails)

        // The pop-up is opened anew for each of its three entries.
        row.performClick()
        latestDialog().tap(screen.getString(R.string.view_profile))
        val profile = screen.nextStarted()
        assertEquals(UserProfileActivityNwq::class.java.name, profile.component!!.className)
        assertEquals(seller.iUserId, profile.getLongExtra("USER_ID", 0))

        row.performClick()
        latestDialog().tap(screen.getString(R.string.message))
        assertEquals(seller.iUserId.toString(), screen.nextStarted().getStringExtra("JID"))

        row.performClick()
        latestDialog().tap(screen.getString(R.string.call))
        // Read straight from the queue, because nextStarted skips intents without a component, and
        // a dial intent has none.
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The number is the ISD code followed by the mobile number, for example tel:+491701234567.
        assertEquals("tel:${seller.vISDCode}${seller.vMobileNumber}", dial.data.toString())
    }

    @Test
    fun theLocationOpensInMaps() {
        val ad = carAd(otherUser("Sam Seller"))
        signedIn("Bea Buyer")
        val screen = open(ad.iAdId)

        waitFor { screen.shows("Berlin").takeIf { it } }
        screen.findViewById<View>(ViewIds.llLocation).performClick()

        val maps = shadowOf(screen).nextStartedActivity
        assertEquals("com.google.android.apps.maps", maps.`package`)
        // Built from carAd's coordinates 52.52 and 13.40 (printed as 13.4), with the place name in
        // brackets.
        assertEquals("http://maps.google.com/maps?q=loc:52.52,13.4 (Berlin)", maps.data.toString())
    }

    @Test
    fun aGuestIsAskedToRegisterAndAGoneAdShowsTheServersMessage() {
        val ad: Market.Ad = carAd(otherUser("Sam Seller")).apply { tiShowTelePhone = 0 }
        signedIn("Gus Guest")
        // Overrides the guest flag that signedIn stored as false.
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "IS_GUEST", true)
        val screen = open(ad.iAdId)

        screen.visible(ViewIds.llUserDetails).performClick()
        val popUp = latestDialog()
        assertEquals(View.GONE, popUp.findViewById<View>(ViewIds.textReportPost).visibility)
        popUp.tap(screen.getString(R.string.make_an_offer))
        // A guest who taps make-an-offer gets the registration dialog instead of the offer form.
        assertTrue(latestDialog() is RegistrationRequiredDialog)

        // An id the stub market never handed out. The screen must show the server's message as a
        // snackbar, and showsMessage waits until it goes away.
        val gone = open(999_999)
        gone.showsMessage("This ad does not exist any more.")
    }
}
