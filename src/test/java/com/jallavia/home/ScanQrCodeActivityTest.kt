/*
 * Checks the QR scanner screen without a camera. The test takes the BarcodeReader fragment and
 * feeds it detections by hand, each holding a single Barcode whose raw value is the scanned text.
 * A raw value equal to a user id is expected to start UserProfileActivityNwq with that id under
 * USER_ID and to finish the scanner. Any other text should leave the scanner open and still
 * scanning. The first test also checks that the help dialog shows on the first visit only.
 */
package com.jallavia.home

import android.app.Dialog
import android.util.SparseArray
import android.view.View
import app.ids.ViewIds
import com.barcode.BarcodeReader
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.jallavia.userprofile.UserProfileActivityNwq
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScanQrCodeActivityTest {

    @Before
    fun setUp() = TestServers.start()

    @Test
    fun scannedCodeOfAUserOpensTheirProfile() {
        signIn(user("Code Scanner"))
        val profileOwner = user("Coded Driver")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(ViewIds.btnScanQrCode).performClick()
        // The scanner is built from the intent that the home screen's scan button started.
        val scanner = Robolectric.buildActivity(ScanQrCodeActivity::class.java, home.nextStarted()).setup().get()

        // the help dialog of the first visit, closed with its button
        val help = ShadowDialog.getLatestDialog() as Dialog
        help.findViewById<View>(ViewIds.btnOkDialog).performClick()
        assertTrue(!help.isShowing)

        // the camera's part: the detector finds the code printed on the user's profile
        val reader = scanner.supportFragmentManager.findFragmentById(R.id.barcode_scanner) as BarcodeReader
        val code = Barcode().apply { rawValue = profileOwner.iUserId.toString() }
        // One barcode under key 0 makes a single code found in a frame.
        reader.receiveDetections(Detector.Detections(SparseArray<Barcode>().apply { put(0, code) }, Frame.Metadata(), true))

        val profile = scanner.nextStarted()
        assertEquals(UserProfileActivityNwq::class.java.name, profile.component!!.className)
        // getLongExtra falls back to 0 when USER_ID is absent or not a long, so that case fails
        // this check.
        assertEquals(profileOwner.iUserId, profile.getLongExtra("USER_ID", 0))
        assertTrue(scanner.isFinishing)

        // later visits go straight to the camera
        Robolectric.buildActivity(ScanQrCodeActivity::class.java).setup()
        // The latest dialog is still the first visit's help dialog, which proves no new dialog
        // opened on this visit.
        assertTrue(ShadowDialog.getLatestDialog() == help)
    }

    @Test
    fun aCodeThatIsNoUserIdLeavesTheCameraLooking() {
        signIn(user("Menu Scanner"))
        val profileOwner = user("Listed Driver")
        // The scanner is built here without an intent from the home screen.
        val scanner = Robolectric.buildActivity(ScanQrCodeActivity::class.java).setup().get()
        val reader = scanner.supportFragmentManager.findFragmentById(R.id.barcode_scanner) as BarcodeReader
        fun scan(text: String) = reader.receiveDetections(Detector.Detections(
            SparseArray<Barcode>().apply { put(0, Barcode().apply { rawValue = text }) }, Frame.Metadata(), true))

        // a shop's web address, not a profile code: nothing opens and scanning goes on
        scan("https://example.com/menu")
        // A scanner that is not finishing stays on the camera after a code that is not an id.
        assertFalse(scanner.isFinishing)

        scan(profileOwner.iUserId.toString())
        // The same reader then accepts a valid id, showing that the earlier code did not stop
        // scanning.
        assertEquals(profileOwner.iUserId, scanner.nextStarted().getLongExtra("USER_ID", 0))
    }
}
