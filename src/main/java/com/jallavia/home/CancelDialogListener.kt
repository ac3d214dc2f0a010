/*
 * Closes the dialog it was built with when clicked, and prints the stack trace of any error the
 * dismissal throws instead of passing it on.
 */
package com.jallavia.home

import android.app.Dialog
import android.view.View

internal class CancelDialogListener(private val alertDialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            alertDialog.dismiss()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
