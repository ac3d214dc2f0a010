package com.jallavia.userprofile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.google.gson.Gson
import com.jallavia.TestServers
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.User
import java.io.File

/**
 * Starts the servers before the app first starts in this sandbox (for a class's @BeforeClass): the
 * AWS client takes the S3 stand-in's address when the app starts, and the JDK's TLS tables must be
 * set up before Robolectric's Conscrypt provider is installed for a test (under it their EC set-up
 * fails, and every later upload with it).
 */
fun startServersBeforeTheApp() {
    javax.net.ssl.SSLContext.getDefault().socketFactory.createSocket().close()
    TestServers.start()
}

/** A registered user whose session is stored as the sign-in stores it (English UI). */
fun signedIn(name: String): User {
    val store = TestServers.backend.store()
    val user = store.createUser(name, "${name.lowercase().replace(" ", "")}${System.nanoTime()}@example.com", "secret123")
    user.vCity = "Moscow"
    user.vCountry = "Russia"
    user.tiGender = 1
    user.dDOB = "1990-05-01"
    user.iVehicleTypeId = 1
    val token = store.newSession(user)
    val prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
    mapOf(
        "IS_LOGGED" to true, "IS_GUEST" to false, "IS_VERIFIED" to true, "AUTHORIZATION" to token,
        "USER_ID" to user.iUserId, "USER_NAME" to name, "USER_PREF" to Gson().toJson(user.master(token, 1)),
        "language" to 1, "tiPedastrain" to 0
    ).forEach { (key, value) -> PrefsHelper.putValue(prefs, key, value) }
    return user
}

/** Another registered user, not signed in here. */
fun otherUser(name: String): User =
    TestServers.backend.store().createUser(name, "${name.lowercase().replace(" ", "")}${System.nanoTime()}@example.com", "secret123")

/** Taps the main screen's tab whose icon is iconId. */
fun Activity.tapTab(iconId: Int) {
    var tab = findViewById<View>(iconId)
    while ((tab.parent as View).id != ViewIds.bottom_bar) tab = tab.parent as View
    tab.performClick()
}

/** The rows the list shows once laid out on a screen, after waiting for at least min of them. */
fun RecyclerView.rows(min: Int = 1): List<View> = waitFor {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    (0 until childCount).map { getChildAt(it) }.takeIf { it.size >= min }
}

/** Every text shown inside the view. */
fun View.texts(): List<String> =
    if (this is TextView) listOf(text.toString())
    else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()

/** A picture file as the camera or gallery would leave it. */
fun pictureFile(name: String): File =
    File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }

/** Answers the picker that the screen started last with this result, as the device does. */
fun Activity.answerPicker(data: Intent) {
    val request = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, data)
}

/** A vehicle the user already has in the garage (what the server holds after an earlier add). */
fun vehicleOf(user: User, plate: String, brand: Long = 4, model: Long = 401): stub.backend.ProfileData.Vehicle =
    TestServers.backend.store().profileData().addVehicle(user.iUserId).apply {
        iVehicleTypeId = 1; iVehicleBrandId = brand; iVehicleModelId = model; iVehicleColorId = 3
        iManufactureYearId = 5; vVehiclePlateNo = plate; vVehicleColorCode = "#000000"; fMileage = 1000f
    }

/** The row's action menu (sell, delete, in use, edit) as the row's menu icon opens it. */
fun View.openRowMenu(): android.app.Dialog {
    findViewById<View>(ViewIds.imgNavigate).performClick()
    return org.robolectric.shadows.ShadowDialog.getLatestDialog()
}
