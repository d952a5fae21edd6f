/*
 * An ImageView with no behaviour of its own; its three constructors pass straight to ImageView's,
 * so it can be built from code or from XML, with or without a default style.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OverlayedImageView extends ImageView {

    public OverlayedImageView(Context context) {
        super(context);
    }

    public OverlayedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
