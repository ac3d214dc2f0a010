/*
 * Function object that passes each clicked suggestion to the edit text's
 * onAdapterItemClickListener, reading that property at call time.
 */
package com.jallavia.other

import com.network.model.HomeResponseFields

internal class ItemClickReference(private val CustomClickableEditText:CustomClickableEditText) : ((HomeResponseFields) -> Unit)  {


   override fun invoke(p1: HomeResponseFields) {
            CustomClickableEditText.onAdapterItemClickListener(p1)
   }

}
