package com.jallavia.utils

import android.content.Context
import android.widget.Toast

/** Shows [message] as a toast; [duration] is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, duration).show()
}

/** The form called with the caller first (the screen that asks for the toast), as an extension's static form. */
fun showToast(caller: Any, context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
    showToast(context, message, duration)
}
