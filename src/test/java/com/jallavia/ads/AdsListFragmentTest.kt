/*
 * Checks the ads list on HomeActivity against the stub market: newest-first order, opening an ad,
 * sorting through SortActivity and filtering through FilterActivity. The sort and filter screens
 * are built from the intent the home screen starts. The test drives them, and choose hands their
 * result code and intent back to the home screen, because Robolectric does not deliver results
 * between activities on its own. Rows are read only after rows() has laid the list out on a fixed
 * 1080 × 6000 surface.
 */
package com.jallavia.ads

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.ads.sortfilterads.FilterActivity
import com.jallavia.ads.sortfilterads.SortActivity
import com.jallavia.feed.SocialTesting
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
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
class AdsListFragmentTest {

    @Before
    fun setUp() {
        TestServers.start()
    }

    /** The main screen as the ad screens open it: with the extra ad_list it shows the ads page. */
    private fun adsPage(): HomeActivity = Robolectric.buildActivity(
        HomeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("ad_list", true)
    ).setup().get()

    /** Title and price of the first rows, once the list shows them. */
    private fun HomeActivity.firstAds(count: Int): List<String> {
        val list = findViewById<RecyclerView>(ViewIds.rvAds)
        list.rows(count)
        // findViewHolderForAdapterPosition finds only rows that have been laid out, which is why
        // rows(count) runs first. Each entry is the ad name, a space and the price text.
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .map { it.findViewById<TextView>(ViewIds.tvAdName).text.toString() + " " + it.findViewById<TextView>(ViewIds.tvAdPrice).text }
    }

    /** Opens the screen behind the view, lets the user act on it and hands its result back. */
    private fun <T : Activity> HomeActivity.choose(opener: Int, screen: Class<T>, act: T.() -> Unit) {
        findViewById<View>(opener).performClick()
        // The started intent serves both as the launch intent of the chooser and as the request
        // that the result answers.
        val request = nextStarted()
        val chooser = Robolectric.buildActivity(screen, request).setup().get().apply(act)
        shadowOf(this).receiveResult(request, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
    }

    @Test
    fun theAdsTabListsTheNewestAdsAndOpensOne() {
        val seller = otherUser("Sam Seller")
        carAd(seller, "Audi", "A4", 20000.0)
        val golf = carAd(seller)
        signedIn("Bea Buyer")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // This test opens the main screen without the ad_list extra and reaches the list through
        // the Ads tab.
        SocialTesting.tapTab(home, ViewIds.imgAds) // the main screen's Ads tab

        // The Golf was added after the Audi, so newest-first puts it on top.
        assertEquals(listOf("Volkswagen Golf EUR 15000", "Audi A4 EUR 20000"), home.firstAds(2))
        home.findViewById<RecyclerView>(ViewIds.rvAds).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = home.nextStarted()
        assertEquals(AdDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(golf.iAdId, detail.getLongExtra("ad_id", 0))
    }

    @Test
    fun sortingByPriceReordersTheList() {
        val seller = otherUser("Sam Seller")
        // The prices 3, 1 and 2 are added in that order, so newest-first shows 2, 1, 3, and only a
        // price sort gives 1, 2, 3.
        listOf(3.0, 1.0, 2.0).forEach { carAd(seller, "Lada", "Niva", it) }
        signedIn("Bea Buyer")
        val home = adsPage()
        // Lets the first page load before the sort screen is opened.
        home.firstAds(3)

        home.choose(ViewIds.llSort, SortActivity::class.java) {
            // Picks the third of the four sort rows; the expected order below is ascending price.
            findViewById<RecyclerView>(ViewIds.rvSort).rows(4)[2].performClick()
            findViewById<View>(ViewIds.btnApply).performClick()
        }

        // The list reloads after the result comes back, so the rows are polled until they match.
        waitFor { home.firstAds(3).takeIf { it == listOf("Lada Niva EUR 1", "Lada Niva EUR 2", "Lada Niva EUR 3") } }
    }

    /** Taps the filter's row, ticks the named entries in the list it opens and confirms; gives every entry listed. */
    private fun FilterActivity.pick(row: Int, picker: Int, vararg names: String): List<String> {
        // Waits for the spinner behind the row to get an adapter, meaning its entries have loaded.
        waitFor { findViewById<Spinner>(picker).adapter }
        findViewById<View>(row).performClick()
        val dialog = latestDialog() as AlertDialog
        val list = dialog.findViewById<ListView>(ViewIds.alertSearchListView)
        val entries = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // Each entry view is built by the adapter, and the ones whose text is among names are
        // clicked to tick them.
        entries.filter { it.findViewById<TextView>(ViewIds.alertTextView).text in names }.forEach { it.performClick() }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Returns the text of every entry, ticked or not, so the caller can check what the picker
        // offered.
        return entries.map { it.findViewById<TextView>(ViewIds.alertTextView).text.toString() }
    }

    @Test
    fun filteringKeepsTheCarsOfTheChosenBrandsInThePriceRange() {
        val seller = otherUser("Sam Seller")
        carAd(seller, "Volkswagen", "Polo", 150.0)
        carAd(seller, "Volkswagen", "Passat", 500.0)
        carAd(seller, "Audi", "A4", 150.0)
        partAd(seller, "Headlight", 150.0)
        signedIn("Bea Buyer")
        val home = adsPage()
        home.firstAds(3)

        home.choose(ViewIds.llFilter, FilterActivity::class.java) {
            findViewById<Spinner>(ViewIds.spinType).setSelection(2)
            // With Volkswagen and Lada ticked, the model row must appear, and its list must offer
            // Polo, Passat and Niva.
            pick(ViewIds.llBrand, ViewIds.searchBrand, "Volkswagen", "Lada")
            waitFor { findViewById<View>(ViewIds.llModel).takeIf { it.visibility == View.VISIBLE } }
            assertTrue(pick(ViewIds.llModel, ViewIds.searchModel).containsAll(listOf("Polo", "Passat", "Niva")))
            findViewById<EditText>(ViewIds.etMinPrice).setText("100")
            // Of the ads seeded here, only the Polo is a car of a ticked brand priced between 100
            // and 200. The Passat costs 500, the A4 is an Audi, and the headlight is a part ad.
            findViewById<EditText>(ViewIds.etMaxPrice).setText("200")
            findViewById<View>(ViewIds.btnApply).performClick()
        }

        waitFor { home.firstAds(1).takeIf { it == listOf("Volkswagen Polo EUR 150") } }
        assertEquals(1, home.findViewById<RecyclerView>(ViewIds.rvAds).adapter!!.itemCount)
        // The dot shows that a filter is active.
        assertEquals(View.VISIBLE, home.findViewById<View>(ViewIds.filterDot).visibility)
    }
}
