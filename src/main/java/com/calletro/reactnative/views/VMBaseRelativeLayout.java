package com.calletro.reactnative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that, on every layout request, posts a re-measure and re-layout of itself
 * to the back of the message queue, so it runs after the pending layout requests.
 */

public class VMBaseRelativeLayout extends RelativeLayout {

    public VMBaseRelativeLayout(Context context) {
        super(context);
    }

    public VMBaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VMBaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VMBaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Specs are EXACTLY the current size, so this view keeps its size and only its children are
     * measured and laid out again.
     */
    private final Runnable remeasureRunnable = new Runnable() {
        @Override
        public void run() {

            measure(View.MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Each call posts the runnable again. It runs after the pending messages, so a layout pass
        // happens even when the framework schedules none.
        post(remeasureRunnable);
    }
}
