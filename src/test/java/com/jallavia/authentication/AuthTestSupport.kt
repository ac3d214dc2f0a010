package com.jallavia.authentication

import android.widget.EditText
import com.goodiebag.pinview.Pinview
import com.jallavia.TestServers
import com.jallavia.nextStarted
import com.jallavia.utils.PrefsHelper
import org.robolectric.RuntimeEnvironment
import stub.backend.User

/** Types the code digit by digit into the four boxes, as the user does. */
fun Pinview.type(code: String) = code.forEachIndexed { i, c -> (getChildAt(i) as EditText).setText(c.toString()) }

/** A unique e-mail address for this run. */
fun uniqueEmail(name: String) = "$name${System.nanoTime()}@example.com"

/** Puts the session values LoginActivity saves after sign-in (English chosen before); returns the stored user. */
fun signInAs(user: User): User {
    val prefs = PrefsHelper.getPrefs(RuntimeEnvironment.getApplication())
    mapOf("IS_LOGGED" to true, "IS_VERIFIED" to true, "IS_GUEST" to false, "language" to 1,
        "AUTHORIZATION" to TestServers.backend.store().newSession(user), "USER_ID" to user.iUserId,
        "USER_NAME" to user.vName, "USER_PREF" to com.google.gson.Gson().toJson(user.master(null, 1))
    ).forEach { (k, v) -> PrefsHelper.putValue(prefs, k, v) }
    return user
}

/** A picture in the app's files, as the picker's camera or gallery leaves it. */
fun pictureFile(name: String): java.io.File = java.io.File(RuntimeEnvironment.getApplication().filesDir, name).apply {
    writeBytes(ByteArray(4000) { (it * 7 % 251).toByte() })
}

/**
 * Plays the picker and the cropper the screen opened: the picker (request 42141) hands back the picked
 * file as ImagePicker's replacement does, then the crop screen hands back its output Uri.
 */
fun android.app.Activity.pickAndCrop(file: java.io.File) {
    val shadow = org.robolectric.Shadows.shadowOf(this)
    val picker = nextStarted()
    check(picker.component!!.className == net.alhazmy13.mediapicker.MediaPickerActivity::class.java.name)
    shadow.receiveResult(picker, android.app.Activity.RESULT_OK, android.content.Intent()
        .putExtra(net.alhazmy13.mediapicker.Image.ImagePicker.EXTRA_IMAGE_FILE, file)
        .putExtra(net.alhazmy13.mediapicker.Image.ImagePicker.EXTRA_IMAGE_PATH, arrayListOf(file.path)))
    val crop = nextStarted()
    check(crop.component!!.className == com.yalantis.ucrop.UCropActivity::class.java.name)
    shadow.receiveResult(crop, android.app.Activity.RESULT_OK,
        android.content.Intent().putExtra("com.yalantis.ucrop.OutputUri", android.net.Uri.fromFile(file)))
}
