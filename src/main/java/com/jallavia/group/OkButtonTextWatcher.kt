/*
 * Enables the dialog's OK text while the watched field has text and disables and dims it when the
 * field is empty. It looks up textOk on each change.
 */
package com.jallavia.group

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds

class OkButtonTextWatcher(private val dialog: Dialog) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Any character, even a space, enables OK; s!! throws if null text is passed.
        if (s!!.isNotEmpty()) {
            val textOk: AppCompatTextView = dialog.findViewById(ViewIds.textOk)
            textOk.isEnabled = true
            textOk.alpha = 1.0f
        } else {
            val textOk: AppCompatTextView = dialog.findViewById(ViewIds.textOk)
            textOk.isEnabled = false
            textOk.alpha = 0.5f
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
