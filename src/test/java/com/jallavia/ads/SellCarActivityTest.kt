/*
 * Walks the four-step sell wizard of SellCarActivity (basic info, additional details, gallery,
 * sale info) the way a seller does, starting from the ads page and CreateAdActivity, and checks
 * what lands in the stub market and the stub S3 store. Each step is a fragment in
 * sellCarContainer, and step<T>() waits for it. The image picker and the place picker are played
 * through answer() with the extras they would return, and the photos are real PNG files written to
 * the app's files directory. The validation tests tap next with a field missing and expect that
 * step's snackbar, which showsMessage waits to see appear and then go away.
 */
package com.jallavia.ads

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.ads.sell.AdditionalFragment
import com.jallavia.ads.sell.BasicInfoFragment
import com.jallavia.ads.sell.GalleryFragment
import com.jallavia.ads.sell.SaleInfoFragment
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.waitFor
import net.alhazmy13.mediapicker.Image.ImagePicker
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
class SellCarActivityTest {

    @Before
    fun setUp() {
        TestServers.start()
        // Granted up front, so the camera and storage permissions are already held when photos are
        // added.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** "Create ad" on the ads page, then the category (row of R.array.ad_categories) and "create". */
    private fun startSelling(category: Int): Pair<CreateAdActivity, SellCarActivity> {
        val home = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("ad_list", true)).setup().get()
        home.findViewById<View>(ViewIds.btnSellCar).performClick()
        // Each screen is built from the intent the one before it started, so the extras pass along
        // as they do in the app.
        val create = Robolectric.buildActivity(CreateAdActivity::class.java, home.nextStarted()).setup().get()
        // Category 0 is used for a car and 1 for a car part; the part test then expects tiAdType
        // 2.
        create.findViewById<Spinner>(ViewIds.spinnerCategory).setSelection(category)
        create.findViewById<View>(ViewIds.btnCreateAd).performClick()
        return create to Robolectric.buildActivity(SellCarActivity::class.java, create.nextStarted()).setup().get()
    }

    /** A signed-in seller's car ad on its first step, once the first brand's models have come. */
    private fun sellingACar(): Pair<SellCarActivity, View> {
        signedIn("Sam Seller")
        val (_, sell) = startSelling(0)
        val basic = sell.step<BasicInfoFragment>()
        // The model spinner fills only after the first brand's models arrive; the next test shows
        // that with no models, next is refused.
        waitFor { basic.findViewById<Spinner>(ViewIds.spinnerModel).adapter?.takeIf { it.count > 0 } }
        return sell to basic
    }

    /** The view of the wizard's step once it is on screen. */
    private inline fun <reified T : Fragment> SellCarActivity.step(): View =
        waitFor { (supportFragmentManager.findFragmentById(ViewIds.sellCarContainer) as? T)?.view }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Selects the first position whose adapter item equals the text; first throws
     * NoSuchElementException when none does.
     */
    private fun Spinner.choose(item: String) = setSelection((0 until adapter.count).first { adapter.getItem(it) == item })

    /** The gallery step: the add tile, the photos the picker hands back, next. */
    private fun SellCarActivity.addPhotos(vararg names: String) {
        // Row 0 is the add tile. The answer that follows plays the picker handing back the file
        // paths under EXTRA_IMAGE_PATH.
        step<GalleryFragment>().findViewById<RecyclerView>(ViewIds.rvGallery).rows()[0].performClick()
        answer(Intent().putExtra(ImagePicker.EXTRA_IMAGE_PATH, ArrayList(names.map { pictureFile(it, 640, 480).absolutePath })))
        step<GalleryFragment>().tap(ViewIds.btnNext)
    }

    /** The sale step: price, the place picked, e-mail and phone shown, next. */
    private fun SellCarActivity.saleInfo(price: String) {
        val sale = step<SaleInfoFragment>()
        sale.type(ViewIds.etPrice, price)
        sale.tap(ViewIds.etLocation)
        // Plays the place picker's result: name and coordinates under the extra keys given here.
        answer(Intent().putExtra("com.google.android.gms.location.places.NAME", "Berlin")
            .putExtra("com.google.android.gms.location.places.LATITUDE", 52.52).putExtra("com.google.android.gms.location.places.LONGITUDE", 13.4))
        sale.tap(ViewIds.swEmail)
        sale.tap(ViewIds.swPhone)
        sale.tap(ViewIds.btnNext)
    }

    @Test
    fun aCarSoldThroughTheFourStepsIsPublishedWithItsPhotosAndShown() {
        val seller = signedIn("Sam Seller")
        val (create, sell) = startSelling(0)

        val basic = sell.step<BasicInfoFragment>()
        waitFor { basic.findViewById<Spinner>(ViewIds.spinnerModel).adapter?.takeIf { it.count > 0 } }
        // Brand and model are whatever the spinners show first, read back so they can be compared
        // with the stored ad later.
        val (brand, model) = listOf(ViewIds.spinnerManufacturer, ViewIds.spinnerModel).map { basic.findViewById<Spinner>(it).selectedItem as String }
        basic.findViewById<Spinner>(ViewIds.spinnerModelYear).choose("2015")
        // Picks the second engine-type row; the stored ad is then expected to say Diesel.
        basic.findViewById<RecyclerView>(ViewIds.rvEngineType).rows(2)[1].performClick()
        basic.tap(ViewIds.swShift)
        basic.tap(ViewIds.btnNext)
        val more = sell.step<AdditionalFragment>()
        listOf(ViewIds.etMileage to "80000", ViewIds.etEngineVolume to "1.6", ViewIds.etEnginePower to "77",
            ViewIds.etVehicleId to "B-AB 123", ViewIds.etAdditionalDesc to "One owner").forEach { (id, text) -> more.type(id, text) }
        more.tap(ViewIds.btnNext)
        sell.addPhotos("front.png", "back.png")
        sell.saleInfo("15000")
        // The publish dialog is recognised by its view-ad text, and that same text is tapped.
        latestDialog(sell.getString(R.string.view_ad)).tap(sell.getString(R.string.view_ad))

        // signedIn creates a user with a unique e-mail each time, so the last ad of this user is
        // the one just published.
        val ad = market.ads().last { it.iUserId == seller.iUserId }
        assertEquals(listOf(brand, model, "2015", "Diesel", "Berlin"), listOf(ad.vBrandName, ad.vModelName, "${ad.iModelYear}", ad.vEngineType, ad.vOriginalLocation))
        assertTrue(ad.media.all { TestServers.aws.objects().containsKey("/example-bucket/ads/${seller.iUserId}/${it.vMediaFile}") })
        // Hands the wizard's result back to CreateAdActivity by hand; CreateAdActivity then starts
        // the detail screen.
        shadowOf(create).receiveResult(sell.intent, shadowOf(sell).resultCode, shadowOf(sell).resultIntent)
        val detail = Robolectric.buildActivity(AdDetailActivity::class.java, create.nextStarted()).setup().get()
        waitFor { detail.shows("EUR 15000").takeIf { it } }
        assertTrue(detail.shows("One owner") && detail.shows(model) && detail.shows("B-AB 123"))
        // Two photos were added, so the pager has two pages.
        assertEquals(2, detail.findViewById<ViewPager>(ViewIds.vpAds).adapter!!.count)
    }

    @Test
    fun aCarPartIsPublishedAndBackToAdsOpensTheAdsPage() {
        val seller = signedIn("Pia Parts")
        val (_, sell) = startSelling(1)

        val basic = sell.step<BasicInfoFragment>()
        // The part types must load before one can be chosen.
        waitFor { basic.findViewById<Spinner>(ViewIds.spinnerPartType).adapter?.takeIf { it.count > 0 } }
        basic.findViewById<Spinner>(ViewIds.spinnerPartType).choose("Lights")
        basic.type(ViewIds.etPartTitle, "Xenon headlight")
        basic.tap(ViewIds.btnCarPartsNext)
        sell.step<AdditionalFragment>().apply { type(ViewIds.etAdditionalDesc, "Like new") }.tap(ViewIds.btnNext)
        sell.addPhotos("lamp.png")
        sell.saleInfo("120")
        // Choosing back-to-ads instead of view-ad makes the wizard start HomeActivity with ad_list
        // set to true.
        latestDialog(sell.getString(R.string.back_to_ads)).tap(sell.getString(R.string.back_to_ads))

        val home = sell.nextStarted()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("ad_list", false))
        val ad = market.ads().last { it.iUserId == seller.iUserId }
        // tiAdType 2 marks a part ad, the same type partAd uses; the one photo added gives one
        // media entry.
        assertEquals(listOf(2, "Xenon headlight", "Lights", "Like new", 1), listOf(ad.tiAdType, ad.vPartTitle, ad.vPartType, ad.txDescription, ad.media.size))
    }

    @Test
    fun eachStepRefusesToGoOnWithoutWhatItAsksFor() {
        val (sell, basic) = sellingACar()
        // The first step accepts the values its spinners already hold.
        basic.tap(ViewIds.btnNext)

        val more = sell.step<AdditionalFragment>()
        // Mileage is empty, so the step stays put and shows alert_mileage.
        more.tap(ViewIds.btnNext)
        sell.showsMessage(sell.getString(R.string.alert_mileage))
        listOf(ViewIds.etMileage to "1", ViewIds.etEngineVolume to "1.0", ViewIds.etEnginePower to "50").forEach { (id, text) -> more.type(id, text) }
        more.tap(ViewIds.btnNext)
        // No photo has been added yet, so the gallery shows alert_gallery_image.
        sell.step<GalleryFragment>().tap(ViewIds.btnNext)
        sell.showsMessage(sell.getString(R.string.alert_gallery_image))
        sell.addPhotos("one.png")
        // Without a price the sale step shows alert_price; with a price but no place it shows
        // alert_original_location.
        sell.step<SaleInfoFragment>().tap(ViewIds.btnNext)
        sell.showsMessage(sell.getString(R.string.alert_price))
        sell.step<SaleInfoFragment>().apply { type(ViewIds.etPrice, "100") }.tap(ViewIds.btnNext)
        sell.showsMessage(sell.getString(R.string.alert_original_location))
    }

    @Test
    fun aBrandWithoutModelsLeavesNoModelOfTheBrandBeforeToPick() {
        val (sell, basic) = sellingACar()
        val models = basic.findViewById<Spinner>(ViewIds.spinnerModel)
        // The stub serves this brand with no models, so the model spinner empties.
        basic.findViewById<Spinner>(ViewIds.spinnerManufacturer).choose("Moskvich")
        waitFor { models.adapter.takeIf { it.count == 0 } }
        basic.tap(ViewIds.btnNext)
        // Next is refused: the same first-step view is still on screen.
        assertTrue(sell.step<BasicInfoFragment>() === basic)
    }

    @Test
    fun theColoursLeftArrowAtTheStartAndAPriceOfALonePointAreTakenWithoutACrash() {
        val (sell, basic) = sellingACar()
        basic.tap(ViewIds.btnNext)

        val more = sell.step<AdditionalFragment>()
        // Tapping the colour list's left arrow while it is at its start must not crash.
        more.tap(ViewIds.imgLeft)
        listOf(ViewIds.etMileage to "1", ViewIds.etEngineVolume to "1.0", ViewIds.etEnginePower to "50").forEach { (id, text) -> more.type(id, text) }
        more.tap(ViewIds.btnNext)
        sell.addPhotos("one.png")
        // the price field takes decimals, and so a lone point
        sell.saleInfo(".")
        // A lone point is not taken as a price, so the sale step refuses with alert_price.
        sell.showsMessage(sell.getString(R.string.alert_price))
    }
}
