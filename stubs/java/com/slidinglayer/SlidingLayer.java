/**
 * Stand-in for the SlidingLayer library's layer (not served here): a frame that is shown when
 * opened and hidden when closed, telling its OnInteractListener; nothing slides.
 */
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    /** Told when the layer starts and ends opening or closing. */
    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }

    private OnInteractListener onInteractListener;
    private boolean opened = false;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layer starts closed.
        setVisibility(INVISIBLE);
    }

    /** How much of the closed layer stays in sight. */
    public void setOffsetWidth(int offsetWidth) {
        // A closed layer is hidden whole here, which is what the app's 0 asks for; a strip of
        // another width is not drawn by this stand-in.
    }

    public void setOnInteractListener(OnInteractListener listener) {
        onInteractListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    /** Shows the layer: onOpen, then onOpened. Opening an open layer does nothing. */
    public void openLayer(boolean smoothAnim) {
        if (opened) {
            return;
        }
        opened = true;
        if (onInteractListener != null) {
            onInteractListener.onOpen();
        }
        setVisibility(VISIBLE);
        if (onInteractListener != null) {
            onInteractListener.onOpened();
        }
    }

    /** Hides the layer: onClose, then onClosed. Closing a closed layer does nothing. */
    public void closeLayer(boolean smoothAnim) {
        if (!opened) {
            return;
        }
        opened = false;
        if (onInteractListener != null) {
            onInteractListener.onClose();
        }
        setVisibility(INVISIBLE);
        if (onInteractListener != null) {
            onInteractListener.onClosed();
        }
    }
}
