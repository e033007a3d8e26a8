/*
 * Common contract for carousel views, so a caller can build one with init and then size, position,
 * scroll and query it without knowing which pager backs it.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.ui.AutoScrollPager;

import java.util.ArrayList;

public interface Carousel {
    Carousel init(Context context, ArrayList<ImageLoader.ImageHolder> holders, ComponentMetaData metaData, View inflatedView);
    boolean hasIndicator();
    /**
     * May return null, as VelocityPagerWrapper does while also reporting no indicator, so check
     * hasIndicator before using the result.
     */
    AutoScrollPager getIndicatablePager();

    void setAdapter(PagerAdapter adapter);

    ViewGroup.LayoutParams getLayoutParams();

    void setCurrentItem(int itemPosition);

    void startScrollTimer();

    void setStopScrollTimerOnTouch();

    void stopScrollTimer();

    void setRTL(boolean isRTL);

    void setOnTouchListener(View.OnTouchListener touchListener);

    void requestLayout();
}
