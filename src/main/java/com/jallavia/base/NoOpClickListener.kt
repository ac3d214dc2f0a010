/*
 * Click listener that does nothing, used where an action must be supplied.
 */
package com.jallavia.base

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) = Unit
}
