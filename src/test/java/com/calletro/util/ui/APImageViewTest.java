/*
 * Checks that an APImageView built with shouldAutoHideWhenEmpty starts hidden and shows only when
 * an image with a non-empty URL starts loading. A view built without the attribute is visible from
 * the start.
 */
package com.calletro.util.ui;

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
public class APImageViewTest {

    @Test
    public void anAutoHidingViewShowsOnceAnImageStartsLoading() {
        Context context = RuntimeEnvironment.getApplication();
        APImageView view = new APImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shouldAutoHideWhenEmpty, "true").build());
        assertEquals(View.GONE, view.getVisibility());

        // Starting a load with an empty URL leaves the view hidden.
        view.didStartLoadingImage("");
        assertEquals(View.GONE, view.getVisibility());
        view.didStartLoadingImage("http://img/1.jpg");
        assertEquals(View.VISIBLE, view.getVisibility());

        APImageView plain = new APImageView(context, Robolectric.buildAttributeSet().build());
        assertEquals(View.VISIBLE, plain.getVisibility());
    }
}
