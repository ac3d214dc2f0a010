/*
 * Scroll listener that only passes each scroll on to the base RecyclerView listener.
 */
package com.jallavia.home

import androidx.recyclerview.widget.RecyclerView

class ScrollListener internal constructor() : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }
}
