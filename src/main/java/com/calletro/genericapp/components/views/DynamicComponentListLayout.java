/*
 * Builds a row-based list from the cells of every component on the screen. If the screen has no
 * components, load first adds a generic component copied from the screen's own metadata.
 * setAdapter hides the progress bar and rebuilds the rows. Rebuilding flattens each component's
 * image holders into CellHolder pairs and groups them into holdersByRow using the screen's
 * dynamic-row rules. RowListAdapter then shows those rows in the vertical list, or in the
 * horizontal one when there is no vertical list. In RTL, row order is reversed both for choosing
 * the view type and for binding.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.components.utils.DynamicListComponentUtil;
import com.calletro.loader.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DynamicComponentListLayout extends CompositeComponentListLayout {

    private ProgressBar progressBar;

    /**
     * Rows of cells rebuilt by updateDataSource. The list is replaced whole on each rebuild, and
     * the adapter reads it on every call.
     */
    List<DynamicListComponentUtil.CellHolderList<CellHolder>> holdersByRow = new ArrayList<>();

    final int LOOP_RANGE = 1;

    public DynamicComponentListLayout(Context context) {
        super(context);
    }

    public DynamicComponentListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void load() {
        // without any components, add a generic one built from the screen's own metadata
        if (getMetaData().getComponents().size() == 0) {
            // The copy is marked GENERIC_COMPONENT so the superclass load has at least one
            // component to fetch.
            ComponentMetaData metaData = new ComponentMetaData(getMetaData());
            metaData.setComponentType(ComponentMetaData.ComponentType.GENERIC_COMPONENT);
            getMetaData().addComponent(metaData);
        }

        super.load();
    }

    /**
     * true uses this class's row adapter, and false uses the superclass adapter.
     */
    public List<CompositeRowHolder> setAdapter(boolean includeDownloadedCount) {
        if (includeDownloadedCount) {
            return setAdapter();
        } else {
            return super.setAdapter();
        }

    }

    @Override
    public List<CompositeRowHolder> setAdapter() {

        progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        updateDataSource();

        if (isVertical()) {
            list.setAdapter(new RowListAdapter());
        } else {
            horizontalList.setAdapter(new RowListAdapter());
            // In RTL, rows are reversed, so the last position shows row 0. Selecting it starts the
            // horizontal list at the first row. With 4 rows, position 3 shows row 0.
            if (getMetaData().isRTL()) {
                horizontalList.setSelection(horizontalList.getAdapter().getCount() - 1);
            }
        }
        // This override always returns null rather than row holders.
        return null;
    }

    private void updateDataSource() {
        List<CellHolder> data = new ArrayList<>();

        for (ComponentMetaData metaData : componentsHolders.keySet()) {
            List<CellHolder> cellHolders = DynamicListComponentUtil.getCellHoldersForComponent(metaData, componentsHolders.get(metaData));
            // An empty component whose empty type is FORCE_DISPLAY_EMPTY_TEXT shows the empty
            // text. Empty components of any other type simply add no cells.
            if (cellHolders.isEmpty() && metaData.getEmptyComponentType().toString().equalsIgnoreCase(ComponentMetaData.EmptyComponentType.FORCE_DISPLAY_EMPTY_TEXT.toString())) {
                displayEmptyTextView(true);
            } else {
                data.addAll(cellHolders);
            }
        }

        DynamicListComponentUtil.OrderHoldersByRowData orderHoldersByRowData = new DynamicListComponentUtil.OrderHoldersByRowData();
        // processComponentHolders fills holdersByRow on the data object, which then replaces the
        // field.
        DynamicListComponentUtil.processComponentHolders(getMetaData(), data, orderHoldersByRowData);
        holdersByRow = orderHoldersByRowData.holdersByRow;
    }

    protected boolean isVertical() {
        return list != null;
    }

    //----------------------------------------------------------------------------------------------
    // class RowListAdapter
    //----------------------------------------------------------------------------------------------

    private class RowListAdapter extends RefreshableListLayoutAdapter {

        int dividerWidth = getMetaData().getDynamicRowsMetaData().getDivWidth();
        int columnWidth = 0;
        int columnHeight = 0;

        @Override
        public int getItemViewType(int position) {
            // The row index is reversed in RTL exactly as in getView, so a recycled view always
            // matches the row bound into it. The result must be below getViewTypeCount.
            return getMetaData().getDynamicRowsMetaData().getRowMetaDataIndex(getMetaData().isRTL() ? getCount() - position - 1 : position);
        }

        @Override
        public int getViewTypeCount() {
            return getMetaData().getDynamicRowsMetaData().getRowsMetaData().size();
        }

        @Override
        public int getCount() {
            return holdersByRow.size();
        }

        @Override
        public ArrayList<CellHolder> getItem(int position) {
            // Takes the logical row index; getView passes the already reversed position.
            return holdersByRow.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            boolean isRTL = getMetaData().isRTL();
            int count = getCount();
            // RTL reads rows in reverse: with 4 rows, position 0 shows row 3. The reversed
            // position is passed on to getAdapterView.
            int pos = isRTL ? count - position - 1 : position;
            ArrayList<CellHolder> holders = getItem(pos);

            return DynamicListComponentUtil.getAdapterView(pos, convertView, parent, getMetaData(), holders, isVertical(), count);
        }

        @Override
        public void refreshData(ComponentMetaData metaData) {
            // Rebuilds holdersByRow from the current componentsHolders; the metaData argument is
            // not read.
            updateDataSource();
        }
    }

    /**
     * Pairs an image holder with the metadata of the component it came from, since one row can
     * hold cells from several components.
     */
    public static class CellHolder {
        public ComponentMetaData metaData;
        public ImageLoader.ImageHolder holder;

        public CellHolder(ComponentMetaData metaData, ImageLoader.ImageHolder holder) {
            this.metaData = metaData;
            this.holder = holder;
        }
    }
}
