/*
 * Configures a VelocityViewPager to show several cells at once and adapts it to the Carousel
 * interface. init reads the cell count and inner spacing from the metadata, sets up margins and
 * padding, and hands the same count and spacing to a MultiCellAdapter, which uses them to size
 * each page. RTL handling depends on call order: setRTL only stores the flag, and a later
 * setAdapter call acts on it.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.AutoScrollPager;

import java.util.ArrayList;

public class VelocityPagerWrapper implements Carousel {
    VelocityViewPager velocityPager;
    MultiCellAdapter adapter;
    ComponentMetaData mMetaData;
    private boolean mIsRTL = false;

    @Override
    public Carousel init(Context context, ArrayList<ImageLoader.ImageHolder> holders, ComponentMetaData metaData, View inflatedView) {
        mMetaData = metaData;
        float carouselPageCellNumber = metaData.getCarouselPageCellNumber();
        int innerSpacingPx = OSUtil.convertDPToPixels(metaData.getInnerSpacing());

        velocityPager = (VelocityViewPager) inflatedView;
        velocityPager.setPageCellCount(carouselPageCellNumber);
        // The limit is twice the visible cell count, for example 5 for 2.5 cells.
        velocityPager.setOffscreenPageLimit(2 * carouselPageCellNumber);
        velocityPager.setPageMargin(innerSpacingPx);
        // Side padding is twice the spacing, for example 40px for 20px spacing; with clipping off,
        // neighbouring cells draw inside that padding.
        velocityPager.setPadding(innerSpacingPx * 2, 0, innerSpacingPx * 2, 0);
        velocityPager.setClipToPadding(false);
        adapter = new MultiCellAdapter(context, holders, metaData, !metaData.notCycleCarousel(), metaData.isRTL());
        adapter.carouselPageCellNumber = carouselPageCellNumber;
        adapter.edgeWidthPx = innerSpacingPx;
        velocityPager.setAdapter(adapter);

        velocityPager.setCurrentItem(adapter.getFirstItemPosition());
        return this;
    }

    @Override
    public boolean hasIndicator() {
        // No indicator for the multi-cell adapter
        return false;
    }

    @Override
    public AutoScrollPager getIndicatablePager() {
        return null;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Only the given adapter's count is used: with RTL stored, the pager jumps to its last
        // item, for example 9 for 10 items, and otherwise nothing happens.
        if(mIsRTL) {
            setCurrentItem(adapter.getCount() - 1);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return velocityPager.getLayoutParams();
    }

    @Override
    public void setCurrentItem(int itemPosition) {
        velocityPager.setCurrentItem(itemPosition);
    }

    @Override
    public void startScrollTimer() {

    }

    @Override
    public void setStopScrollTimerOnTouch() {

    }

    @Override
    public void stopScrollTimer() {
    }

    @Override
    public void setRTL(boolean isRTL) {
        mIsRTL= isRTL;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
    }

    @Override
    public void requestLayout() {
        velocityPager.requestLayout();
    }
}
