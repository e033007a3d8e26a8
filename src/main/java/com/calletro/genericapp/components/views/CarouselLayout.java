/*
 * Shows image holders in a carousel pager, choosing the pager wrapper from whichever known pager
 * id the inflated layout contains. For a composite carousel, each source holder is first expanded
 * by loading its collection or category asynchronously. Results go into an insertion-ordered map,
 * and a shared counter tracks how many holders have reported. Once all have reported, the
 * flattened list feeds the same display path that plain carousels use. Display trims the items,
 * hides the progress bar, reverses for RTL, builds the carousel, applies margins to it and its
 * indicator, and ties auto scroll to window attachment.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calletro.genericapp.R;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.views.pager.AutoScrollPagerWrapper;
import com.calletro.genericapp.views.pager.Carousel;
import com.calletro.genericapp.views.pager.VelocityPagerWrapper;
import com.calletro.genericapp.views.pager.VerticalPagerWrapper;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.CustomTextView;
import com.calletro.views.CustomPagerIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CarouselLayout extends StandAloneComponentLayout {

    private static final String TAG = "CarouselLayout";
    /**
     * Replaced on every display call; null before the first display, or when the layout holds none
     * of the pager ids that createCarousel() looks for.
     */
    private Carousel mCarouselImpl;
    /**
     * Keyed by source holder image id, with insertion order kept so the flattened result follows
     * the source order. Callbacks store under the loaded result's id, which fills the reserved
     * slot only when it equals the holder's image id. A value stays null until a load succeeds.
     */
    private Map<String, List<ImageHolder>> map;
    /**
     * Number of source holders that have reported, whether loaded, failed or skipped; compared
     * against holders.size() to detect the end.
     */
    private int counter;

    public CarouselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselLayout(Context context) {
        super(context);
    }

    @Override
    protected void onHoldersDataLoaded() {
        if (getMetaData().isCompositeCarousel()) {
            // Map and counter are reset on each load, so a reload starts a fresh count.
            map = new LinkedHashMap<>();
            counter = 0;

            // Iterates over a copy because checkIfLoadingFinished() can clear and refill holders
            // synchronously, as when the last holder has an unhandled cell type.
            for (ImageHolder holder : new ArrayList<>(holders)) {
                // A null placeholder reserves this holder's position before any asynchronous
                // result arrives.
                map.put(holder.getImageId(), null);

                // Every source holder is expected to carry a "cell type" extension, since
                // equalsIgnoreCase is called on it directly.
                final String cellType = holder.getExtension("cell type");
                if (cellType.equalsIgnoreCase("collection")) {
                    APCollectionLoader loader = new APCollectionLoader(AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"), holder.getImageId(), new AsyncTaskListener<APCollection>() {
                        @Override
                        public void onTaskStart() {

                        }

                        @Override
                        public void onTaskComplete(APCollection result) {
                            // Collection items are filtered against the component's show id before
                            // being turned into holders with the component metadata.
                            map.put(result.getId(), ImageHoldersUtil.createCollectionImageHolders(filterWrongPrograms(result, getMetaData().getShowId()), getMetaData(), ""));
                            checkIfLoadingFinished();
                        }

                        @Override
                        public void handleException(Exception e) {
                            // A failure still counts toward the total, so loading can finish; this
                            // holder's entry stays null and is left out of the result.
                            checkIfLoadingFinished();
                        }
                    });

                    loader.loadBean();
                } else if (cellType.equalsIgnoreCase("category") || cellType.equalsIgnoreCase("tlc") || cellType.equalsIgnoreCase("subcategory") || cellType.equalsIgnoreCase("show")) {
                    new APCategoryLoader(new AsyncTaskListener<APCategory>() {
                        @Override
                        public void onTaskStart() {

                        }

                        @Override
                        public void onTaskComplete(APCategory result) {
                            map.put(result.getId(), ImageHoldersUtil.createCategoryImageHolders(result, getMetaData(), ""));
                            checkIfLoadingFinished();
                        }

                        @Override
                        public void handleException(Exception e) {
                            checkIfLoadingFinished();
                        }
                    }, holder.getImageId(), AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();

                } else {
                    // Other cell types count at once and add nothing. For example, with holders
                    // [collection, show, link], the link counts immediately and the two loads
                    // bring counter to 3.
                    checkIfLoadingFinished();
                }
            }
        } else {
            // Non-composite carousels display the holders as given.
            onHoldersDataLoaded(holders);
        }
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageHolder> holders) {
        // Redisplays the given list directly, without composite expansion.
        onHoldersDataLoaded(holders);
    }

    /**
     * Each finished or failed load, and each holder with no load, is counted once. When every source holder has reported, the holders list
     * is replaced by the loaded items, flattened in map order.
     */
    private void checkIfLoadingFinished() {
        counter++;

        // Relies on holders keeping its size until every source has reported. With 4 sources, the
        // fourth call triggers the rebuild.
        if (counter == holders.size()) {
            holders.clear();
            for (List<ImageHolder> list : map.values()) {
                if (list != null) {
                    holders.addAll(list);
                }
            }
            // If every load failed, holders is now empty and the empty text is shown.
            onHoldersDataLoaded(holders);
        }
    }

    /**
     * Shared display path. It rebuilds the carousel from scratch each time it is called.
     */
    private void onHoldersDataLoaded(ArrayList<ImageHolder> holders) {
        emptyText = (CustomTextView) findViewById(R.id.empty_text);
        // The empty case still goes on to hide the progress bar and build the carousel.
        if (holders == null || holders.size() == 0) {
            displayEmptyTextView(true);
        } else {
            removeExtraItems(holders, getMetaData().getMaxItemsNum());
        }
        ProgressBar pb = (ProgressBar) findViewById(R.id.loading_image);
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
        APLogger.debug(".", "onHoldersDataLoaded");

        int top, bottom, left, right;

        if (getMetaData().isRTL()) {
            // Reverses in place. createCarousel() reads the field holders, which is this same list
            // when called from onHoldersDataLoaded() or checkIfLoadingFinished().
            Collections.reverse(holders);
        }

        // init carousel
        {
            mCarouselImpl = createCarousel();

            if (getMetaData().isCarouselStartSctollingAuto()) {
                mCarouselImpl.startScrollTimer();
            }

            mCarouselImpl.setRTL(getMetaData().isRTL());
            // Touching the carousel stops auto scroll.
            mCarouselImpl.setStopScrollTimerOnTouch();

            int sidePadding, topBottomPadding;

            // init padding
            {
                // A non-zero side padding overrides both left and right. For example, side 8 and
                // left 4 gives 8dp; side 0 and left 4 gives 4dp on the left.
                sidePadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : getMetaData().getLeftPadding());
                left = sidePadding;

                sidePadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : getMetaData().getRightPadding());
                right = sidePadding;

                // Same rule for vertical padding: a non-zero top-bottom value overrides both top
                // and bottom.
                topBottomPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : getMetaData().getTopPadding());
                top = topBottomPadding;

                topBottomPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : getMetaData().getBottomPadding());
                bottom = topBottomPadding;

                // Assumes the pager's parent supplies margin-capable layout params.
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mCarouselImpl.getLayoutParams();
                p.setMargins(left, top, right, bottom);
                mCarouselImpl.requestLayout();

                // The indicator is wired only when the carousel reports one and the layout
                // contains the indicator view; it gets the same margins as the pager.
                if (mCarouselImpl.hasIndicator()) {
                    CustomPagerIndicator indicator = (CustomPagerIndicator) findViewById(R.id.indicator);

                    if (indicator != null) {
                        indicator.setViewPager(mCarouselImpl.getIndicatablePager(), getMetaData().isRTL());

                        p = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
                        p.setMargins(left, top, right, bottom);
                        indicator.requestLayout();
                    }
                }
            }
        }

        // Values below zero keep the pager's own starting item.
        if (getMetaData().getDefaultIndex() > -1) {
            mCarouselImpl.setCurrentItem(getMetaData().getDefaultIndex());
        }

    }

    @Override
    protected void onAttachedToWindow() {
        APLogger.debug(TAG, "onAttachedToWindow");

        // Restarts auto scroll on reattach, only once metadata is set and a carousel has been
        // built.
        if (getMetaData() != null && getMetaData().isCarouselStartSctollingAuto() && mCarouselImpl != null) {
            mCarouselImpl.startScrollTimer();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        APLogger.debug(TAG, "onDetachedFromWindow");

        if (mCarouselImpl != null) {
            // Stops the timer so scrolling does not continue while the view is off the window.
            mCarouselImpl.stopScrollTimer();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Checks pager ids in a fixed order, and the first one present wins. Old and single-page ids
     * get the auto-scroll wrapper, multi-page gets the velocity wrapper and vertical gets the
     * vertical wrapper. Returns null if none is present.
     */
    public Carousel createCarousel() {

        Carousel carousel;

        // first try to find old carousel layout id
        View pager = findViewById(R.id.pager);

        if (pager != null) {
            APLogger.warn(TAG, "Using old carousel styling components");
            carousel = new AutoScrollPagerWrapper().init(getContext(), holders, getMetaData(), pager);

            return carousel;
        }

        // get the single page view pager
        pager = findViewById(R.id.pager_single_page);

        if (pager != null) {
            carousel = new AutoScrollPagerWrapper().init(getContext(), holders, getMetaData(), pager);

            return carousel;
        }

        // get the multi page view pager
        pager = findViewById(R.id.pager_multi_page);

        if (pager != null) {
            carousel = new VelocityPagerWrapper().init(getContext(), holders, getMetaData(), pager);

            return carousel;
        }

        // get the vertical view pager
        pager = findViewById(R.id.vertical_pager);

        if (pager != null) {
            carousel = new VerticalPagerWrapper().init(getContext(), holders, getMetaData(), pager);

            return carousel;
        }

        return null;
    }
}
