/*
 * Checks that APAspectRatioViewMeasurer sizes a view from its anchored side and a 1.5 ratio. Each
 * case measures a plain View exactly, builds the measurer from anchor_type and aspect_ratio
 * attributes, and reads the measurer's width and height.
 */
package com.calletro.util.ui.aspectratio.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.calletro.genericapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APAspectRatioViewMeasurerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The view is measured exactly first. The measurer is then called with zero specs, so its
     * results can only follow the view's own measured size.
     */
    private APAspectRatioViewMeasurer measured(String anchor, int width, int height) {
        View view = new View(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        APAspectRatioViewMeasurer measurer = new APAspectRatioViewMeasurer(view, context,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.anchor_type, anchor)
                        .addAttribute(R.attr.aspect_ratio, "1.5")
                        .build());
        measurer.measure(0, 0);
        return measurer;
    }

    @Test
    public void theAnchoredSideGivesTheOtherByTheRatio() {
        APAspectRatioViewMeasurer byWidth = measured("width", 300, 10);
        assertEquals(300, byWidth.getMeasuredWidth());
        // With the width anchored, 300 / 1.5 gives a height of 200, and the view's height of 10 is
        // ignored.
        assertEquals(200, byWidth.getMeasuredHeight());

        APAspectRatioViewMeasurer byHeight = measured("height", 10, 200);
        // With the height anchored, 200 × 1.5 gives a width of 300, and the view's width of 10 is
        // ignored.
        assertEquals(300, byHeight.getMeasuredWidth());
        assertEquals(200, byHeight.getMeasuredHeight());

        APAspectRatioViewMeasurer none = measured("none", 40, 30);
        // With the anchor "none", the view's own 40 × 30 stays.
        assertEquals(40, none.getMeasuredWidth());
        assertEquals(30, none.getMeasuredHeight());
    }
}
