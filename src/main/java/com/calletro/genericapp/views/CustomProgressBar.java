/*
 * Wraps one Android ProgressBar in a centered LinearLayout and configures it once from XML
 * attributes for bar color, background color and circular or horizontal style. Every constructor
 * goes through initProgressBar. It parses the attributes first, because the chosen style decides
 * which platform style attribute the inner bar is built with. setProgress and setMax then pass
 * straight through to that inner bar.
 */
package com.calletro.genericapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.calletro.genericapp.R;

/**
 * Defines a specific progress bar.
 */
public class CustomProgressBar extends LinearLayout {
    public static final int STYLE_CIRCULAR = 0;
    public static final int STYLE_HORIZONTAL = 1;
 
    private ProgressBar progressBar;
    /**
     * Makes initialization run at most once per instance, whichever constructor runs.
     */
    private boolean initialized = false;
 
    private int
            backgroundColor,
            progressColor,
            progressBarStyle;
 
    /**
     * With no attributes parseAttributes does nothing, so both colors keep their default 0 and the
     * style stays 0, which is STYLE_CIRCULAR.
     */
    public CustomProgressBar(Context context) {
        super(context);
        initProgressBar(context, null);
    }
 
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBar(context, attrs);
    }
 
    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProgressBar(context, attrs);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * Builds the progress drawable: a ClipDrawable clipped horizontally from the left, so a higher
     * level reveals more of the shape, tinted with progressColor and wrapped in a one-layer
     * LayerDrawable.
     */
    private LayerDrawable getProgressBarColor(Context context) {
        ShapeDrawable sd = new ShapeDrawable();
        ClipDrawable clipDrawable = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        clipDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_OVER);
        return new LayerDrawable(new ClipDrawable[]{clipDrawable});
    }
 
    private void initProgressBar(Context context, AttributeSet attrs) {
        if(!initialized) {
            initialized = true;
 
            //Center progress bar.
            setGravity(Gravity.CENTER);

            parseAttributes(context, attrs);

            //Define progress bar based on style.
            progressBar = new ProgressBar(
                    context, attrs,
                    progressBarStyle == STYLE_HORIZONTAL ?
                            android.R.attr.progressBarStyleHorizontal :
                            android.R.attr.progressBarStyle);

            progressBar.setBackgroundColor(backgroundColor);
            progressBar.setProgressDrawable(getProgressBarColor(context));
            // The bar fills this layout in both directions; the CENTER gravity set above only
            // matters if the bar ends up smaller than the layout.
            addView(progressBar, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
    }
 
    private void parseAttributes(Context context, AttributeSet attrs) {
        if(null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
 
            progressColor = a.getColor(R.styleable.CustomProgressBar_progressBarColor, ContextCompat.getColor(context, R.color.progress_bar_color));
            backgroundColor = a.getColor(R.styleable.CustomProgressBar_progressBarBackground, ContextCompat.getColor(context, R.color.progress_bar_bg_color));

            // Any stored value other than 0 or 1 falls back to the circular style.
            switch(a.getInt(R.styleable.CustomProgressBar_barStyle, STYLE_CIRCULAR)) {
                case STYLE_CIRCULAR:
                    progressBarStyle = STYLE_CIRCULAR;
                    break;
 
                case STYLE_HORIZONTAL:
                    progressBarStyle = STYLE_HORIZONTAL;
                    break;
 
                default:
                    progressBarStyle = STYLE_CIRCULAR;
                    break;
            }
 
            // Returns the TypedArray to the system, so all reads must happen before this call.
            a.recycle();
        }
    }
}
