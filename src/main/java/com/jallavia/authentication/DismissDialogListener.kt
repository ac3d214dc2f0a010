/*
 * Dismisses the dialog it was built with, whatever view is clicked; the change-option dialog's
 * Cancel button uses it.
 */
package com.jallavia.authentication

import android.app.Dialog
import android.view.View

internal class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
