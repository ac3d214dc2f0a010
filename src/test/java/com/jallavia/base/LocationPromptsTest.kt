/*
 * Checks the location prompts that a freshly signed-in login screen shows. One test denies the
 * runtime permission and expects a snackbar whose Settings action opens this app's details page.
 * The other test grants the permissions up front, then feeds the login screen results for the
 * system's turn-on-location request. After a decline it expects a snackbar leading to the location
 * settings; after an accept it expects the location service to start.
 */
package com.jallavia.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.TestServers
import com.jallavia.authentication.LoginActivity
import com.jallavia.authentication.uniqueEmail
import com.jallavia.background.LocationService
import com.jallavia.shows
import com.jallavia.utils.PrefsHelper
import com.jallavia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/** The location prompts after sign-in (BaseActivity.requestPermissions). */
@RunWith(RobolectricTestRunner::class)
class LocationPromptsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServers.start()
        PrefsHelper.putValue(PrefsHelper.getPrefs(app), "language", 1)
    }

    /**
     * Returns the login screen right after tapping the button, without waiting; the prompts are
     * then raised on that same activity.
     */
    private fun signIn(): LoginActivity {
        val user = TestServers.backend.store().createUser("Di", uniqueEmail("di"), "secret123")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<AppCompatEditText>(ViewIds.editEmail).setText(user.vEmailId)
        login.findViewById<AppCompatEditText>(ViewIds.editPassword).setText("secret123")
        login.findViewById<AppCompatButton>(ViewIds.btnLogin).performClick()
        return login
    }

    /** Taps "Settings" on the snackbar that shows this message; the system screen with this action opens. */
    private fun Activity.settingsFor(message: Int, action: String): Intent {
        // Waits until the message is on screen before tapping, since the snackbar only appears
        // after the sign-in has run.
        waitFor { shows(getString(message)).takeIf { it } }
        // The action button is looked up by the Material library's snackbar id.
        findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // Skips started activities with a different action and returns the first one that matches.
        return waitFor { shadowOf(this).nextStartedActivity?.takeIf { it.action == action } }
    }

    @Test
    fun deniedLocationPointsToTheAppsSettings() {
        val login = signIn()
        val asked = waitFor { shadowOf(login).lastRequestedPermission }
        // The network-state permission is removed before comparing, so the check passes whether or
        // not it is requested alongside the two location permissions.
        assertEquals(setOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toSet() - Manifest.permission.ACCESS_NETWORK_STATE)
        // Answers with one DENIED result per requested permission, in the request's own order and
        // under its request code.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val settings = login.settingsFor(R.string.error_location, Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The settings intent must point at this app's package, built as a "package" scheme URI.
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }

    @Test
    fun locationSettingsPromptDeclinedPointsToTheSettingsAndAcceptedStartsTheService() {
        // Granted up front so no permission request comes first, and the flow goes straight on to
        // the location-settings step.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)
        val login = signIn()
        // The result calls below are made only after the sign-in has stored IS_LOGGED.
        waitFor { PrefsHelper.getPrefs(app).getBoolean("IS_LOGGED", false).takeIf { it } }
        // the system's "turn on location" dialog (request 215) answers: declined, then accepted
        fun answer(result: Int) = ReflectionHelpers.callInstanceMethod<Unit>(login, "onActivityResult",
            from(Int::class.javaPrimitiveType, 215), from(Int::class.javaPrimitiveType, result), from(Intent::class.java, null))
        answer(Activity.RESULT_CANCELED)
        login.settingsFor(R.string.error_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Cleared so that the service start looked for next can only come from the accepted
        // answer.
        shadowOf(app).clearStartedServices()
        answer(Activity.RESULT_OK)
        assertEquals(LocationService.getSimpleServiceAction(), waitFor { shadowOf(app).nextStartedService?.action })
    }
}
