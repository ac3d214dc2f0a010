/*
 * Dismisses the dialog it was built with, whatever view is clicked; the edit-number dialog's
 * Cancel button uses it.
 */
package com.jallavia.authentication

import android.app.Dialog
import android.view.View

internal class CancelEditListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
