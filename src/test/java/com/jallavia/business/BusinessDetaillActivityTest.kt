/*
 * Opens the business detail screen for a shop made by the business helper, passing its id as the
 * list would, and checks that the shop's stored fields appear on screen.
 */
package com.jallavia.business

import android.content.Intent
import com.jallavia.TestServers
import com.jallavia.ads.otherUser
import com.jallavia.ads.signedIn
import com.jallavia.shows
import com.jallavia.waitFor
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BusinessDetaillActivityTest {

    @Before
    fun setUp() {
        TestServers.start()
    }

    @Test
    fun theBusinessCardShowsTheShopsDetails() {
        val shop = business(otherUser("Olga Owner"), "Olga's Towing")
        // The buyer signs in after the shop exists, so the screen is viewed by someone other than
        // its owner.
        signedIn("Bea Buyer")
        // as the tow services list opens a shop
        val screen = Robolectric.buildActivity(BusinessDetaillActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), BusinessDetaillActivity::class.java).putExtra("iBusinessDetailId", shop.iBusinessDetailId)).setup().get()

        waitFor { screen.shows("Olga's Towing").takeIf { it } }
        // Some of these values are joined from several fields. ISD code and number give "+49
        // 1701234567", and address, city and country give "Main St 1 Berlin Germany".
        listOf("Olga Owner", "DE123456", "+49 1701234567", "Main St 1 Berlin Germany", "shop@garage.de", "10115")
            .forEach { assertTrue(it, screen.shows(it)) }
    }
}
