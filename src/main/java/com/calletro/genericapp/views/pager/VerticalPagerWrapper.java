/*
 * Shows a list of image holders as a vertically scrolling list of cells that snaps one cell at a
 * time, behind the Carousel interface. init must run first. It takes the given view as a
 * RecyclerView, attaches a PagerSnapHelper, sets a vertical LinearLayoutManager and installs the
 * inner adapter. The adapter reads the holders and metaData fields that init stores to inflate,
 * type and fill each cell. requestLayout also relies on the RecyclerView that init saved.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.viewpager.widget.PagerAdapter;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.AutoScrollPager;

import java.util.ArrayList;

public class VerticalPagerWrapper implements Carousel {

    /**
     * Backs the adapter. Item count and every bound cell come from this list, so its order is the
     * on-screen order from top to bottom.
     */
    private ArrayList<ImageLoader.ImageHolder> holders;
    private ComponentMetaData metaData;
    private RecyclerView recyclerViewPager;


    @Override
    public Carousel init(Context context, ArrayList<ImageLoader.ImageHolder> imageHolders, ComponentMetaData metaData, View view) {
        this.holders = imageHolders;
        this.metaData = metaData;
        // The view passed in must be a RecyclerView, or this cast throws ClassCastException.
        recyclerViewPager = (RecyclerView) view;

        // The snap helper makes a scroll or fling settle with a single cell aligned, which gives
        // the list page-like behaviour.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerViewPager);

        // LinearLayoutManager built from a context alone lays items out vertically, which is what
        // makes this pager vertical.
        recyclerViewPager.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewPager.setAdapter(new ImageCellAdapter());

        return this;
    }

    @Override
    public void requestLayout() {
        recyclerViewPager.requestLayout();
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public AutoScrollPager getIndicatablePager() {
        return null;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {

    }

    @Override
    public void setCurrentItem(int currentItem) {

    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {

    }

    @Override
    public void stopScrollTimer() {

    }

    @Override
    public void startScrollTimer() {

    }

    @Override
    public void setStopScrollTimerOnTouch() {

    }

    @Override
    public boolean hasIndicator() {
        return false;
    }

    @Override
    public void setRTL(boolean isRTL) {

    }

    /**
     * The image view is not looked up here. onBindViewHolder finds it on the first bind and caches
     * it for later rebinds of this holder.
     */
    private class ImageCellViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ImageCellViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Creates, binds and types cells straight from the outer holders list and metaData.
     */
    private class ImageCellAdapter extends RecyclerView.Adapter<ImageCellViewHolder> {

        @Override
        public ImageCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(OSUtil.getLayoutResourceIdentifier(metaData.getComponentStyle().getCellLayoutName()), parent, false);
            // Forces each cell to the list's full width, whatever width the inflated layout
            // declares.
            itemView.getLayoutParams().width = parent.getWidth();

            return new ImageCellViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ImageCellViewHolder holder, int position) {

            ImageLoader.ImageHolder imageHolder = holders.get(position);

            // Fills the cell's non-image content before the image is handled below.
            ComponentsUtil.populateCellData(holders.get(position), null, holder.itemView, false, metaData, metaData.getTargetScreen());

            // The view id comes from the holder bound the first time. A recycled holder keeps that
            // cached view even if a later item would map to another id.
            if (holder.imageView == null) {
                holder.imageView = (ImageView) holder.itemView.findViewById(ComponentsUtil.getImageViewId(imageHolder));
            }

            if (holder.imageView != null) {
                // Clears the drawable first so a recycled cell does not show the previous item's
                // image while the new one loads.
                holder.imageView.setImageDrawable(null);
                ComponentsUtil.loadScaledImage(holder.imageView.getContext(), holder.imageView, imageHolder,
                        metaData.getCellPlaceholder());
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty rather than failing.
            return holders == null ? 0 : holders.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Maps the holder's "cell type" extension to the ordinal of a matching CellItemType
            // constant. For example, a value naming the third constant gives 2.
            try {
                return GenericAppConstants.CellItemType.valueOf(holders.get(position).getExtension("cell type"))
                                   .ordinal();
            } catch (Exception ex) {
                // Any failure falls back to view type 0, including a missing extension or a name
                // with no matching constant.
                return 0;

            }
        }
    }

}
