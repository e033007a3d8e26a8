/*
 * Shows one image dot per page of an auto-scrolling pager and keeps the dot of the current page in
 * the selected drawable. XML attributes supply the two drawables, the dot size and the spacing.
 * setViewPager builds the dots from the adapter's cyclic count and registers a listener on the
 * pager. When a page is selected, the listener turns the pager position into a dot index through
 * the adapter and swaps the images of the previous dot and the new one. The margin and size
 * setters only affect dots built by a later setViewPager call.
 */
package com.calletro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.calletro.R;
import com.calletro.loader.image.ImagePagerAdapter;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.AutoScrollPager;

public class CustomPagerIndicator extends LinearLayout {

    private Context context;
    private float margin;
    private int indicatorHeight;
    private int indicatorWidth;

    private int selectedIndicatorResId;
    private int unselectedIndicatorResId;
    private AutoScrollPager pager;
    private int currentPosition;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public CustomPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.CustomPagerIndicator);

        selectedIndicatorResId = styled.getResourceId(R.styleable.CustomPagerIndicator_selectedIndicator, R.drawable.carousel_selected_indicator);
        unselectedIndicatorResId = styled.getResourceId(R.styleable.CustomPagerIndicator_unselectedIndicator, R.drawable.carousel_unselected_indicator);
        // When the attribute is unset, getDimension returns WRAP_CONTENT (-2) as a float, and the
        // int cast keeps it as -2.
        indicatorHeight = (int) styled.getDimension(R.styleable.CustomPagerIndicator_pagerIndicatorHeight, LayoutParams.WRAP_CONTENT);
        indicatorWidth = (int) styled.getDimension(R.styleable.CustomPagerIndicator_pagerIndicatorWidth, LayoutParams.WRAP_CONTENT);
        // The default is 8 dp in pixels, truncated to int even though the field is a float.
        margin = (int) styled.getDimension(R.styleable.CustomPagerIndicator_margin, OSUtil.convertDPToPixels(8));

        styled.recycle();
    }

    public void setViewPager(AutoScrollPager pager) {
        setViewPager(pager,false);
    }

    public void setViewPager(AutoScrollPager pager, boolean initialSelectionLast) {
        // Detaches the listener from the previous pager so that it can no longer move these dots
        // after rebinding.
        if (this.pager != null && this.pageChangeListener != null) {
            this.pager.removeOnPageChangeListener(this.pageChangeListener);
        }
        this.pager = pager;
        this.pageChangeListener = new PageChangeListener();

        // The cast requires the pager's adapter to be an ImagePagerAdapter, or it throws
        // ClassCastException.
        final ImagePagerAdapter adapter = (ImagePagerAdapter) this.pager.getAdapter();
        final int count = adapter.getCyclicCount();

        // With zero or one page the indicator is hidden and no listener is added to the pager.
        if (count <= 1) {
            removeAllViews();
            setVisibility(View.GONE);

        } else {
            setVisibility(View.VISIBLE);
            int initialPosition = 0;

            if (initialSelectionLast) {
                // For example, with a count of 5, dot 4 starts selected.
                initialPosition = count - 1;
            }

            currentPosition = initialPosition;

            APLogger.debug("CustomPagerIndicator","initPositionIndicator" + initialPosition);
            // Clearing first keeps each child index equal to its dot index, which onPageSelected
            // uses directly with getChildAt.
            removeAllViews();

            for (int i = 0; i < count; i++) {
                final ImageView imageView = createIndicatorView();
                addView(imageView);
                imageView.setImageResource(i == initialPosition ? selectedIndicatorResId : unselectedIndicatorResId);
            }
            this.pager.addOnPageChangeListener(pageChangeListener);
        }
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    private ImageView createIndicatorView() {
        ImageView imageView = new ImageView(context);
        // WRAP_CONTENT (-2) and MATCH_PARENT (-1) are both negative, so any negative width,
        // including the wrap-content default, becomes MATCH_PARENT. The field itself is
        // overwritten, so the change also holds for every later dot.
        if (indicatorWidth < 0) {
            indicatorWidth = LayoutParams.MATCH_PARENT;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
        // A weight of 1 on each match-parent dot splits the row evenly among the dots.
        if (params.width == LayoutParams.MATCH_PARENT) {
            params.weight = 1;
        }
        params.gravity = Gravity.CENTER;
        // Half the margin goes on each side, so neighbouring dots end up a full margin apart; 8 px
        // gives 4 px per side.
        params.setMargins(((int) margin) / 2, 0, ((int) margin) / 2, 0);

        imageView.setLayoutParams(params);

        return imageView;
    }

    private void setSelectedImage(ImageView image) {
        image.setImageResource(selectedIndicatorResId);
    }

    private void setUnselectedImage(ImageView image) {
        image.setImageResource(unselectedIndicatorResId);
    }

    /**
     * Only page selection has an effect here; the scroll callbacks are empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            APLogger.debug("CustomPagerIndicator","CustomPageChangeListener, position= " + i);
            ImagePagerAdapter adapter = (ImagePagerAdapter)pager.getAdapter();
            // Maps the pager's raw cyclic position to a dot index in the range 0 to count - 1.
            final int positionTranslated = adapter.translateCyclicPosition(i);
            // The old dot is reset before the new one is marked, so the same dot stays selected.
            int prevPosition = currentPosition;
            currentPosition = positionTranslated;

            ImageView selectedIndicator = (ImageView) getChildAt(currentPosition);
            ImageView unselectedIndicator = (ImageView) getChildAt(prevPosition);

            setUnselectedImage(unselectedIndicator);
            setSelectedImage(selectedIndicator);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
