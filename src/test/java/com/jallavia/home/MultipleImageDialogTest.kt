/*
 * Checks the image gallery opened from a nearby user's row. The test stores three image URLs for
 * that user, built on the app's s3_public_url base, opens the home screen at a random point near
 * them, taps the row's image icon and builds MultipleImageDialog from the intent that tap started.
 * The pager and its indicator should both count three pages, paging should reach the last one, and
 * the close button should finish the dialog.
 */
package com.jallavia.home

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.rd.PageIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class MultipleImageDialogTest {

    private val lat = Random.nextDouble(-60.0, 60.0)
    private val lng = Random.nextDouble(-170.0, 170.0)

    @Before
    fun setUp() = TestServers.start()

    @Test
    fun imageIconOfANearbyUserOpensTheGalleryThatPagesThroughTheirImages() {
        val other = user("Photo Driver", lat + 0.01, lng)
        val base = RuntimeEnvironment.getApplication().getString(R.string.s3_public_url)
        (1..3).forEach { store.profileData().addImage(other.iUserId, "${base}images/${other.iUserId}/photo$it.jpg") }
        signIn(user("Gallery Viewer"))
        val home = nearbyHome(lat, lng)
        home.nearbyRow("Photo Driver").findViewById<View>(ViewIds.imgHomeImage).performClick()
        val gallery = Robolectric.buildActivity(MultipleImageDialog::class.java, home.nextStarted()).setup().get()

        val pager = gallery.findViewById<ViewPager>(ViewIds.viewpagerMultipleImage)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, gallery.findViewById<PageIndicatorView>(ViewIds.indicator).count)
        assertEquals(0, pager.currentItem)
        pager.currentItem = 1
        // The pager is stepped one page at a time; index 2 is the last of the three pages.
        pager.currentItem = 2
        assertEquals(2, pager.currentItem)
        gallery.findViewById<View>(ViewIds.imgCloseDialog).performClick()
        // isFinishing being true shows the close button called finish on the dialog.
        assertTrue(gallery.isFinishing)
    }
}
