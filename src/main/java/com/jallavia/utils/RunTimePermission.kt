/*
 * Narrows the asked permissions to those not yet held, answers at once when none are missing, and
 * otherwise asks the system and keeps the callback until the screen forwards the result. Only one
 * callback is kept, so a second request made before the first result arrives replaces the first
 * callback.
 */
package com.jallavia.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions on the screen it was made with and tells the callback whether all
 * were granted. The screen forwards its onRequestPermissionsResult here.
 */
class RunTimePermission(private val context: Context, @Suppress("UNUSED_PARAMETER") showRationale: Boolean = false) {

    interface PermissionCallback {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    private var callback: PermissionCallback? = null

    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        // When every permission is already held, the callback runs at once and nothing is stored,
        // so no later result is expected.
        if (missing.isEmpty()) {
            callback.onPermissionGranted()
            return
        }
        this.callback = callback
        // The context must be an Activity here, or the cast throws.
        ActivityCompat.requestPermissions(context as Activity, missing.toTypedArray(), REQUEST_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        // A result with no stored callback, such as a repeated one, is ignored.
        val pending = callback ?: return
        // The callback is cleared before it is called, so each request reports at most once.
        callback = null
        // An empty result array counts as a denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            pending.onPermissionGranted()
        } else {
            pending.onPermissionDenied()
        }
    }

    companion object {
        private const val REQUEST_CODE = 4711
    }
}
