/*
 * ImageView that shows the loader_progress frame animation as its background and starts it from
 * every constructor.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrelia.mauread.promoking.R;

public class LoadingProgress extends ImageView {
    public LoadingProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingProgress(Context context) {
        super(context);
        init();
    }

    /**
     * The background resource must be an animation-list drawable, because it is cast to
     * AnimationDrawable; any other drawable type throws ClassCastException.
     */
    private void init() {
        setBackgroundResource(R.drawable.loader_progress);

        // Get the background, which has been compiled to an AnimationDrawable object.
        AnimationDrawable frameAnimation =
                (AnimationDrawable) getBackground();

        // Start the animation (looped playback by default).
        post(new Runnable() {
            @Override
            public void run() {
                // Runs from the view's message queue rather than directly in the constructor,
                // since a frame animation started before the view is attached may not play.
                frameAnimation.start();
            }
        });
    }
}
