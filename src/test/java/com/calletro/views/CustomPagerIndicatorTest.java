/*
 * Checks that CustomPagerIndicator shows one dot per carousel item and marks the dot of the
 * current page. A carousel of n image holders on an AutoScrollPager is attached with setViewPager.
 * The dots are ImageViews, and each one's drawable resource tells whether it is selected or not.
 * Pages past the item count must wrap onto the same dots, and a single-item carousel hides the
 * indicator.
 */
package com.calletro.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.views.pager.CarouselAdapter;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.ui.AutoScrollPager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CustomPagerIndicatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a pager whose adapter holds that many image holders, named "Item 0" onward.
     */
    private AutoScrollPager carousel(int items) {
        ArrayList<ImageHolder> holders = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            holders.add(new ImageHolder("Item " + i, "id" + i, "http://img/" + i));
        }
        AutoScrollPager pager = new AutoScrollPager(context);
        pager.setAdapter(new CarouselAdapter(context, holders, null, true, false));
        return pager;
    }

    private CustomPagerIndicator indicator() {
        // Sets the unselected dot to frame_shape, the dot width to 12 px and the margin to 10 px.
        // The selected dot's drawable is not set here.
        return new CustomPagerIndicator(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.unselectedIndicator, "@drawable/frame_shape")
                .addAttribute(R.attr.pagerIndicatorWidth, "12px")
                .addAttribute(R.attr.margin, "10px")
                .build());
    }

    private int dot(CustomPagerIndicator indicator, int i) {
        // Reads which drawable resource the dot at index i was created from.
        return shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void oneDotPerItemFollowsThePagesOfTheCyclicCarousel() {
        AutoScrollPager pager = carousel(3);
        CustomPagerIndicator indicator = indicator();
        indicator.setViewPager(pager);

        // With 3 items there must be 3 dots.
        assertEquals(3, indicator.getChildCount());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getChildAt(0).getLayoutParams();
        assertEquals(12, params.width);
        // The 10 px margin attribute must give a left margin of 5, half of it.
        assertEquals(5, params.leftMargin);
        // Without an attribute for it, the selected dot must use carousel_selected_indicator.
        assertEquals(R.drawable.carousel_selected_indicator, dot(indicator, 0));
        assertEquals(R.drawable.frame_shape, dot(indicator, 1));

        pager.setCurrentItem(1);
        assertEquals(R.drawable.frame_shape, dot(indicator, 0));
        assertEquals(R.drawable.carousel_selected_indicator, dot(indicator, 1));

        // one lap further the pager lands on the same dot
        pager.setCurrentItem(4);
        assertEquals(R.drawable.carousel_selected_indicator, dot(indicator, 1));
    }

    @Test
    public void aSingleItemCarouselHidesTheIndicator() {
        CustomPagerIndicator indicator = indicator();
        indicator.setViewPager(carousel(1));
        // With a single item, the indicator must be GONE rather than showing one dot.
        assertEquals(View.GONE, indicator.getVisibility());
    }
}
