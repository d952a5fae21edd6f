package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture with rounded corners. The corner radius follows the view's
 * size: a quarter of its shorter side, so the rounding looks the same at any size.
 */
public class DynamicImageViewRounded extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public DynamicImageViewRounded(Context context) {
        super(context);
    }

    public DynamicImageViewRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicImageViewRounded(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = Math.min(w, h) / 4f;
        bounds.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything the ImageView draws is cut to the rounded outline.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
