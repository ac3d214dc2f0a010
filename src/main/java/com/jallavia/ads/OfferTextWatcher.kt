/*
 * Enables the offer dialog's submit button at full opacity whenever the field has text, and
 * disables it at half opacity when the field is empty. Only emptiness is tested, so spaces alone
 * still enable it, and the submit handler validates the number again.
 */
package com.jallavia.ads

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import kotlinx.android.synthetic.main.dialog_make_an_offer.*

class OfferTextWatcher(private val dialog: Dialog) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        if (sequence!!.isNotEmpty()) {
            dialog.btnSubmit.isEnabled = true
            dialog.btnSubmit.alpha = 1f
        } else {
            dialog.btnSubmit.isEnabled = false
            dialog.btnSubmit.alpha = 0.5f
        }
    }
}
