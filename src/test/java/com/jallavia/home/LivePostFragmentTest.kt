/*
 * Checks the Live page's nearby-user list on the home screen against the stub backend. Each test
 * places users around a random point, signs one user in and opens the home screen with nearbyHome,
 * which grants location, plays a fix at that point and waits until the first load has stopped
 * refreshing. Names are read from the laid-out rows. Each wait wraps its condition in takeIf, so a
 * wrong count or wrong content yields null until the expected state appears. Screens the home
 * screen starts, such as the filter or a profile, are captured with nextStarted; the filter is
 * then driven and its result handed back by hand.
 */
package com.jallavia.home

import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.jallavia.R
import com.jallavia.userprofile.UserProfileActivityNwq
import com.network.model.HomeResponseFields
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class LivePostFragmentTest {

    /** A place of this test's own, far from the other tests' users. */
    private val lat = Random.nextDouble(-60.0, 60.0)
    /**
     * Each test instance draws its own point, so users placed at small offsets (0.01 or 0.02
     * degrees) are expected in the list, while those 3 or 20 degrees away are not.
     */
    private val lng = Random.nextDouble(-170.0, 170.0)

    @Before
    fun setUp() = TestServers.start()

    private fun names(list: RecyclerView) = list.textsOf(ViewIds.textUserName)

    @Test
    fun homeListsTheNearbyUsersAndTheFilterKeepsTheChosenVehicleType() {
        val me = user("Me Driver")
        user("Near Car", lat + 0.01, lng).iVehicleTypeId = 1
        user("Near Truck", lat + 0.02, lng).iVehicleTypeId = 3
        user("Far Away", lat + 3, lng).iVehicleTypeId = 1
        signIn(me)
        val home = nearbyHome(lat, lng)
        val list = home.findViewById<RecyclerView>(ViewIds.recyclerUserList)
        // The wait only yields once exactly two names show, so the assertion also proves that the
        // user 3 degrees away is left out.
        assertEquals(listOf("Near Car", "Near Truck"), waitFor { names(list).takeIf { it.size == 2 } })

        home.findViewById<AppCompatImageView>(ViewIds.imgFilterHome).performClick()
        // The filter icon starts HomeLiveFilterActivity. The captured intent is used both to build
        // that activity and as the request whose result the home screen receives.
        val request = home.nextStarted()
        val filter = Robolectric.buildActivity(HomeLiveFilterActivity::class.java, request).setup().get()
        val rows = filter.findViewById<LinearLayout>(ViewIds.llAddFilter)
        val truck = waitFor { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(ViewIds.txtVehicleType).text == "Truck" } }
        truck.findViewById<CheckBox>(ViewIds.cbVehicleType).performClick()
        filter.findViewById<android.view.View>(ViewIds.btnSave).performClick()
        // The save click must have set RESULT_OK; receiveResult then hands the filter's code and
        // intent back to the home screen under the original request.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        shadowOf(home).receiveResult(request, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)

        // With the truck row checked, only the user with the other vehicle type id is expected to
        // stay.
        assertEquals(listOf("Near Truck"), waitFor { names(list).takeIf { it.size == 1 } })

        // back on the Live page from Shops, the list starts afresh without the filter
        home.findViewById<View>(ViewIds.textShops).performClick()
        home.findViewById<View>(ViewIds.textLive).performClick()
        // passTime lets the delayed reload posted on the main looper run before the list is read
        // again.
        passTime(3)
        assertEquals(listOf("Near Car", "Near Truck"), waitFor { names(list).takeIf { it.size == 2 } })
    }

    @Test
    fun searchBoxFindsUsersByNameAnywhereAndClearingItBringsBackTheNearbyList() {
        val me = user("Searching Driver")
        val nikita = user("Neighbour Nikita", lat + 0.01, lng)
        // The nanoTime suffix keeps this name unique in the shared store. The search below
        // therefore expects a single match, and it checks only the name's prefix to allow for the
        // suffix.
        user("Zebulon Faraway ${System.nanoTime()}", lat + 20, lng)
        signIn(me)
        val home = nearbyHome(lat, lng)
        val list = home.findViewById<RecyclerView>(ViewIds.recyclerUserList)
        assertEquals(listOf("Neighbour Nikita"), waitFor { names(list).takeIf { it.isNotEmpty() } })

        val search = home.findViewById<EditText>(ViewIds.editSearch)
        search.setText("zebulon faraway")
        // The IME search action starts the search. The query is lower case while the stored name
        // is capitalised, so the match is expected to ignore case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { names(list).takeIf { it.size == 1 && it[0].startsWith("Zebulon Faraway") } }

        home.findViewById<View>(ViewIds.imgCloseSearch).performClick()
        assertEquals("", search.text.toString())
        assertEquals(listOf("Neighbour Nikita"), waitFor { names(list).takeIf { it.size == 1 && it[0] == "Neighbour Nikita" } })

        // a tap on the row opens that driver's profile
        list.rowsWith(ViewIds.layout)[0].findViewById<View>(ViewIds.layout).performClick()
        val profile = home.nextStarted()
        assertEquals(UserProfileActivityNwq::class.java.name, profile.component!!.className)
        // The profile intent carries the tapped row's HomeResponseFields as a parcelable under
        // RESPONSE; its user id shows which row opened it.
        assertEquals(nikita.iUserId, profile.getParcelableExtra<HomeResponseFields>("RESPONSE")!!.iUserId)
    }

    @Test
    fun withoutLocationNothingLoadsAndTheServerHearsItIsOff() {
        val me = user("Hidden Driver")
        user("Unseen Neighbour", lat + 0.01, lng)
        signIn(me)
        // location refused when the system asks
        val denied = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // lastRequestedPermission is the request the home screen made on start. Answering it with
        // PERMISSION_DENIED for every requested permission plays the user's refusal.
        val ask = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // This wait ends only when the store's location flag for this user turns false, showing
        // the app told the server that location is off.
        waitFor { (!store.home().locationOn(me.iUserId)).takeIf { it } }
        assertEquals(View.VISIBLE, denied.findViewById<View>(ViewIds.tvNoDataFound).visibility)
        assertEquals(0, denied.findViewById<RecyclerView>(ViewIds.recyclerUserList).adapter!!.itemCount)

        // allowed, but the device's location is turned off
        store.home().setLocationOn(me.iUserId, true)
        grantLocation()
        val locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        // With both the GPS and network providers disabled, the home screen is expected to raise
        // the GPS-not-enabled alert on start.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val off = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(off.getString(R.string.lbl_gps_is_not_enabled), shadowOf(alert).message)
        waitFor { (!store.home().locationOn(me.iUserId)).takeIf { it } }
        assertEquals(View.VISIBLE, off.findViewById<View>(ViewIds.tvNoDataFound).visibility)
    }

    @Test
    fun moreNeighboursThanAPageComeInWhenTheListIsScrolledToTheEnd() {
        signIn(user("Paging Driver"))
        (1..12).forEach { user("Crowd %02d".format(it), lat + it * 0.001, lng) }
        val home = nearbyHome(lat, lng)
        val list = home.findViewById<RecyclerView>(ViewIds.recyclerUserList)
        // A first page of 10 rows is expected, which leaves 2 users for the next page.
        waitFor { list.adapter!!.itemCount.takeIf { it == 10 } }

        // Scrolling far past the end brings the last row into view, which should request the next
        // page; the total should then reach 12.
        list.laidOut().scrollBy(0, 100_000)
        waitFor { list.adapter!!.itemCount.takeIf { it == 12 } }
        // A second scroll brings the newly added rows into view, so the last bound name can be
        // read.
        list.scrollBy(0, 100_000)
        assertEquals("Crowd 12", names(list).last())
    }
}
