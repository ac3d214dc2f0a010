/*
 * Exercises the business registration form: filling text fields, choosing country, city and dial
 * code from spinners, picking and cropping a logo, and saving. A successful save is checked in
 * three places: the backend's business record, the uploaded object in the storage stub, and the
 * business id that is stored and passed on to open the offers screen. The other tests open the
 * form for an existing business from its offers screen, and check that validation refuses bad
 * input without creating a record.
 */
package com.jallavia.business

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.ads.answer
import com.jallavia.ads.market
import com.jallavia.ads.pictureFile
import com.jallavia.ads.showsMessage
import com.jallavia.ads.signedIn
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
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
class BusinessUserActivityTest {

    @Before
    fun setUp() {
        TestServers.start()
        // The picture flow needs camera and storage rights; granting them up front keeps
        // permission prompts out of the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The business form as the settings' "business user" entry opens it, once its lists are in. */
    private fun form(): BusinessUserActivity = Robolectric.buildActivity(BusinessUserActivity::class.java).setup().get().apply {
        // Waits until the city spinner has items, which marks the form's lists as loaded.
        waitFor<Any> { findViewById<Spinner>(ViewIds.spinnerCity).adapter?.takeIf { it.count > 0 } }
    }

    private fun BusinessUserActivity.fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    private fun BusinessUserActivity.choose(spinner: Int, item: String) = findViewById<Spinner>(spinner).run {
        // Selects the first item equal to the text, without animation; first throws if no such
        // item is in the adapter.
        setSelection((0 until adapter.count).first { adapter.getItem(it) == item }, false)
    }

    @Test
    fun aBusinessRegisteredWithAPictureOpensItsOffersWithItsCard() {
        val owner = signedIn("Olga Owner")
        val screen = form()
        screen.fill(ViewIds.editNameOfCompany to "Olga's Garage", ViewIds.editTaxNumber to "DE123456", ViewIds.editAddressLine to "Main St 1",
            ViewIds.editPNumber to "10115", ViewIds.editName to "Olga", ViewIds.editSurname to "Owner",
            ViewIds.editEmail to "shop@garage.de", ViewIds.editNumber to "1701234567")
        screen.choose(ViewIds.spinnerCountry, "Germany")
        // Choosing the country reloads the city list, so Munich can only be picked once it has
        // appeared.
        waitFor { screen.findViewById<Spinner>(ViewIds.spinnerCity).adapter.takeIf { a -> (0 until a.count).any { a.getItem(it) == "Munich" } } }
        screen.choose(ViewIds.spinnerCity, "Munich")
        screen.choose(ViewIds.ccp, "+49")
        val picture = pictureFile("logo.png")
        screen.findViewById<View>(ViewIds.imgUserProfile).performClick()
        // The picker's result and then the crop's output are answered in that order, both pointing
        // at the same file.
        screen.answer(Intent().putExtra(ImagePicker.EXTRA_IMAGE_FILE, picture).putExtra(ImagePicker.EXTRA_IMAGE_PATH, arrayListOf(picture.path)))
        screen.answer(Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(picture)))
        screen.findViewById<View>(ViewIds.btnSave).performClick()

        // The form finishes after a successful save; the intent it started is then the offers
        // screen.
        waitFor { screen.isFinishing.takeIf { it } }
        val offers = screen.nextStarted()
        val business = market.businessOf(owner.iUserId)!!
        // Only the file name, logo.png, is kept as the business image.
        assertEquals(listOf("Olga's Garage", "Munich", "Germany", "+49", "logo.png"),
            listOf(business.vCompnayName, business.vCity, business.vCountry, business.vISDCode, business.vBusinessImage))
        // Waits until the upload exists in the storage stub under the bucket's users folder.
        waitFor { TestServers.aws.objects()["/example-bucket/users/logo.png"] }
        assertEquals(business.iBusinessDetailId, PrefsHelper.getPrefs(screen).getLong("iBusinessDetailId", 0))
        assertEquals(business.iBusinessDetailId, offers.getLongExtra("iBusinessDetailId", 0))
        // The offers screen is built from the intent the form started, to check that the saved
        // card shows.
        val card = Robolectric.buildActivity(MyOfferActivity::class.java, offers).setup().get()
        waitFor { card.shows("Olga's Garage").takeIf { it } }
    }

    @Test
    fun editingFromTheOffersScreenUpdatesTheBusiness() {
        val owner = signedIn("Olga Owner")
        val business = business(owner)
        // Stores the business id as the owner's and opens its offers as swipable.
        val offers = offersScreen(business, own = true)
        offers.findViewById<View>(ViewIds.imgRightNav).performClick()
        val screen = Robolectric.buildActivity(BusinessUserActivity::class.java, offers.nextStarted()).setup().get()

        val company = screen.findViewById<EditText>(ViewIds.editNameOfCompany)
        // Waits for the form to be prefilled from the server before the company name is edited.
        waitFor { company.takeIf { it.text.toString() == "Olga's Garage" } }
        waitFor { screen.findViewById<Spinner>(ViewIds.spinnerCity).selectedItem?.takeIf { it == "Berlin" } }
        company.setText("Olga's Garage & Tyres")
        screen.findViewById<View>(ViewIds.btnSave).performClick()

        assertEquals(MyOfferActivity::class.java.name, screen.nextStarted().component!!.className)
        // These fields are read from the object made before the save, so they only change if the
        // backend updated that same record.
        assertEquals(listOf("Olga's Garage & Tyres", "Berlin", "Germany"), listOf(business.vCompnayName, business.vCity, business.vCountry))
    }

    @Test
    fun theFormRefusesABlankCompanyAndABadEmail() {
        signedIn("Olga Owner")
        val screen = form()
        // Saving the empty form must stop first at the company name.
        screen.findViewById<View>(ViewIds.btnSave).performClick()
        screen.showsMessage(screen.getString(R.string.company_name_cannot_be_blank))

        // Everything is filled except for a malformed email, so the email check is what refuses
        // this save.
        screen.fill(ViewIds.editNameOfCompany to "Garage", ViewIds.editTaxNumber to "1", ViewIds.editAddressLine to "Street",
            ViewIds.editPNumber to "1", ViewIds.editName to "O", ViewIds.editSurname to "O", ViewIds.editEmail to "not an address")
        screen.findViewById<View>(ViewIds.btnSave).performClick()
        screen.showsMessage(screen.getString(R.string.please_enter_valid_email))
        // Neither attempt left a business for the signed-in user.
        assertTrue(market.businessOf(PrefsHelper.getPrefs(screen).getLong("USER_ID", 0)) == null)
    }
}
