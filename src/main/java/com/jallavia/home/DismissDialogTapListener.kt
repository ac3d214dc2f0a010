/*
 * Click listener that dismisses its dialog on any tap.
 */
package com.jallavia.home

import android.app.Dialog
import android.view.View

internal class DismissDialogTapListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {  dialog.dismiss() }
}
