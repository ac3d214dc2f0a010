/*
 * Builds a SuggestionAdapter on each call from the edit text's current context, suggestion list
 * and item-click listener, using the autocomplete row layout.
 */
package com.jallavia.other

import com.jallavia.R

/** Initialize the Adapter */
internal  class AdapterInitializer(
  private val CustomClickableEditText:CustomClickableEditText
) : (() -> SuggestionAdapter) {



    override operator fun invoke() = SuggestionAdapter(
      CustomClickableEditText.context, R.layout.view_autocomplete_item, CustomClickableEditText.suggestions, CustomClickableEditText.onAdapterItemClickListener
    )

}
