package com.jallavia.home

import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserProfileFragmentTest {

    @Before
    fun setUp() = TestServers.start()

    /** The user's tap on the bottom bar's Profile tab; gives the page it shows. */
    private fun profilePage(home: HomeActivity): UserProfileFragment {
        val main = home.supportFragmentManager.findFragmentByTag("main") as MainFragment
        val bar = home.findViewById<ViewGroup>(ViewIds.bottom_bar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { "Profile" in textsIn(it) }.performClick()
        return waitFor { (main.pageAt(MainFragment.PAGE_PROFILE) as? UserProfileFragment)?.takeIf { it.view != null } }
    }

    @Test
    fun theNearbyListShowsEachPlateAndTheOwnProfileCountsPostsAndGroups() {
        val lat = kotlin.random.Random.nextDouble(-60.0, 60.0)
        val lng = kotlin.random.Random.nextDouble(-170.0, 170.0)
        val me = user("Counted Driver")
        val group = store.social().addGroup(me.iUserId, "Counted ${System.nanoTime()}")
        store.social().addPost(me.iUserId, group.iGroupId, "Group post")
        repeat(2) { store.social().addPost(me.iUserId, null, "Post $it") }
        // a closed group of another that the user has asked to join: listed among the user's groups
        store.social().addGroup(user("Group Owner").iUserId, "Asked ${System.nanoTime()}").members[me.iUserId] =
            stub.backend.SocialData.Member().apply { status = 0 }
        val driver = user("Plated Driver", lat + 0.01, lng)
        store.profileData().addVehicle(driver.iUserId).vVehiclePlateNo = "A123BC"
        signIn(me)
        val home = nearbyHome(lat, lng)
        assertEquals("A123BC", home.nearbyRow("Plated Driver").findViewById<TextView>(ViewIds.txtVehiClePlateno).text.toString())

        val page = profilePage(home).requireView()
        val posts = page.findViewById<TextView>(ViewIds.textPosts)
        assertEquals("Posts (2)", waitFor { posts.text.toString().takeIf { it.startsWith("Posts (") } })
        assertEquals("Groups (2)", page.findViewById<TextView>(ViewIds.textMyGroups).text.toString())
        // the counts are those of the rows the two tabs list; the page saves the vehicle type it has just
        // loaded and then builds its tabs anew on the first one, so a tab is tapped again until it shows
        assertEquals(2, waitFor { page.findViewById<TextView>(ViewIds.textPosts).performClick()
            page.findViewById<RecyclerView>(ViewIds.recyclerUserFeeds)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }?.rowsWith(ViewIds.textDescription)?.takeIf { it.isNotEmpty() } }.size)
        assertEquals(2, waitFor { page.findViewById<TextView>(ViewIds.textMyGroups).performClick()
            page.findViewById<RecyclerView>(ViewIds.recyclerMessages)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }?.rowsWith(ViewIds.textLastMessage)?.takeIf { it.isNotEmpty() } }.size)
    }

    @Test
    fun aServiceTappedOnTheOwnProfilePageIsSaved() {
        // no vehicle type chosen yet, as the app's sign-up leaves a user
        val me = user("Service Driver")
        signIn(me)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val page = profilePage(home)
        val services = waitFor { page.view?.findViewById<ViewGroup>(ViewIds.llServiceTypeImage)?.takeIf { it.childCount > 0 } }
        assertEquals(5, services.childCount)
        assertEquals("Service Driver", page.requireView().findViewById<TextView>(ViewIds.textUserName).text.toString())

        page.requireView().findViewById<RadioButton>(ViewIds.radioTaxi).performClick()
        assertEquals(3, waitFor { me.iServiceId?.takeIf { it == 3 } })
    }
}
