package com.jallavia.ads

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jallavia.TestServers
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.Market
import stub.backend.User
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

val market: Market get() = TestServers.backend.store().market()

/** A registered user with a mobile number, not signed in here. */
fun otherUser(name: String): User =
    TestServers.backend.store().createUser(name, "${name.lowercase().replace(" ", "")}${System.nanoTime()}@example.com", "secret123")
        .apply { vISDCode = "+49"; vMobileNumber = "170${System.nanoTime() % 10_000_000}" }

/** A registered user whose session is stored as the sign-in stores it (English UI). */
fun signedIn(name: String): User {
    val user = otherUser(name)
    val token = TestServers.backend.store().newSession(user)
    val prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
    mapOf(
        "IS_LOGGED" to true, "IS_GUEST" to false, "IS_VERIFIED" to true, "AUTHORIZATION" to token,
        "USER_ID" to user.iUserId, "USER_NAME" to name, "USER_PREF" to Gson().toJson(user.master(token, 1)),
        "language" to 1, "tiPedastrain" to 0, "iBusinessDetailId" to 0L
    ).forEach { (key, value) -> PrefsHelper.putValue(prefs, key, value) }
    return user
}

/** A published car ad of the seller with one photo, as the sell wizard leaves it. */
fun carAd(seller: User, brand: String = "Volkswagen", model: String = "Golf", price: Double = 15000.0, year: Int = 2015): Market.Ad =
    market.addAd(seller, 1).apply {
        vBrandName = brand; vModelName = model; iModelYear = year; fPrice = price; vEngineType = "Diesel"
        tiAutomaticShift = 1; vCarType = "Passenger car"; vBodyType = "Estate"; vColorCode = "#0000FF"; tiMetallic = 1
        fMileage = 80000f; vEngineVolume = "1.6"; vEnginePower = "77"; tiServiceBook = 1; vVehicleID = "B-AB 123"
        txDescription = "One owner"; vOriginalLocation = "Berlin"; dbLatitude = 52.52; dbLongitude = 13.40
        tiShowEmail = 1; tiShowTelePhone = 1
        media.add(Market.Media().apply { vMediaFile = "golf.png"; fWidth = 640f; fHeight = 480f })
    }

/** A published car part ad of the seller with one photo. */
fun partAd(seller: User, title: String, price: Double): Market.Ad =
    market.addAd(seller, 2).apply {
        vPartTitle = title; vPartType = "Lights"; tiIsNew = 1; fPrice = price; iModelYear = 2015; vOriginalLocation = "Minsk"
        media.add(Market.Media().apply { vMediaFile = "part.png"; fWidth = 640f; fHeight = 480f })
    }

/** A picture file as the camera or gallery would leave it. */
fun pictureFile(name: String, width: Int = 64, height: Int = 48): File =
    File(RuntimeEnvironment.getApplication().filesDir, name).apply {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", this)
    }

/** Answers the screen that this one started last for a result, as that screen or the device does. */
fun Activity.answer(data: Intent?, result: Int = Activity.RESULT_OK) {
    val request = waitFor { shadowOf(this).nextStartedActivityForResult?.takeIf { it.intent.component != null } }
    shadowOf(this).receiveResult(request.intent, result, data)
}

/**
 * The screen shows the message (a snackbar), then lets it go away on its own. The clock moves on while waiting.
 * The next message is awaited only after that: the snackbar queue holds a snackbar waiting behind a shown one
 * only weakly, so a garbage collection could drop it unseen.
 */
fun Activity.showsMessage(message: String) {
    waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shows(message).takeIf { it } }
    waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); (!shows(message)).takeIf { it } }
}

/** The dialog shown last (the last one showing this text, when given). */
fun latestDialog(text: String? = null): Dialog = waitFor {
    ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && (text == null || it.window!!.decorView.find { v -> v is TextView && v.text.toString() == text } != null) }
}

/** Taps the view that shows this text in the dialog. */
fun Dialog.tap(text: String) = window!!.decorView.withText(text).performClick()

fun View.withText(text: String): View =
    find { it is TextView && it.text.toString() == text } ?: throw AssertionError("no view shows \"$text\"")

fun View.find(test: (View) -> Boolean): View? =
    if (test(this)) this else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(test) } }

/** Every text shown inside the view. */
fun View.texts(): List<String> =
    if (this is TextView) listOf(text.toString())
    else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()

/** The rows the list shows once laid out on a screen, after waiting for at least min of them. */
fun RecyclerView.rows(min: Int = 1): List<View> = waitFor {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    (0 until childCount).map { getChildAt(it) }.takeIf { it.size >= min }
}
