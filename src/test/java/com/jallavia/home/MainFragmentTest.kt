/*
 * Checks that the home screen's bottom tab bar switches MainFragment's pages. tapTab clicks the
 * bar child whose subtree shows the given label, found through textsIn, and pageAt with the PAGE_
 * constants returns the fragment shown for each page. The test walks Messages, Feed, Profile,
 * Garage and back to Home, and also watches the toolbar's add-vehicle icon.
 */
package com.jallavia.home

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import com.jallavia.TestServers
import com.jallavia.feed.FeedFragment
import com.jallavia.garage.MyGarageFragment
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    @Before
    fun setUp() = TestServers.start()

    /** The user's tap on the tab with this label. */
    private fun HomeActivity.tapTab(label: String) {
        val bar = findViewById<android.view.ViewGroup>(ViewIds.bottom_bar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { label in textsIn(it) }.performClick()
    }

    @Test
    fun tabBarShowsEachPage() {
        signIn(user("Tab Driver"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The cast fails unless the fragment tagged main is a MainFragment.
        val main = home.supportFragmentManager.findFragmentByTag("main") as MainFragment
        val addVehicle = home.findViewById<AppCompatImageView>(ViewIds.imgRightNav)

        home.tapTab("Messages")
        val messages = waitFor { main.pageAt(MainFragment.PAGE_MESSAGES) as? MessageTabsFragment }
        // Tapping the group-messages header is expected to move the inner pager to its second
        // page, index 1.
        messages.requireView().findViewById<TextView>(ViewIds.textGroupMessages).performClick()
        assertEquals(1, messages.requireView().findViewById<ViewPager>(ViewIds.vpHome).currentItem)

        home.tapTab("Feed")
        assertTrue(waitFor { main.pageAt(MainFragment.PAGE_FEED) } is FeedFragment)
        home.tapTab("Profile")
        assertTrue(waitFor { main.pageAt(MainFragment.PAGE_PROFILE) } is UserProfileFragment)
        home.tapTab("Garage")
        assertTrue(waitFor { main.pageAt(MainFragment.PAGE_GARAGE) } is MyGarageFragment)
        // The add-vehicle icon is expected to show on the Garage page and to be gone again on
        // Home.
        assertEquals(View.VISIBLE, addVehicle.visibility)
        home.tapTab("Home")
        assertEquals(MainFragment.PAGE_HOME, main.getPageIndex())
        assertEquals(View.GONE, addVehicle.visibility)
    }
}
