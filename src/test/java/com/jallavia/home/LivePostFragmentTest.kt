package com.jallavia.home

import android.app.Activity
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
    private val lng = Random.nextDouble(-170.0, 170.0)

    @Before
    fun setUp() = TestServers.start()

    private fun names(list: RecyclerView) = list.rows().map { it.findViewById<TextView>(ViewIds.textUserName).text.toString() }

    @Test
    fun homeListsTheNearbyUsersAndTheFilterKeepsTheChosenVehicleType() {
        val me = user("Me Driver")
        user("Near Car", lat + 0.01, lng).iVehicleTypeId = 1
        user("Near Truck", lat + 0.02, lng).iVehicleTypeId = 3
        user("Far Away", lat + 3, lng).iVehicleTypeId = 1
        signIn(me)
        grantLocation()
        playFix(lat, lng)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        passTime(3)
        val list = home.findViewById<RecyclerView>(ViewIds.recyclerUserList)
        assertEquals(listOf("Near Car", "Near Truck"), waitFor { names(list).takeIf { it.size == 2 } })

        home.findViewById<AppCompatImageView>(ViewIds.imgFilterHome).performClick()
        val request = home.nextStarted()
        val filter = Robolectric.buildActivity(HomeLiveFilterActivity::class.java, request).setup().get()
        val rows = filter.findViewById<LinearLayout>(ViewIds.llAddFilter)
        val truck = waitFor { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(ViewIds.txtVehicleType).text == "Truck" } }
        truck.findViewById<CheckBox>(ViewIds.cbVehicleType).performClick()
        filter.findViewById<android.view.View>(ViewIds.btnSave).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        shadowOf(home).receiveResult(request, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)

        assertEquals(listOf("Near Truck"), waitFor { names(list).takeIf { it.size == 1 } })
    }
}
