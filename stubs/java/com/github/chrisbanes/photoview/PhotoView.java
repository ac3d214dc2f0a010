// Replacement for PhotoView 2 (com.github.chrisbanes:PhotoView), which no registry here serves (only v1,
// under uk.co.senab.photoview, is served).
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its picture and lets the user zoom it (pinch, double tap) between 1x and 3x and pan
 * the zoomed picture.
 */
public class PhotoView extends AppCompatImageView {
    private static final float MIN_SCALE = 1f, MAX_SCALE = 3f;

    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ValueAnimator animator;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor())) / getScale();
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap only toggles between 1x and 3x, whereas the library's PhotoView steps
                // through three levels (1x, a middle scale of 1.75x by default, then 3x).
                setScale(getScale() > MIN_SCALE ? MIN_SCALE : MAX_SCALE, e.getX(), e.getY(), true);
                return true;
            }
        });
    }

    /** The zoom factor: 1 when the whole picture fits. */
    public float getScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale, boolean animate) {
        setScale(scale, getWidth() / 2f, getHeight() / 2f, animate);
    }

    private void setScale(float scale, float focusX, float focusY, boolean animate) {
        // A scale outside 1x to 3x is clamped here, whereas the library's setScale throws
        // IllegalArgumentException for it.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        if (animator != null) animator.cancel();
        if (!animate) {
            zoom.postScale(target / getScale(), target / getScale(), focusX, focusY);
            apply();
            return;
        }
        animator = ValueAnimator.ofFloat(getScale(), target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            float factor = (float) a.getAnimatedValue() / getScale();
            zoom.postScale(factor, factor, focusX, focusY);
            apply();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the picture into the view, zoom reset. */
    private void fit() {
        Drawable drawable = getDrawable();
        if (drawable == null || zoom == null) return;
        base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom.reset();
        apply();
    }

    /** Shows base * zoom, kept so the picture covers the view where it can and stays centred where it cannot. */
    private void apply() {
        Drawable drawable = getDrawable();
        shown.set(base);
        shown.postConcat(zoom);
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            shown.mapRect(rect);
            float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                    : Math.max(getWidth() - rect.right, Math.min(-rect.left, 0));
            float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                    : Math.max(getHeight() - rect.bottom, Math.min(-rect.top, 0));
            zoom.postTranslate(dx, dy);
            shown.postTranslate(dx, dy);
        }
        setImageMatrix(shown);
    }
}
