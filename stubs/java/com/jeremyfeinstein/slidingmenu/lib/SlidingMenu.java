/**
 * Stand-in for the SlidingMenu library (not served here): a frame put around the activity's
 * content that shows its menu view over the content, hides it again and tells the
 * OnClosedListener when it has closed. The menu appears and disappears without sliding.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;

    /** The menu can be opened by a swipe anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** attachToActivity takes the activity's content view, below its title. */
    public static final int SLIDING_CONTENT = 1;

    /** Told when the menu has closed. */
    public interface OnClosedListener {
        void onClosed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Darkens the content while the menu shows; a tap on it closes the menu. */
    private final View shade;

    /** Holds the menu view. */
    private final FrameLayout menuFrame;

    private OnClosedListener onClosedListener;
    private boolean menuShowing = false;
    private int behindOffset = 0;

    public SlidingMenu(Context context) {
        super(context);
        shade = new View(context);
        shade.setBackgroundColor(Color.BLACK);
        shade.setVisibility(GONE);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent(true);
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuFrame = new FrameLayout(context);
        // The real menu lies behind the content on the window background: the same look here.
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
        menuFrame.setBackground(a.getDrawable(0));
        a.recycle();
        menuFrame.setVisibility(GONE);
        addView(menuFrame, menuLayoutParams());
        setFadeDegree(0.33f);
    }

    /** Which side the menu is on; LEFT is the only side. */
    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("SlidingMenu mode must be LEFT");
        }
    }

    /** Where on the content a swipe opens the menu. */
    public void setTouchModeAbove(int touchMode) {
        // The stand-in opens the menu through toggle() only; it follows no swipes.
    }

    /** The width of content left in sight beside the open menu, from a dimension resource. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        menuFrame.setLayoutParams(menuLayoutParams());
    }

    /** How dark the content gets while the menu shows, from 0 to 1. */
    public void setFadeDegree(float degree) {
        shade.setAlpha(degree);
    }

    /**
     * Puts this frame in place of the activity's content view and the content inside it, under
     * the menu. SLIDING_CONTENT is the only style.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the given layout the menu. */
    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
    }

    /** Makes the given view the menu, in place of the one before. */
    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    /** Shows the menu when it is hidden, otherwise closes it. */
    public void toggle() {
        if (menuShowing) {
            showContent(true);
        } else {
            menuShowing = true;
            shade.setVisibility(VISIBLE);
            menuFrame.setVisibility(VISIBLE);
        }
    }

    /**
     * Closes the menu when it shows. The OnClosedListener set at the end of the close is told:
     * with animate, the close ends after the calls on the main thread now running; without, at
     * once. A menu already closed does nothing.
     */
    public void showContent(boolean animate) {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        shade.setVisibility(GONE);
        menuFrame.setVisibility(GONE);
        Runnable closed = new Runnable() {
            @Override
            public void run() {
                if (onClosedListener != null) {
                    onClosedListener.onClosed();
                }
            }
        };
        if (animate) {
            handler.post(closed);
        } else {
            closed.run();
        }
    }

    private LayoutParams menuLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.LEFT);
        params.rightMargin = behindOffset;
        return params;
    }
}
