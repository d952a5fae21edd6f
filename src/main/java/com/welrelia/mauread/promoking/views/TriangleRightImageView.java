/*
 * An ImageView that paints a filled red triangle at its top-left corner and then draws the normal
 * image over it. getEquilateralTriangle builds the path from an origin, a side length scaled by
 * convertPixelsToDp, and a Direction.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class TriangleRightImageView extends ImageView {

    public TriangleRightImageView(Context context,AttributeSet attrs,int defStyle){
        super(context, attrs,defStyle);
    }
    public TriangleRightImageView(Context context,AttributeSet attrs){
        super(context, attrs);
    }
    public TriangleRightImageView(Context context){
        super(context);
    }
    @Override
    protected void  onDraw(Canvas canvas){
        Paint p=new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.RED);
        Path path =getEquilateralTriangle(new Point(0,0), 60, Direction.SOUTH);
        canvas.drawPath(path, p);
        // super.onDraw runs after the triangle is drawn, so the image covers the triangle wherever
        // they overlap.
        super.onDraw(canvas);
    }


    public Path getEquilateralTriangle(Point origin,int width,Direction direction) {
        int hypotenuse;
        Point p2 = null;
        Point p3 = null;
        // The side length is divided by the density factor: at densityDpi 480 the factor is 3, so
        // a width of 60 gives 20.
        hypotenuse = (int) convertPixelsToDp(width, getContext());

        if (direction == Direction.NORTH) {
            p2 = new Point(origin.x + hypotenuse, origin.y);
            p3 = new Point(origin.x + (hypotenuse / 2), origin.y - hypotenuse);
        } else if (direction == Direction.SOUTH) {
            // For SOUTH with origin (0,0) and side 20, the points are (0,0), (20,0) and (10,20),
            // giving a flat top edge with the tip below. The halving is integer division, so a
            // side of 21 also gives 10.
            p2 = new Point(origin.x + hypotenuse, origin.y);
            p3 = new Point(origin.x + (hypotenuse / 2), origin.y + hypotenuse);
        } else if (direction == Direction.EAST) {
            p2 = new Point(origin.x, origin.y + hypotenuse);
            p3 = new Point(origin.x + hypotenuse, origin.y + (hypotenuse / 2));
        } else if (direction == Direction.WEST) {
            p2 = new Point(origin.x, origin.y + hypotenuse);
            p3 = new Point(origin.x - hypotenuse, origin.y + (hypotenuse / 2));
        }
        Path p = new Path();
        p.moveTo(origin.x, origin.y);
        p.lineTo(p2.x, p2.y);
        // The path is left open; filling it closes the shape from the last point back to the
        // origin.
        p.lineTo(p3.x, p3.y);

        return p;
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public enum Direction {NORTH, SOUTH, EAST, WEST}
}
