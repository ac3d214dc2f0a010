/*
 * Builds and shows Material snackbars on the given root view: red error, primary-coloured, plain,
 * or with a Settings action. Each method makes, styles and shows its own snackbar, so calls share
 * no state.
 */
package com.jallavia.utils

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallavia.R
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    fun showErrorSnackbar(rootView: View, mMessage: String, duration: Int) {
        val snackbar =
            Snackbar.make(rootView, mMessage, duration)
        // A null listener makes the library hide the action button, so only the message shows.
        snackbar.setAction("Action", null)
        snackbar.view.setBackgroundColor(
            ContextCompat.getColor(rootView.context, R.color.colorError)
        )
        // Fetches the library's message view to lift its line limit to ten and set white text.
        val textView =
            snackbar.view.findViewById<TextView>(R.id.snackbar_text)

        textView.maxLines = 10
        textView.setTextColor(ContextCompat.getColor(rootView.context, R.color.colorWhite))

        snackbar.show()
    }
    fun showSnackbar(rootView: View, mMessage: String) {

        val snackbar = Snackbar.make(rootView, mMessage, Snackbar.LENGTH_LONG)
        snackbar.setAction("Action", null)
        snackbar.show()

    }


    fun showSettingsSnackbar(rootView: View, message: String, listener: View.OnClickListener) {
        val snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT)
        // Unlike the other methods, this action keeps the caller's listener, so the button stays
        // visible.
        snackbar.setAction("Settings", listener)

        val textView =
            snackbar.view.findViewById<TextView>(R.id.snackbar_text)

        textView.maxLines = 10
        textView.setTextColor(ContextCompat.getColor(rootView.context, R.color.colorWhite))

        snackbar.show()
    }

    fun showPrimarySnackbar(rootView: View, mMessage: String, duration: Int) {
        val snackbar =
            Snackbar.make(rootView, mMessage, duration)
        snackbar.setAction("Action", null)
        snackbar.view.setBackgroundColor(
            ContextCompat.getColor(
                rootView.context,
                R.color.colorPrimary
            )
        )
        val textView =
            snackbar.view.findViewById<TextView>(R.id.snackbar_text)

        // Here maxLines is left at the library default, so long messages may be cut short.
        textView.setTextColor(ContextCompat.getColor(rootView.context, R.color.colorWhite))

        snackbar.show()
    }
}
