// Replacement for AndroidSwipeLayout (com.daimajia.swipelayout:library): the served 1.2.0 is built on the old
// support library (android.support.v4.widget.ViewDragHelper) and cannot live beside AndroidX here.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose surface (its last child) the user drags to the left to pull out the view added with
 * {@link #addDrag} from the right edge. Released past half way (or flung) it opens, otherwise it closes.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only PullOut exists here, and setShowMode ignores its argument; the library also has
     * LayDown.
     */
    public enum ShowMode { PullOut }

    /**
     * Only the right edge is supported here; the library also lets views be dragged out from the
     * left, top and bottom edges.
     */
    public enum DragEdge { Right }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private static final int CLOSED = 0, MIDDLE = 1, OPEN = 2;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private View bottomView;
    private boolean swipeEnabled = true;
    private int offset;
    private int status = CLOSED;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return swipeEnabled && bottomView != null && child == surface();
            }

            @Override
            public void onViewCaptured(View child, int pointerId) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return bottomWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-bottomWidth(), Math.min(0, left));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (bottomView != null) bottomView.offsetLeftAndRight(dx);
                moved(left, top);
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                for (SwipeListener listener : new ArrayList<>(listeners)) listener.onHandRelease(SwipeLayout.this, xvel, yvel);
                float fling = dragHelper.getMinVelocity() * 4;
                boolean open = xvel < -fling || (xvel <= fling && child.getLeft() < -bottomWidth() / 2);
                dragHelper.settleCapturedViewAt(open ? -bottomWidth() : 0, child.getTop());
                invalidate();
            }
        });
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setShowMode(ShowMode mode) {
    }

    /** The child pulled out from the given edge. */
    public void addDrag(DragEdge edge, View child) {
        // This stub keeps just one drag view, and a later call replaces the earlier one, whereas
        // the library keeps one view for each edge.
        bottomView = child;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeAllSwipeListener() {
        listeners.clear();
    }

    public void close(boolean smooth) {
        View surface = surface();
        if (surface == null || offset == 0) return;
        if (smooth) {
            dragHelper.smoothSlideViewTo(surface, 0, surface.getTop());
            invalidate();
        } else {
            surface.offsetLeftAndRight(-offset);
            if (bottomView != null) bottomView.offsetLeftAndRight(-offset);
            moved(0, surface.getTop());
        }
    }

    private View surface() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != bottomView) return getChildAt(i);
        }
        return null;
    }

    private int bottomWidth() {
        return bottomView == null ? 0 : bottomView.getWidth();
    }

    private void moved(int left, int top) {
        offset = left;
        int now = left == 0 ? CLOSED : left <= -bottomWidth() ? OPEN : MIDDLE;
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (status == CLOSED && now != CLOSED) listener.onStartOpen(this);
            if (status == OPEN && now != OPEN) listener.onStartClose(this);
            listener.onUpdate(this, left, top);
            if (now == OPEN && status != OPEN) listener.onOpen(this);
            if (now == CLOSED && status != CLOSED) listener.onClose(this);
        }
        status = now;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = surface();
        if (surface == null || bottomView == null) return;
        surface.offsetLeftAndRight(offset);
        bottomView.layout(surface.getRight(), bottomView.getTop(), surface.getRight() + bottomView.getMeasuredWidth(), bottomView.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || bottomView == null) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation();
    }
}
