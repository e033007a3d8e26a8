/*
 * Draws a row of equal rectangles across the view's vertical center, one centered on each break
 * point, where a break point is a fraction of the view's usable width. Callers set the points and
 * the rectangle geometry through the protected setters, which request a relayout. Nothing is drawn
 * until the points are set and the color, width and height are all non-zero.
 */
package com.calletro.player.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;

public class BreakPointView extends View {

    private Context context;
    private HashSet<Double> breakPoints;
    /**
     * horizontal space excluded from the view width
     **/
    private double widthOffset;
    /**
     * horizontal start position
     **/
    private double offset;
    /**
     * rectangle params
     */
    private double width;
    private double height;
    private int color;


    public BreakPointView(Context context) {
        this(context, null);
    }

    public BreakPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    protected void setBreakPoints(HashSet<Double> breakPoints) {
        this.breakPoints = breakPoints;
        requestLayout();
    }

    protected void setRectangleParams(HashSet<Double> breakPoints, double offset, double widthOffset, double width, double height, int color) {
        this.breakPoints = breakPoints;
        this.offset = offset;
        this.widthOffset = widthOffset;
        this.width = width;
        this.height = height;
        this.color = color;
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (breakPoints != null && color != 0 && width != 0 && height != 0) {
            Paint paint = new Paint();
            paint.setColor(color);

            double x = 0;
            double y = 0;

            for (Double breakPoint : breakPoints) {
                // Example: view width 500, widthOffset 20, offset 12, point 0.5 and rectangle
                // width 4 give x = 12 + 0.5 × 480 − 2 = 250, so the rectangle is centered on 252.
                x = offset + breakPoint * (float) (getWidth() - widthOffset) - width / 2;
                y = getHeight() / 2 - height / 2;

                double x1 = x + width;
                double y1 = getHeight() / 2 + height / 2;

                canvas.drawRect((float) x, (float) y, (float) x1, (float) y1, paint);
            }
        }
    }

    /**
     * The points and geometry are kept, so the markers show again if the view is made visible.
     */
    public void clear() {
        //Hides the drawn break points.
        this.setVisibility(View.INVISIBLE);
    }
}
