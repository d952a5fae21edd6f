/**
 * Stand-in for AndroidSwipeLayout's SwipeLayout (not served here): a frame whose first child is
 * the bottom view and whose last child is the surface. Opening moves the surface aside to show
 * the bottom view at the right edge, closing moves it back; a sideways swipe does either.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /** How the bottom view comes into sight. */
    public enum ShowMode {
        /** The bottom view lies still under the surface, which moves aside. */
        LayDown
    }

    /** Told when the layout has opened. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private final int touchSlop;
    private boolean opened = false;
    private boolean dragging = false;
    private float downX;
    private float downY;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        // LayDown is the only mode, and the one open() and close() follow.
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    /** Moves the surface aside so the bottom view shows, then tells the listeners. */
    public void open() {
        if (opened || getChildCount() < 2) {
            return;
        }
        opened = true;
        View bottom = getChildAt(0);
        bottom.setVisibility(VISIBLE);
        getChildAt(getChildCount() - 1).setTranslationX(-bottom.getWidth());
        for (SwipeListener listener : new ArrayList<SwipeListener>(swipeListeners)) {
            listener.onOpen(this);
        }
    }

    /** Puts the surface back over the bottom view, which is hidden again. */
    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        getChildAt(getChildCount() - 1).setTranslationX(0);
        getChildAt(0).setVisibility(INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Closed: the bottom view takes no touches through the surface.
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            // The bottom view sits at the right edge, where the moved surface uncovers it.
            View bottomView = getChildAt(0);
            int edge = getWidth() - getPaddingRight();
            bottomView.layout(edge - bottomView.getMeasuredWidth(), bottomView.getTop(), edge,
                    bottomView.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackSwipe(event);
        return true;
    }

    /** A swipe to the left opens, one to the right closes. True while a swipe is under way. */
    private boolean trackSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (event.getX() < downX) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }
}
