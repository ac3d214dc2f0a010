/*
 * FrameLayout that measures itself square by passing the width spec as the height spec too. For
 * example, an exact 300-pixel width also gives an exact 300-pixel height.
 */
package com.jallavia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquaredFrameLayout extends FrameLayout {
    public SquaredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Squaring to wrapped size of width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
