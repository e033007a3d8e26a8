/*
 * Computes a width and height that keep a fixed width-to-height ratio by deriving one side from
 * the other, starting from sizes the view has already measured. The constructor reads the anchor
 * side and the ratio from XML attributes once. The owning view then calls measure after its own
 * measurement pass and reads the result through the two getters. The view is held through a weak
 * reference, so this helper does not keep it alive.
 */
package com.calletro.util.ui.aspectratio.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntDef;

import com.calletro.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class APAspectRatioViewMeasurer {
    private WeakReference<View> weakView;
    private double aspectRatio;

    @AnchorType
    private int anchorType;

    /**
     * Both stay 0 until measure has run.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    public APAspectRatioViewMeasurer (View view, Context context, AttributeSet attrs) {
        weakView = new WeakReference<>(view);

        parseAttributes(context, attrs);
    }

    /**
     * Both spec arguments are ignored, so this must run after the view has set its own measured
     * size. With a width anchor, 300 px at ratio 1.5 gives a height of (int)(300 / 1.5) = 200.
     * With a height anchor, 200 px at ratio 1.5 gives a width of 300. Results are truncated toward
     * zero.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthFinal = weakView.get().getMeasuredWidth();
        int heightFinal = weakView.get().getMeasuredHeight();

        switch (anchorType) {
            case ANCHOR_TYPE_NONE:
                break;

            case ANCHOR_TYPE_WIDTH:
                heightFinal = (int) (widthFinal / aspectRatio);
                break;

            case ANCHOR_TYPE_HEIGHT:
                widthFinal = (int) (heightFinal * aspectRatio);
                break;
        }

        measuredWidth = widthFinal;
        measuredHeight = heightFinal;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.View);

        int anchorTypeIndex = typedArray.getInt(R.styleable.View_anchor_type, ANCHOR_TYPE_NONE);

        // Absent or unknown values fall to the default branch, so measure keeps the view's own
        // sizes.
        switch (anchorTypeIndex) {
            case 1:
                anchorType = ANCHOR_TYPE_WIDTH;
                break;

            case 2:
                anchorType = ANCHOR_TYPE_HEIGHT;
                break;

            default:
                anchorType = ANCHOR_TYPE_NONE;
                break;
        }

        // The float attribute is widened to double and defaults to 0.0 when unset.
        aspectRatio = typedArray.getFloat(R.styleable.View_aspect_ratio, 0.0f);

        typedArray.recycle();
    }


    public static final int ANCHOR_TYPE_NONE = 0;
    public static final int ANCHOR_TYPE_WIDTH = 1;
    public static final int ANCHOR_TYPE_HEIGHT = 2;

    /**
     * Limits the anchorType field to these three constants for lint checks only, since the
     * annotation is not kept past source.
     */
    @IntDef({ANCHOR_TYPE_NONE, ANCHOR_TYPE_WIDTH, ANCHOR_TYPE_HEIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnchorType {}
}
