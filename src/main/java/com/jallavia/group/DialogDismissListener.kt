package com.jallavia.group

import android.app.Dialog
import android.view.View

/**
 * Dismisses the dialog when the view is clicked
 *
 * @param dialog the dialog to dismiss
 *
 */
class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    /**
     * Any click dismisses the dialog, whichever view was clicked.
     */
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
