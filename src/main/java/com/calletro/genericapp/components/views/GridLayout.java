/*
 * Builds a grid component on top of StandAloneComponentLayout. init finds or creates the GridView
 * and sets its column count, spacing, padding and clipping from the metadata. Once the base class
 * has filled holders, onHoldersDataLoaded caps the list at the item limit, toggles the empty text
 * and binds a new CellAdapter. refreshAdapter only hides the progress bar and notifies the
 * existing adapter, so it depends on onHoldersDataLoaded having run first. The static CellAdapter
 * and hideProgress are also used by ListLayout and WebViewComponent.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A component that loads its items and shows them as a grid of cells, numOfColumns wide. The
 * component layout may hold a GridView with the id "grid" (else one is added), a ProgressBar
 * "loading_image" and an "empty_text".
 */
public class GridLayout extends StandAloneComponentLayout {

    private GridView gridView;
    private CellAdapter adapter;

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(ComponentMetaData metaData) {
        super.init(metaData);
        // A GridView from the inflated layout is reused; if no view has that id, or it is another
        // type, a full-size GridView with that id is added.
        View grid = findViewById(R.id.grid);
        if (grid instanceof GridView) {
            gridView = (GridView) grid;
        } else {
            gridView = new GridView(getContext());
            gridView.setId(R.id.grid);
            addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The divider height serves as both the horizontal and the vertical gap between cells,
        // converted from dp to pixels.
        int spacing = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());
        gridView.setNumColumns(metaData.getComponentStyle().getNumOfColumns());
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        // A non-zero side or top/bottom value wins; otherwise the left and top paddings are used,
        // each applied to both sides. For example, sidePadding 0 and leftPadding 8 gives 8 dp on
        // both left and right.
        int side = OSUtil.convertDPToPixels(metaData.getSidePadding() != 0 ? metaData.getSidePadding() : metaData.getLeftPadding());
        int topBottom = OSUtil.convertDPToPixels(metaData.getTopBottonPadding() != 0 ? metaData.getTopBottonPadding() : metaData.getTopPadding());
        gridView.setPadding(side, topBottom, side, topBottom);
        gridView.setClipToPadding(metaData.isSetClipToPadding());
        View empty = findViewById(R.id.empty_text);
        // Sets the base class's emptyText field, or null when the view is missing or is not a
        // CustomTextView.
        emptyText = empty instanceof CustomTextView ? (CustomTextView) empty : null;
    }

    @Override
    protected void onHoldersDataLoaded() {
        hideProgress(this);
        // The list is trimmed before the empty check and the adapter are set up, so both see the
        // capped list.
        removeExtraItems(holders, getMetaData().getMaxItemsNum());
        displayEmptyTextView(holders == null || holders.isEmpty());
        // A fresh adapter is built on every load; this is the instance that refreshAdapter later
        // notifies.
        adapter = new CellAdapter(getMetaData(), holders, getMetaData().getComponentStyle().getNumOfColumns());
        gridView.setAdapter(adapter);
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageHolder> holders) {
        hideProgress(this);
        if (adapter != null) {
            // notifyDataSetChanged makes the grid re-read the list the adapter was given in
            // onHoldersDataLoaded.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides a ProgressBar with the id loading_image inside the given component, and does nothing
     * when there is no such view or it is another type.
     */
    static void hideProgress(ViewGroup component) {
        View progress = component.findViewById(R.id.loading_image);
        if (progress instanceof ProgressBar) {
            progress.setVisibility(GONE);
        }
    }

    /**
     * Cells of a list or grid: each item in the component's cell layout, bound by ComponentsUtil
     * (texts, image, display click). In a grid the cell height follows the cell aspect ratio.
     */
    public static class CellAdapter extends BaseAdapter {
        private final ComponentMetaData metaData;
        private final List<ImageHolder> holders;
        private final int columns;

        /**
         * A null list becomes an empty one, so getCount returns 0. Columns are clamped to at least
         * 1, so the width division in getView never divides by zero.
         */
        public CellAdapter(ComponentMetaData metaData, List<ImageHolder> holders, int columns) {
            this.metaData = metaData;
            this.holders = holders != null ? holders : new ArrayList<ImageHolder>();
            this.columns = Math.max(1, columns);
        }

        @Override
        public int getCount() {
            return holders.size();
        }

        @Override
        public ImageHolder getItem(int position) {
            return holders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            // Only a view that is not recycled gets created. A layout id of 0 falls back to a bare
            // CustomTextView that shows the title.
            if (cell == null) {
                int layoutId = metaData.getComponentStyle().getCellLayoutId();
                cell = layoutId != 0 ? LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)
                        : new CustomTextView(parent.getContext());
            }
            ImageHolder holder = getItem(position);
            // The height is set only once the parent has been measured and the ratio is positive.
            // Example: a 1080 px parent with 20 px padding on each side and 2 columns gives a
            // width of 520, and a ratio of 0.75 gives a height of 390 px.
            if (metaData.getCellAspectRatio() > 0 && parent.getWidth() > 0) {
                int width = (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / columns;
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        Math.round(width * metaData.getCellAspectRatio())));
            }
            // Binds the holder into the cell through ComponentsUtil, with the component's target
            // screen. A bare CustomTextView cell then gets the holder's title as its text.
            ComponentsUtil.populateCellData(holder, null, cell, true, metaData, metaData.getTargetScreen());
            if (cell instanceof CustomTextView && holder != null) {
                ((CustomTextView) cell).setText(holder.getTitle());
            }
            return cell;
        }
    }
}
