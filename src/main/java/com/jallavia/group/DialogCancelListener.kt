package com.jallavia.group

import android.app.Dialog
import android.view.View

/**
 * Dismisses the dialog when the view is clicked
 *
 * @param dialog the dialog to dismiss
 *
 */
class DialogCancelListener (private val dialog: Dialog) : View.OnClickListener {
    /**
     * Invoked when the view is clicked
     * @param view the clicked view
     */
    override fun onClick(view: View?) {
        // Calls dismiss rather than cancel, so the dialog's cancel listener is not called.
        dialog.dismiss()
    }
}
