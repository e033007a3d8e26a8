/*
 * Keeps an image view hidden until an image load begins, when it is set up to auto-hide. The XML
 * constructors read the shouldAutoHideWhenEmpty attribute and pass it to setAutoHideWhenEmpty,
 * which hides the view at once when true. An image loader is then expected to call
 * didStartLoadingImage with the URL it is fetching, and a non-empty URL makes the view visible
 * again.
 */
package com.calletro.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calletro.R;
import com.calletro.util.StringUtil;

public class APImageView extends ImageView {

    private boolean autoHideWhenEmpty = false;

    /**
     * The context-only constructor reads no attributes, so auto-hide stays false until
     * setAutoHideWhenEmpty is called.
     */
    public APImageView(Context context) {
        super(context);
    }

    public APImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public APImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    public APImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttributes(context, attrs);
    }

    public boolean shouldAutoHideWhenEmpty() {
        return autoHideWhenEmpty;
    }

    /**
     * Passing false only clears the flag and leaves visibility as it is, so a view hidden earlier
     * stays GONE until something else shows it.
     */
    public void setAutoHideWhenEmpty(final boolean autoHideWhenEmpty) {
        this.autoHideWhenEmpty = autoHideWhenEmpty;
        if (this.autoHideWhenEmpty) {
            setVisibility(View.GONE);
        }
    }
    //
    // Image loading
    //

    public void didStartLoadingImage(String url) {
        // A non-empty URL means an image is on its way, so we can unhide.
        if (autoHideWhenEmpty && StringUtil.isNotEmpty(url)) {
            setVisibility(View.VISIBLE);
        }
    }

    public void didEndLoadingImage() {
        // No need right now.
    }

    //
    // Internals
    //

    private void parseAttributes(Context context, AttributeSet attrs) {
        // A missing shouldAutoHideWhenEmpty attribute reads as false, so the view starts visible.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.APImageView);

        if (attributes != null) {
            setAutoHideWhenEmpty(attributes.getBoolean(R.styleable.APImageView_shouldAutoHideWhenEmpty, false));
        }

        attributes.recycle();
    }
}
