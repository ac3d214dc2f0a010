package com.jallavia.utils

import android.content.Context
import android.widget.Toast

/** Shows a toast with the message. */
fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, duration).show()
}

/** The same, called with the caller as its first argument (the static form of an extension on Any). */
fun showToast(@Suppress("UNUSED_PARAMETER") caller: Any?, context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
    showToast(context, message, duration)
}
