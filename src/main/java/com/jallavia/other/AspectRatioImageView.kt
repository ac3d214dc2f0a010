/*
 * Measures an image so that its height follows the drawable's aspect ratio at the width offered by
 * the parent, and uses normal ImageView measuring when there is no drawable or its intrinsic width
 * is not positive.
 */
package com.jallavia.other

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView which is able to keep its aspect ratio.
 */
class AspectRatioImageView(context: Context, attrs: AttributeSet)
    : AppCompatImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = this.drawable
        if (d != null) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val intrinsicWidth = d.intrinsicWidth
            if (intrinsicWidth > 0) {
                // Integer division, e.g. width 1080 with a 400x300 drawable gives 1080*300/400 =
                // 810. The spec mode is ignored.
                val height = width * d.intrinsicHeight / intrinsicWidth
                setMeasuredDimension(width, height)
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
