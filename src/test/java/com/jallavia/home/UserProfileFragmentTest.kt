package com.jallavia.home

import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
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

    @Test
    fun aServiceTappedOnTheOwnProfilePageIsSaved() {
        // no vehicle type chosen yet, as the app's sign-up leaves a user
        val me = user("Service Driver")
        signIn(me)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val main = home.supportFragmentManager.findFragmentByTag("main") as MainFragment
        val bar = home.findViewById<ViewGroup>(ViewIds.bottom_bar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { "Profile" in textsIn(it) }.performClick()
        val page = waitFor { main.pageAt(MainFragment.PAGE_PROFILE) as? UserProfileFragment }
        val services = waitFor { page.view?.findViewById<ViewGroup>(ViewIds.llServiceTypeImage)?.takeIf { it.childCount > 0 } }
        assertEquals(5, services.childCount)
        assertEquals("Service Driver", page.requireView().findViewById<TextView>(ViewIds.textUserName).text.toString())

        page.requireView().findViewById<RadioButton>(ViewIds.radioTaxi).performClick()
        assertEquals(3, waitFor { me.iServiceId?.takeIf { it == 3 } })
    }
}
