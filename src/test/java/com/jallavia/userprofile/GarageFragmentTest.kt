/*
 * Opens another user's profile by USER_ID and checks their garage. It expects two seeded vehicles
 * with their brand and status texts, and the row menu icon hidden on every row.
 */
package com.jallavia.userprofile

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GarageFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = startServersBeforeTheApp()
    }

    @Before
    fun setUp() {
        TestServers.start()
    }

    @Test
    fun anotherUsersGarageShowsTheirVehiclesWithoutActions() {
        signedIn("Gus")
        val other = otherUser("Greta")
        // Uses vehicleOf's default brand and model ids.
        vehicleOf(other, "G111GG")
        // Brand and model ids different from the defaults give the second row a different brand
        // text.
        vehicleOf(other, "G222GG", brand = 2, model = 204)
        val intent = Intent(RuntimeEnvironment.getApplication(), UserProfileActivity::class.java).putExtra("USER_ID", other.iUserId)
        val screen = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        // rows(2) lays the list out and waits until both vehicles are shown.
        val rows = waitFor { screen.findViewById<RecyclerView>(ViewIds.recyclerMyGarage) }.rows(2)
        assertTrue(rows[0].texts().containsAll(listOf("Toyota", "In Use")))
        assertTrue(rows[1].texts().contains("BMW"))
        // The icon is INVISIBLE, not GONE, so it keeps its space in the row.
        rows.forEach { assertEquals(View.INVISIBLE, it.findViewById<View>(ViewIds.imgNavigate).visibility) }
    }
}
