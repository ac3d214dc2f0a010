/*
 * Wraps ViewPager so that swipe paging can be switched off; while it is disabled, touch events are
 * neither intercepted nor handled, so swiping does not change pages.
 */
package com.jallavia.other

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager (context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    private var pagingEnabled: Boolean = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    fun setPagingEnabled(enabled: Boolean) {
        this.pagingEnabled = enabled
    }
    /**
     * Sets the same flag as setPagingEnabled.
     */
    fun setTrue(enabled: Boolean) {
        this.pagingEnabled = enabled
    }
}
