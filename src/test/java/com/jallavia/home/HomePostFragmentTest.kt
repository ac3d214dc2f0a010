/*
 * Robolectric test of the shops list on the home tab. It places three shops at fixed distances
 * north of a random point and signs in another user. It grants location and plays a fix at that
 * point before home starts. Then it checks that the shops tab lists the two nearer shops, nearest
 * first, and that tapping one opens its offer screen with its id.
 */
package com.jallavia.home

import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.business.MyOfferActivity
import com.jallavia.nextStarted
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class HomePostFragmentTest {

    /**
     * Random origin kept between -60 and 60 latitude and -170 and 170 longitude, so the offsets
     * added below stay valid coordinates.
     */
    private val lat = Random.nextDouble(-60.0, 60.0)
    private val lng = Random.nextDouble(-170.0, 170.0)

    @Before
    fun setUp() = TestServers.start()

    @Test
    fun shopsTabListsTheBusinessesNearestFirstAndOpensTheTappedOne() {
        val owner = user("Shop Owner")
        // Shops at 0.01, 0.5 and 5 degrees of latitude from the origin; only two rows are
        // expected, so the one 5 degrees away falls outside what is listed.
        shop(owner, "Far Tyres", lat + 0.5, lng)
        val near = shop(owner, "Corner Garage", lat + 0.01, lng)
        shop(owner, "Other City Parts", lat + 5, lng)
        signIn(user("Shopper"))
        grantLocation()
        // Location is granted and a fix played at the origin before home is built, so the list is
        // loaded around that point.
        playFix(lat, lng)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tab = (home.supportFragmentManager.findFragmentByTag("main") as MainFragment).pageAt(MainFragment.PAGE_HOME)!!
        val shops = tab.childFragmentManager.fragments.first { it is BusinessListFragment }
        val list = shops.requireView().findViewById<RecyclerView>(ViewIds.recyclerUserList)
        waitFor { list.rowsWith(ViewIds.tvAdName).takeIf { it.size == 2 } } // the page next to Live has loaded
        // Tapping the shops tab reloads the list, so the test waits again for the two rows.
        home.findViewById<AppCompatTextView>(ViewIds.textShops).performClick()
        val rows = waitFor { list.rowsWith(ViewIds.tvAdName).takeIf { it.size == 2 } }
        // Corner Garage at 0.01 degrees comes before Far Tyres at 0.5.
        assertEquals(listOf("Corner Garage", "Far Tyres"), list.textsOf(ViewIds.tvAdName))

        rows[0].performClick()
        val offer = home.nextStarted()
        assertEquals(MyOfferActivity::class.java.name, offer.component!!.className)
        // The tapped row's business id is passed to the offer screen as the iBusinessDetailId
        // extra.
        assertEquals(near.iBusinessDetailId, offer.getLongExtra("iBusinessDetailId", 0))
    }
}
