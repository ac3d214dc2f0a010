/*
 * Robolectric tests of the home drawer. One test opens the settings and invite pages from the
 * drawer and checks that the home item or back removes them and brings the tabs back; the other
 * checks the item count for a guest.
 */
package com.jallavia.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.settings.ProximitySettingsFragment
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrawerFragmentTest {

    @Before
    fun setUp() = TestServers.start()

    /**
     * Drawer pages are shown under the tag drawer_page, so null means no drawer page is on screen.
     */
    private fun HomeActivity.drawerPage() = supportFragmentManager.findFragmentByTag("drawer_page")

    @Test
    fun settingsAndInvitePagesOpenOverTheTabsAndHomeOrBackReturns() {
        signIn(user("Drawer Driver"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.supportFragmentManager.findFragmentByTag("main")!!

        // Item 1 opens settings, 2 opens invite and 0 returns home, as the assertions below check.
        home.tapDrawerItem(1)
        assertTrue(home.drawerPage() is ProximitySettingsFragment)
        // While a drawer page is shown, the main tabs fragment is hidden and the settings title is
        // on screen.
        assertTrue(tabs.isHidden && home.shows(home.getString(R.string.title_settings)))
        home.tapDrawerItem(0)
        assertNull(home.drawerPage())
        assertTrue(tabs.isVisible)

        home.tapDrawerItem(2)
        assertTrue(home.drawerPage() is InviteFriendsFragment)
        home.onBackPressed()
        assertNull(home.drawerPage())
        // Back also brings the search bar back to visible.
        assertEquals(View.VISIBLE, home.findViewById<View>(ViewIds.llSearchView).visibility)
    }

    @Test
    fun aGuestHasNoLogoutItem() {
        // The guest flag must be in prefs before home is built; the drawer then has 3 items, one
        // fewer than the 4 a signed-in user sees.
        PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "IS_GUEST", true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(3, home.findViewById<RecyclerView>(ViewIds.recyclerDrawerList).adapter!!.itemCount)
    }
}
