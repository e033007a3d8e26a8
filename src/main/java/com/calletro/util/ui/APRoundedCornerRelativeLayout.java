/*
 * Draws a RelativeLayout clipped to a rounded rectangle, with a stroked border over its children.
 * setupView runs once from a constructor: it enables onDraw, puts a transparent background in
 * place of a missing one, and reads border colour, border width and corner radius from attributes.
 * onSizeChanged rebuilds the rounded path and the border paint for each new non-zero size. onDraw
 * clips the canvas to that path, and dispatchDraw draws the children and then the border. With the
 * context-only constructor no attributes are read, so all three values stay 0: a transparent
 * zero-width border and square corners.
 */
package com.calletro.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calletro.R;
import com.calletro.util.OSUtil;

public class APRoundedCornerRelativeLayout extends RelativeLayout {
    private Path maskPath;
    private Paint borderPaint;
    private int borderColor;
    private float borderWidth;
    private float cornerRadius;

    /**
     * Keeps the attribute reading and background setup to a single run per instance.
     */
    private boolean didSetupView = false;

    public APRoundedCornerRelativeLayout(Context context) {
        super(context);
        setupView(context, null);
    }

    public APRoundedCornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context, attrs);
    }

    public APRoundedCornerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context, attrs);
    }

    @Override
    public void setBackground(Drawable drawable) {
        // A null background is swapped for a transparent drawable, so clearing the background
        // never leaves it null.
        if (drawable == null) {
            super.setBackground(getDefaultBackgroundDrawable());
        } else {
            super.setBackground(drawable);
        }
    }

    @Override
    protected void onSizeChanged(int newW, int newH, int oldw, int oldh) {
        super.onSizeChanged(newW, newH, oldw, oldh);
        // A zero or negative size keeps the previous path and paint.
        if (newW <= 0 || newH <= 0) {
            return;
        }
        // We're going to create clipping rounded rectangle
        maskPath = new Path();
        maskPath.addRoundRect(new RectF(0, 0, newW, newH), cornerRadius, cornerRadius, Path.Direction.CCW);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // STROKE draws only the outline of the rounded rectangle, using the border width from
        // setupView.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the border lies on top of them.
        super.dispatchDraw(canvas);

        canvas.drawPath(maskPath, borderPaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // View.draw calls dispatchDraw after onDraw on the same canvas, so this clip also bounds
        // the children. The background is drawn before onDraw and is not clipped.
        canvas.clipPath(maskPath, Region.Op.INTERSECT);

    }

    private void setupView(final Context context, final AttributeSet attrs) {
        if (!didSetupView) {
            didSetupView = true;

            // Enable onDraw so the clipping path gets applied
            setWillNotDraw(false);

            if (this.getBackground() == null) {
                setBackground(getDefaultBackgroundDrawable());
            }

            if (attrs != null) {
                TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.APRoundedCornerRelativeLayout);

                borderColor = attributes.getColor(R.styleable.APRoundedCornerRelativeLayout_border_color, Color.TRANSPARENT);
                // Defaults apply when an attribute is missing: a 2dp border and a 10dp corner
                // radius, converted to pixels.
                borderWidth = attributes.getDimension(R.styleable.APRoundedCornerRelativeLayout_border_width, OSUtil.convertDPToPixels(2));
                cornerRadius = attributes.getDimension(R.styleable.APRoundedCornerRelativeLayout_corner_radius, OSUtil.convertDPToPixels(10));

                attributes.recycle();
            }
        }
    }
    private Drawable getDefaultBackgroundDrawable() {
        /* We want the default background to be transparent */
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
