/*
 * Click listener that closes the dialog it was given, used for a cancel button.
 */
package com.jallavia.ads

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
