/*
 * Adapts an AutoScrollPager to the Carousel interface so callers can drive a single-image
 * auto-scrolling carousel. init must run first: it takes the inflated view as the pager, builds a
 * CarouselAdapter over the image holders, attaches it and moves to the adapter's first item. The
 * remaining methods forward to that pager and would fail on a null pager if called before init.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImagePagerAdapter;
import com.calletro.util.ui.AutoScrollPager;

import java.util.ArrayList;

public class AutoScrollPagerWrapper implements Carousel {
    AutoScrollPager autoScrollPager;
    ImagePagerAdapter adapter;
    ComponentMetaData mMetaData;

    @Override
    public Carousel init(Context context, ArrayList<ImageLoader.ImageHolder> holders, ComponentMetaData metaData, View inflatedView) {
        autoScrollPager = (AutoScrollPager) inflatedView;
        this.mMetaData = metaData;
        // The cycle flag is the inverse of notCycleCarousel and fills the adapter's fourth
        // argument, while the RTL flag comes straight from the metadata.
        adapter = new CarouselAdapter(context,
                holders,
                metaData,
                !metaData.notCycleCarousel(), metaData.isRTL());

        autoScrollPager.setAdapter(adapter);

        // Starts on the adapter's own first position rather than zero, so the adapter decides
        // where the visible sequence begins.
        autoScrollPager.setCurrentItem(adapter.getFirstItemPosition());

        return this;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {

    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return autoScrollPager.getLayoutParams();
    }

    @Override
    public void setCurrentItem(int itemPosition) {
        autoScrollPager.setCurrentItem(itemPosition);
    }

    @Override
    public void startScrollTimer() {
        autoScrollPager.startScrollTimer();
    }

    @Override
    public void setStopScrollTimerOnTouch() {
        autoScrollPager.setStopScrollTimerOnTouch();
    }

    @Override
    public void stopScrollTimer() {
        autoScrollPager.stopScrollTimer();
    }

    @Override
    public void setRTL(boolean isRTL) {
        autoScrollPager.setRTL(isRTL);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
    }

    @Override
    public void requestLayout() {
        autoScrollPager.requestLayout();
    }

    @Override
    public AutoScrollPager getIndicatablePager() {
        return autoScrollPager;
    }

    @Override
    public boolean hasIndicator() {
        // Checking the pager first keeps this false before init, when mMetaData is also still
        // null.
        return autoScrollPager != null && mMetaData.isCarouselIndicator();
    }
}
