/*
 * Checks that the first choice of the home screen's help dialog opens the tow-service list, and
 * that the list shows only one of two shops placed at the same spot. Users and shops are put on
 * the test backend first, then the driver signs in with a faked location. Only after that are home
 * built, the help text tapped, the dialog's first item clicked, and the intent home started built
 * into TowServiceActivity.
 */
package com.jallavia.home

import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class TowServiceActivityTest {

    /**
     * The ranges keep clear of the poles and the date line, so the 0.02-degree offsets below still
     * give valid points; for example, 59.99 + 0.02 = 60.01, well under 90.
     */
    private val lat = Random.nextDouble(-60.0, 60.0)
    private val lng = Random.nextDouble(-170.0, 170.0)

    @Before
    fun setUp() = TestServers.start()

    @Test
    fun servicesChoiceOpensTheTowServicesNearby() {
        val owner = user("Tow Owner")
        shop(owner, "Quick Tow Service", lat + 0.02, lng)
        shop(owner, "Quick Car Wash", lat + 0.02, lng)
        signIn(user("Stuck Driver"))
        grantLocation()
        playFix(lat, lng)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TextView>(ViewIds.textHelp).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 0 picks the dialog's first entry, which must be the tow-service choice.
        dialog.listView.performItemClick(dialog.listView, 0, 0)
        // The activity is built from the exact intent home launched, so it receives whatever
        // extras home put in it.
        val services = Robolectric.buildActivity(TowServiceActivity::class.java, home.nextStarted()).setup().get()

        assertEquals(true, services.shows(services.getString(com.jallavia.R.string.tow_service)))
        val list = services.findViewById<RecyclerView>(ViewIds.rvTowService)
        // The takeIf turns a still-empty list into null, so waitFor is never given an empty list
        // as its answer.
        assertEquals(listOf("Quick Tow Service"), waitFor { list.textsOf(ViewIds.tvAdName).takeIf { it.isNotEmpty() } })
    }
}
