/*
 * Robolectric tests of a business's offer list screen, each started against the test servers. A
 * visitor sees the shop's card and offer rows and opens an offer's detail. The owner swipes a row
 * to reach its delete button and can delete the whole business. Each test builds a shop and
 * offers, signs a user in, and opens the screen through offersScreen with own set to match. It
 * then checks views, started intents, the market store and the saved preferences.
 */
package com.jallavia.business

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.ads.latestDialog
import com.jallavia.ads.market
import com.jallavia.ads.otherUser
import com.jallavia.ads.rows
import com.jallavia.ads.signedIn
import com.jallavia.ads.tap
import com.jallavia.ads.texts
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyOfferActivityTest {

    @Before
    fun setUp() {
        // Started before every test, ahead of any data the test creates.
        TestServers.start()
    }

    /** A finger drawn from the right edge of the row to its left. */
    private fun View.swipeLeft() {
        val time = SystemClock.uptimeMillis()
        // Every event uses the row's vertical middle, so the gesture stays horizontal.
        val y = height / 2f
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width - 10f, y, 0))
        // Each of the 10 moves shifts the finger left by width/12 at 10 ms steps. For a
        // 1200-px-wide row, x goes from 1190 down to 190, and the up event at 110 ms lands at
        // width/6, which is 200.
        for (step in 1..10) dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, width - 10f - step * width / 12f, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, width / 6f, y, 0))
    }

    @Test
    fun anotherShopsOffersShowWithItsFullCardAndOpenTheirDetail() {
        val shop = business(otherUser("Olga Owner"))
        val oil = offer(shop, "Oil change", "20")
        offer(shop, "Car wash", "10")
        signedIn("Bea Buyer")
        val screen = offersScreen(shop, own = false)

        val rows = screen.findViewById<RecyclerView>(ViewIds.recyclerOfferList).rows(2)
        // Row texts carry a ": " prefix. The offer code is OF followed by the id padded to six
        // digits, so id 42 shows as "OF000042".
        assertTrue(rows[0].texts().containsAll(listOf(": Oil change", ": 20 %", ": OF%06d".format(oil.iOfferId))))
        listOf("Olga's Garage", "DE123456", "+49 1701234567", "10115").forEach { assertTrue(it, screen.shows(it)) }
        // A visitor's view of the list hides the add-offer button.
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.imgBtnAddOffers).visibility)
        rows[0].performClick()
        val detail = screen.nextStarted()
        assertEquals(OfferDetailsActivity::class.java.name, detail.component!!.className)
        // The detail screen receives the tapped row's id as the offerId extra; a missing extra
        // would read as the default 0.
        assertEquals(oil.iOfferId, detail.getLongExtra("offerId", 0))
    }

    @Test
    fun theOwnerDeletesAnOfferFromBehindItsRow() {
        val shop = business(signedIn("Olga Owner"))
        val oil = offer(shop)
        val screen = offersScreen(shop, own = true)

        val row = screen.findViewById<RecyclerView>(ViewIds.recyclerOfferList).rows(1)[0]
        row.swipeLeft()
        // A foreground left edge below zero means the row slid left and uncovered the delete
        // button behind it.
        assertTrue(row.findViewById<View>(ViewIds.view_foreground).left < 0)
        row.findViewById<View>(ViewIds.btnDelete).performClick()
        // The offer is deleted only after the yes in the confirmation dialog.
        latestDialog(screen.getString(R.string.are_you_sure_you_want_to_delete_offer)).tap(screen.getString(R.string.yes))

        // The no-offers notice turning visible marks the list as emptied; takeIf keeps the lookup
        // null until then.
        waitFor { screen.findViewById<View>(ViewIds.txtNoOffer).takeIf { it.visibility == View.VISIBLE } }
        assertNull(market.offer(oil.iOfferId))
    }

    @Test
    fun theOwnerDeletesTheBusinessAndIsBackHome() {
        val shop = business(signedIn("Olga Owner"))
        offer(shop)
        val screen = offersScreen(shop, own = true)
        // Waits for the business card to load before tapping delete.
        waitFor { screen.shows("Olga's Garage").takeIf { it } }

        screen.findViewById<View>(ViewIds.imgDelete).performClick()
        latestDialog(screen.getString(R.string.are_you_sure_you_want_to_delete_business)).tap(screen.getString(R.string.yes))

        assertEquals(HomeActivity::class.java.name, screen.nextStarted().component!!.className)
        assertNull(market.business(shop.iBusinessDetailId))
        assertTrue(market.offers().none { it.iBusinessDetailId == shop.iBusinessDetailId })
        // A missing key would read as the -1 default, so 0 means the screen wrote the stored
        // business id back to 0 rather than removing it.
        assertEquals(0L, PrefsHelper.getPrefs(screen).getLong("iBusinessDetailId", -1))
    }
}
