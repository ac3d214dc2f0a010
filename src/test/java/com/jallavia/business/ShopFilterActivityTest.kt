/*
 * Robolectric test that the shop filter screen, opened without extras, shows its filter title, and
 * that the clear action on the right of its bar leaves the screen open with no result set.
 */
package com.jallavia.business

import android.app.Activity
import android.view.View
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.shows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShopFilterActivityTest {

    @Test
    fun theShopFilterShowsItsTitleAndClearKeepsItOpenWithoutAResult() {
        // as the shops list opens it (for a result, without extras)
        val screen = Robolectric.buildActivity(ShopFilterActivity::class.java).setup().get()

        assertTrue(screen.shows(screen.getString(R.string.lbl_filter)))
        screen.findViewById<View>(ViewIds.tvRightNav).performClick()
        // Clearing works in place. The result code stays RESULT_CANCELED, the default when none is
        // set.
        assertFalse(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }
}
