/*
 * Click listener that does nothing, for dialog buttons that need no action.
 */
package com.jallavia.ads

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
