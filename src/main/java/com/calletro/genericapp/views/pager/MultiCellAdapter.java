/*
 * Pager adapter that lets several cells share one screen by shrinking each page to a fraction of
 * the pager width. The wrapper sets the public cell count and spacing fields, and instantiateItem
 * records the width that getPageWidth divides by.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.view.ViewGroup;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;

import java.util.ArrayList;

public class MultiCellAdapter extends CarouselAdapter {

    public float carouselPageCellNumber;
    public float paddingScreenRatio;
    public int edgeWidthPx;
    public float cellUnitWidth;
    public int screenWidth;

    public MultiCellAdapter(Context context, ArrayList<ImageLoader.ImageHolder> holders, ComponentMetaData metaData, boolean smallIcon, boolean isRTL) {
        super(context, holders, metaData, smallIcon, isRTL);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An unmeasured container reports width 0, so the device screen width is used instead.
        screenWidth = container.getWidth() > 0 ? container.getWidth() : OSUtil.getScreenWidth(context);
        return super.instantiateItem(container, position);
    }

    /*
    Calculate the proportional multi-page width based on number of cells displayed. Fully visible cells and with
    horizontal cell spacing "edgeWidthPx".
     */
    @Override
    public float getPageWidth(int position) {
        if (carouselPageCellNumber > 1.0f) {
            paddingScreenRatio = (float) edgeWidthPx / screenWidth;
            // Example: 2.5 cells, 20px spacing and a 1000px width give a ratio of 0.02 and (1 -
            // 0.05) / 2.5 = 0.38 of the pager per page.
            cellUnitWidth = (1.0f - (carouselPageCellNumber * paddingScreenRatio)) / carouselPageCellNumber;
            return cellUnitWidth;
        } else
            return 1f;
    }
}
