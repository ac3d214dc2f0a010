package com.jallavia.home

import android.Manifest
import android.content.SharedPreferences
import android.location.Location
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jallavia.TestServers
import com.jallavia.background.LocationService
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import com.network.model.UserMasterResponseFields
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.User
import java.time.Duration

/** The stub server's store. */
val store get() = TestServers.backend.store()

/** A registered user with a unique e-mail, at this position when given (as the socket keeps it). */
fun user(name: String, lat: Double? = null, lng: Double? = null): User =
    store.createUser(name, "${name.filter { it.isLetter() }.lowercase()}${System.nanoTime()}@example.com", "secret123").apply {
        latitude = lat
        longitude = lng
    }

/** Puts the session prefs as the sign-in screen leaves them for this user; English. */
/** A registered business of [owner] at this position (the shops and services lists show it). */
fun shop(owner: User, name: String, lat: Double, lng: Double) =
    store.market().addBusiness(owner).apply { vCompnayName = name; fLatitude = lat; fLongitude = lng }

fun signIn(user: User): SharedPreferences {
    val prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
    val token = store.newSession(user)
    val master = Gson().fromJson(Gson().toJson(user.master(token, 1)), UserMasterResponseFields::class.java)
    mapOf(
        "IS_LOGGED" to true, "IS_GUEST" to false, "IS_VERIFIED" to true, "AUTHORIZATION" to token,
        "USER_ID" to user.iUserId, "USER_NAME" to user.vName, "USER_PREF" to Gson().toJson(master),
        "language" to 1, "i_proximity" to user.iProximity, "tiPedastrain" to user.tiPedastrain
    ).forEach { (key, value) -> PrefsHelper.putValue(prefs, key, value) }
    return prefs
}

/** The location permission the user granted when the system asked. */
fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE
)

/** The device's part: a location fix delivered to the app's LocationService. */
fun playFix(lat: Double, lng: Double) {
    val service = Robolectric.buildService(LocationService::class.java).create().get()
    service.handleLocation(Location("gps").apply { latitude = lat; longitude = lng })
}

/** Lets delayed posts of the main looper run (the app's postDelayed reloads). */
fun passTime(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Lays out the list as the screen would, so its rows get bound. */
fun RecyclerView.laidOut(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return this
}

/** The row views the list shows now. */
fun RecyclerView.rows(): List<View> {
    laidOut()
    return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
}

/** The rows that show this view (the loading row at the end left out). */
fun RecyclerView.rowsWith(id: Int): List<View> = rows().filter { it.findViewById<View?>(id) != null }

/** The texts of this view in the rows that show it. */
fun RecyclerView.textsOf(id: Int): List<String> = rowsWith(id).map { it.findViewById<android.widget.TextView>(id).text.toString() }

/** The user's tap on a row of the side drawer (0 home, 1 settings, 2 invite friends, 3 logout). */
fun HomeActivity.tapDrawerItem(position: Int) {
    val list = findViewById<RecyclerView>(app.ids.ViewIds.recyclerDrawerList).laidOut()
    val row = waitFor { list.findViewHolderForAdapterPosition(position)?.itemView }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // a new tap, not the second of a double tap
    val time = android.os.SystemClock.uptimeMillis()
    list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, row.left + 10f, row.top + 10f, 0))
    list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, row.left + 10f, row.top + 10f, 0))
}

/** The home screen as the signed-in user opens it at this place (location allowed, the fix played). */
fun nearbyHome(lat: Double, lng: Double): HomeActivity {
    grantLocation()
    playFix(lat, lng)
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    passTime(3)
    // the first page's answer is in before the user acts
    val list = home.findViewById<RecyclerView>(app.ids.ViewIds.recyclerUserList)
    waitFor { (list.parent as androidx.swiperefreshlayout.widget.SwipeRefreshLayout).isRefreshing.not().takeIf { it } }
    return home
}

/** The nearby list's row of this user, once it is shown. */
fun HomeActivity.nearbyRow(name: String): View {
    val list = findViewById<RecyclerView>(app.ids.ViewIds.recyclerUserList)
    return waitFor { list.rowsWith(app.ids.ViewIds.textUserName).firstOrNull { it.findViewById<android.widget.TextView>(app.ids.ViewIds.textUserName).text == name } }
}

/** The texts shown under this view (a dialog's window, say). */
fun textsIn(v: View): List<String> = when (v) {
    is android.widget.TextView -> listOf(v.text.toString())
    is android.view.ViewGroup -> (0 until v.childCount).flatMap { textsIn(v.getChildAt(it)) }
    else -> emptyList()
}
