/*
 * Covers the offer form opened from an owner's offers screen. Each test makes a business with the
 * shared helpers, opens the offers screen as its owner, and builds the form from the intent that a
 * button or row started. After a save, the form's result code is handed back to the offers screen
 * through the original request, and the list must reload showing the new or changed title. The
 * validation test checks the messages in order and that nothing is stored until every check
 * passes.
 */
package com.jallavia.business

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.ads.answer
import com.jallavia.ads.latestDialog
import com.jallavia.ads.market
import com.jallavia.ads.pictureFile
import com.jallavia.ads.rows
import com.jallavia.ads.showsMessage
import com.jallavia.ads.signedIn
import com.jallavia.ads.texts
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
import org.robolectric.Shadows.shadowOf
import android.content.Intent

@RunWith(RobolectricTestRunner::class)
class CreateOfferActivityTest {

    @Before
    fun setUp() {
        TestServers.start()
    }

    /** The offer form as the owner's offers screen opens it (add, or edit on a row), and the request that opened it. */
    private fun MyOfferActivity.openForm(opener: View): Pair<Intent, CreateOfferActivity> {
        // The click must start the form; nextStarted reads that intent, which is also kept so the
        // result can be returned through it later.
        opener.performClick()
        val request = nextStarted()
        return request to Robolectric.buildActivity(CreateOfferActivity::class.java, request).setup().get()
    }

    private fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /** Titles of the rows the offers screen lists. */
    private fun MyOfferActivity.titles(): List<String> =
        findViewById<RecyclerView>(ViewIds.recyclerOfferList).rows(0).map { it.findViewById<View>(ViewIds.tvOfferTitle).texts()[0] }

    @Test
    fun anOfferCreatedWithACategoryDatesAndAPictureIsListed() {
        val owner = signedIn("Olga Owner")
        val shop = business(owner)
        val list = offersScreen(shop, own = true)
        // Waiting for the empty-list notice makes sure the first load is over before the form is
        // opened.
        waitFor { list.findViewById<View>(ViewIds.txtNoOffer).takeIf { it.visibility == View.VISIBLE } }
        val (request, form) = list.openForm(list.findViewById(ViewIds.imgBtnAddOffers))

        val category = form.findViewById<Spinner>(ViewIds.spCategory)
        // The category spinner is filled from the server, so it must have items before one can be
        // chosen.
        waitFor { category.adapter?.takeIf { it.count > 0 } }
        // The assertion below expects "Repairs" to be saved as category id 3.
        category.setSelection((0 until category.adapter.count).first { category.adapter.getItem(it) == "Repairs" })
        form.type(ViewIds.editOfferTitle to "Brake check", ViewIds.editEnterOffer to "15", ViewIds.editDescription to "Front and rear",
            ViewIds.editEmail to "shop@garage.de", ViewIds.editLink to "garage.de", ViewIds.editPhone to "1701234567")
        form.findViewById<View>(ViewIds.editDate).performClick()
        (latestDialog() as DatePickerDialog).apply { updateDate(2030, 11, 31) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        form.findViewById<View>(ViewIds.editTime).performClick()
        (latestDialog() as TimePickerDialog).apply { updateTime(18, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        form.findViewById<View>(ViewIds.tvUploadFile).performClick()
        // Only the picker answers here; no crop result is given for an offer picture.
        form.answer(Intent().putExtra(ImagePicker.EXTRA_IMAGE_FILE, pictureFile("brakes.png")))
        form.findViewById<View>(ViewIds.btnSaveOffer).performClick()

        waitFor { form.isFinishing.takeIf { it } }
        val offer = market.offers().last { it.iBusinessDetailId == shop.iBusinessDetailId }
        assertEquals(listOf("Brake check", "15", "2030-12-31", "18:30", 3L, "brakes.png"),
            listOf(offer.vTitle, offer.vOffer, offer.vExpiryDate, offer.vExpiryTime, offer.iOfferCategoryId, offer.vImage))
        // Offer pictures are uploaded under the owner's user id inside the offers folder.
        waitFor { TestServers.aws.objects()["/example-bucket/offers/${owner.iUserId}/brakes.png"] }
        // Hands the form's result code back through the request that opened it, so the list reacts
        // as if the form had returned in the app.
        shadowOf(list).receiveResult(request, shadowOf(form).resultCode, null)
        // Each row title is shown after ": ", so the expected list holds the single row ": Brake
        // check".
        waitFor { list.titles().takeIf { it == listOf(": Brake check") } }
    }

    @Test
    fun editingAnOfferFromItsRowSavesTheChanges() {
        val shop = business(signedIn("Olga Owner"))
        // The offer exists before the offers screen opens, so its row is listed and can be edited.
        val oil = offer(shop)
        val list = offersScreen(shop, own = true)
        val row = list.findViewById<RecyclerView>(ViewIds.recyclerOfferList).rows(1)[0]
        val (request, form) = list.openForm(row.findViewById(ViewIds.btnEdit))

        val title = form.findViewById<EditText>(ViewIds.editOfferTitle)
        // Waits for the prefill from the server before typing over it.
        waitFor { title.takeIf { it.text.toString() == "Oil change" } }
        waitFor { form.findViewById<Spinner>(ViewIds.spCategory).adapter?.takeIf { it.count > 0 } }
        // When opened from a row, the form shows the edit label rather than the add label.
        assertTrue(form.shows(form.getString(R.string.lbl_edit_offers)))
        form.type(ViewIds.editOfferTitle to "Oil and filter change", ViewIds.editEnterOffer to "25")
        form.findViewById<View>(ViewIds.btnSaveOffer).performClick()

        waitFor { form.isFinishing.takeIf { it } }
        // The expiry date, which was not typed again, keeps the value the offer helper set.
        assertEquals(listOf("Oil and filter change", "25", "2030-12-31"), listOf(oil.vTitle, oil.vOffer, oil.vExpiryDate))
        shadowOf(list).receiveResult(request, shadowOf(form).resultCode, null)
        waitFor { list.titles().takeIf { it == listOf(": Oil and filter change") } }
    }

    @Test
    fun theFormRefusesABlankTitleAMissingDateAndABadEmailAndTakesAnOfferWithoutPicture() {
        val shop = business(signedIn("Olga Owner"))
        val list = offersScreen(shop, own = true)
        val (_, form) = list.openForm(list.findViewById(ViewIds.imgBtnAddOffers))
        val save = form.findViewById<View>(ViewIds.btnSaveOffer)

        // Each save fixes only the previous problem: first a blank title, then a missing date,
        // then a bad email.
        save.performClick()
        form.showsMessage(form.getString(R.string.offer_title_cannot_be_blank))
        form.type(ViewIds.editOfferTitle to "Brake check")
        save.performClick()
        form.showsMessage(form.getString(R.string.expiry_date_cannot_be_blank))
        // The date and time are typed into their fields directly instead of going through the
        // pickers.
        form.type(ViewIds.editDate to "2030-12-31", ViewIds.editTime to "18:00", ViewIds.editEnterOffer to "15",
            ViewIds.editDescription to "Front and rear", ViewIds.editEmail to "shop at garage")
        save.performClick()
        form.showsMessage(form.getString(R.string.please_enter_valid_email))
        // None of the refused saves stored an offer for this business.
        assertTrue(market.offers().none { it.iBusinessDetailId == shop.iBusinessDetailId })

        // The category list must be loaded before a save can go through.
        waitFor { form.findViewById<Spinner>(ViewIds.spCategory).adapter?.takeIf { it.count > 0 } }
        form.type(ViewIds.editEmail to "shop@garage.de")
        save.performClick()
        waitFor { form.isFinishing.takeIf { it } }
        // With no picture chosen, the saved offer has no image; single also asserts that exactly
        // one offer was stored.
        assertEquals(null, market.offers().single { it.iBusinessDetailId == shop.iBusinessDetailId }.vImage)
    }
}
