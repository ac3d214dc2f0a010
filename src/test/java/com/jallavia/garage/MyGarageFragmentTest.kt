/*
 * Exercises the garage tab of HomeActivity and the AddVehicleActivity form against the stub
 * backend. Vehicles are seeded through the profile store, and row menus drive edit, mark in use,
 * delete and sell. Each test checks both the list and the stored vehicle or user. The servers are
 * started from a class-level hook and again before every test, and each test signs in its own
 * user. Screens the garage starts are built from the intent it started, and their results go back
 * through receiveResult so the list refreshes as it would on return.
 */
package com.jallavia.garage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.ads.SellCarActivity
import com.jallavia.ads.showsMessage
import com.jallavia.home.HomeActivity
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.userprofile.openRowMenu
import com.jallavia.userprofile.otherUser
import com.jallavia.userprofile.vehicleOf
import com.jallavia.utils.PrefsHelper
import com.network.model.GarageResponseFields
import com.jallavia.userprofile.answerPicker
import com.jallavia.userprofile.pictureFile
import com.jallavia.userprofile.rows
import com.jallavia.userprofile.signedIn
import com.jallavia.userprofile.startServersBeforeTheApp
import com.jallavia.userprofile.tapTab
import com.jallavia.userprofile.texts
import com.jallavia.waitFor
import net.alhazmy13.mediapicker.Image.ImagePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyGarageFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = startServersBeforeTheApp()
    }

    private val store get() = TestServers.backend.store()

    @Before
    fun setUp() {
        TestServers.start()
    }

    private fun openGarage(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Opens the garage by tapping the tab that carries the imgCarProfile icon.
        home.tapTab(ViewIds.imgCarProfile)
        return home
    }

    @Test
    fun addAVehicleWithAPhotoShowsItInTheListAndOnTheServer() {
        val user = signedIn("Gary")
        val home = openGarage()
        // The right nav icon starts the add form, which is then built from the intent that was
        // started.
        home.findViewById<AppCompatImageView>(ViewIds.imgRightNav).performClick()
        val started = home.nextStarted()
        val add = Robolectric.buildActivity(AddVehicleActivity::class.java, started).setup().get()
        val brands = add.findViewById<Spinner>(ViewIds.spinnerBrandName)
        // A model spinner with items shows the catalogue has loaded, so a brand is picked only
        // after that.
        waitFor { add.findViewById<Spinner>(ViewIds.spinnerModelName).adapter?.takeIf { it.count > 0 } }
        brands.setSelection(1) // BMW
        // Picking the brand reloads the models. The wait ends when the first model is "3 Series",
        // so the save below uses it.
        waitFor { add.findViewById<Spinner>(ViewIds.spinnerModelName).adapter?.takeIf { it.getItem(0) == "3 Series" } }
        add.findViewById<EditText>(ViewIds.editPlateNumber).setText("A123BC")
        add.findViewById<EditText>(ViewIds.etMileage).setText("12500")
        add.findViewById<View>(ViewIds.textUploadPlateImage).performClick()
        // The plate image comes back as an ImagePicker result carrying the file under
        // EXTRA_IMAGE_FILE.
        add.answerPicker(Intent().putExtra(ImagePicker.EXTRA_IMAGE_FILE, pictureFile("plate.png")))
        add.findViewById<View>(ViewIds.btnSave).performClick()
        // Save finishes the form only once the server has accepted the vehicle.
        waitFor { add.isFinishing.takeIf { it } }

        val vehicle = store.profileData().vehicles(user.iUserId).single()
        assertEquals("A123BC", vehicle.vVehiclePlateNo)
        assertEquals(201L, vehicle.iVehicleModelId)
        // No colour was tapped, so the stored colour is the form's starting value.
        assertEquals("#FFFFFF", vehicle.vVehicleColorCode)
        // The stored image URL contains the bucket name. The part after it is the object key,
        // which must exist in the stub storage as "/example-bucket" plus that key.
        val key = vehicle.vVehicleImage.substringAfter("example-bucket")
        assertTrue(TestServers.aws.objects().containsKey("/example-bucket$key"))

        // The form's result is handed back by hand so the garage reloads, and its one row must
        // show the brand and the in-use mark.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(add).resultIntent)
        val row = home.findViewById<RecyclerView>(ViewIds.recyclerMyGarage).rows().single()
        assertTrue(row.texts().containsAll(listOf("BMW", "In Use")))
    }

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(ViewIds.recyclerMyGarage)

    /** Opens the form as the app does and waits for its catalogue (and, when editing, the model of the vehicle). */
    private fun form(started: Intent, model: String): AddVehicleActivity {
        val form = Robolectric.buildActivity(AddVehicleActivity::class.java, started).setup().get()
        // The wait needs both a filled spinner and the given model selected. When editing, that is
        // the vehicle's current model, so later changes are made once loading has settled.
        waitFor { form.findViewById<Spinner>(ViewIds.spinnerModelName).takeIf { it.adapter != null && it.selectedItem == model } }
        return form
    }

    @Test
    fun editAVehicleSendsTheChangesAndTheListShowsThem() {
        val user = signedIn("Edna")
        val car = vehicleOf(user, "E111EE")
        val home = openGarage()
        // The update item in the only row's menu starts the form in edit mode, filled from the
        // vehicle.
        list(home).rows().single().openRowMenu().findViewById<View>(ViewIds.btnUpdateVehicleDetails).performClick()
        val started = home.nextStarted()
        val edit = form(started, "Camry")
        val plate = edit.findViewById<EditText>(ViewIds.editPlateNumber)
        assertEquals("E111EE", plate.text.toString())
        plate.setText("E222EE")
        // rows(7) gives the colour list's first seven rows, and the seventh is tapped. The stored
        // code afterwards is #008000.
        edit.findViewById<RecyclerView>(ViewIds.recyclerColorItems).rows(7)[6].performClick()
        edit.findViewById<View>(ViewIds.btnSave).performClick()
        waitFor { edit.isFinishing.takeIf { it } }

        assertEquals("E222EE", car.vVehiclePlateNo)
        assertEquals("#008000", car.vVehicleColorCode)
        assertEquals(401L, car.iVehicleModelId)
        // An empty result intent is enough here: the list shows the new plate only once the garage
        // has refreshed.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, Intent())
        waitFor { list(home).rows().single().texts().find { it.endsWith("E222EE") } }
    }

    @Test
    fun aVehicleWithAnEmptyColourCodeStillShowsInTheList() {
        val user = signedIn("Cole")
        // The stored colour code is made empty before the garage opens, and the row must still
        // appear with its plate.
        vehicleOf(user, "C111CC").vVehicleColorCode = ""
        val home = openGarage()
        assertTrue(list(home).rows().single().texts().any { it.endsWith("C111CC") })
    }

    @Test
    fun markingAnotherVehicleInUseMovesTheMarkOnTheServerAndInTheList() {
        val user = signedIn("Ines")
        vehicleOf(user, "I111II")
        // The second vehicle gets brand 2 and model 204, and afterwards "BMW" is the brand saved
        // under USE_CAR.
        val bmw = vehicleOf(user, "I222II", brand = 2, model = 204)
        val home = openGarage()
        list(home).rows(2)[1].openRowMenu().findViewById<View>(ViewIds.btnMarkInUse).performClick()
        // One wait covers all three at once: the store's flag on the second vehicle, the mark on
        // the second row and no mark on the first.
        waitFor { list(home).rows(2).takeIf { bmw.inUse && "In Use" in it[1].texts() && "In Use" !in it[0].texts() } }
        assertEquals(bmw, store.profileData().vehicleInUse(user.iUserId))
        assertEquals("BMW", PrefsHelper.getPrefs(home).getString("USE_CAR", ""))
    }

    @Test
    fun deletingAsksFirstAndTheLastVehicleCannotBeDeleted() {
        val user = signedIn("Dora")
        vehicleOf(user, "D111DD")
        vehicleOf(user, "D222DD")
        val home = openGarage()
        list(home).rows(2)[1].openRowMenu().findViewById<View>(ViewIds.btnDeleteVehicle).performClick()
        // Delete asks first. Confirming removes the second vehicle and shows "Vehicle deleted."
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.textDOk).performClick()
        home.showsMessage("Vehicle deleted.")
        assertEquals(listOf("D111DD"), store.profileData().vehicles(user.iUserId).map { it.vVehiclePlateNo })
        val last = list(home).rows().single()

        last.openRowMenu().findViewById<View>(ViewIds.btnDeleteVehicle).performClick()
        // With one vehicle left, delete shows the last_vehicle text and the store still holds that
        // vehicle.
        waitFor { home.shows(home.getString(R.string.last_vehicle)).takeIf { it } }
        assertEquals(1, store.profileData().vehicles(user.iUserId).size)
    }

    @Test
    fun sellOpensTheSellWizardWithTheVehicle() {
        val user = signedIn("Sam")
        val car = vehicleOf(user, "S111SS")
        val home = openGarage()
        val menu = list(home).rows().single().openRowMenu()
        menu.findViewById<View>(ViewIds.btnSellCar).performClick()
        // The row menu closes when the sell wizard is started.
        assertFalse(menu.isShowing)
        val started = home.nextStarted()
        assertEquals(SellCarActivity::class.java.name, started.component!!.className)
        // The vehicle reaches the wizard as a Parcelable GarageResponseFields under "extra_data",
        // and its id must match.
        assertEquals(car.iVehicleId, started.getParcelableExtra<GarageResponseFields>("extra_data")!!.iVehicleId)
    }

    @Test
    fun pedestrianModeLocksTheGarageAndReachesTheServer() {
        val user = signedIn("Pete")
        vehicleOf(user, "P111PP")
        vehicleOf(user, "P222PP")
        val home = openGarage()
        // The row is taken before the switch is flipped, so its menu can still be opened once the
        // list is covered.
        val row = list(home).rows(2)[1]
        val switch = home.findViewById<SwitchCompat>(ViewIds.swMetalic)
        switch.performClick()
        // The switch must set the user's tiPedastrain to 1 on the server. The list cover, the
        // hidden add icon and the prefs value are then checked.
        waitFor { (user.tiPedastrain == 1).takeIf { it } }
        waitFor { (home.findViewById<View>(ViewIds.viewListDisable).visibility == View.VISIBLE).takeIf { it } }
        assertEquals(View.GONE, home.findViewById<View>(ViewIds.imgRightNav).visibility)
        assertEquals(1, PrefsHelper.getPrefs(home).getInt("tiPedastrain", 0))
        // a delete that reaches the list anyway is ignored while on foot
        row.openRowMenu().findViewById<View>(ViewIds.btnDeleteVehicle).performClick()
        assertEquals(2, store.profileData().vehicles(user.iUserId).size)

        // Turning the switch off again clears the flag, removes the cover and brings the add icon
        // back.
        switch.performClick()
        waitFor { (home.findViewById<View>(ViewIds.viewListDisable).visibility == View.GONE).takeIf { it } }
        assertEquals(0, user.tiPedastrain)
        assertEquals(View.VISIBLE, home.findViewById<View>(ViewIds.imgRightNav).visibility)
    }

    @Test
    fun theFormRefusesAnEmptyPlateAndAPlateTakenOnTheServer() {
        val user = signedIn("Fay")
        vehicleOf(otherUser("Owner"), "T999TT")
        val home = openGarage()
        home.findViewById<AppCompatImageView>(ViewIds.imgRightNav).performClick()
        // The add form is ready once "A3" shows as the selected model.
        val add = form(home.nextStarted(), "A3")
        add.findViewById<View>(ViewIds.btnSave).performClick()
        // the message is seen and goes away on its own first: a snackbar queued behind a shown one is held
        // only weakly by the snackbar queue, so a garbage collection could drop the next message unseen
        add.showsMessage(add.getString(R.string.please_enter_plate_number))

        add.findViewById<EditText>(ViewIds.editPlateNumber).setText("T999TT")
        add.findViewById<View>(ViewIds.btnSave).performClick()
        add.showsMessage("A vehicle with this plate number is already registered.")
        // Neither refusal stores a vehicle or closes the form.
        assertTrue(store.profileData().vehicles(user.iUserId).isEmpty())
        assertFalse(add.isFinishing)
    }
}
