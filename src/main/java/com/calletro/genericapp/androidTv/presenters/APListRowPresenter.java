/*
 * A horizontal list-row presenter with the select effect off. For each row it sets the grid to the
 * row's own line count and lets an optional Family style the grid before leanback binds the items.
 * Binding assumes every item is an APListRow.
 */
package com.calletro.genericapp.androidTv.presenters;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.calletro.genericapp.androidTv.family.Family;
import com.calletro.genericapp.androidTv.models.APListRow;

public class APListRowPresenter extends ListRowPresenter {

    private static final String TAG = APListRowPresenter.class.getSimpleName();
    private Family family;

    public APListRowPresenter(){
        setSelectEffectEnabled(false);
    }

    public APListRowPresenter(int focusZoomFactor){
        super(focusZoomFactor);
        setSelectEffectEnabled(false);
    }

    public void setFamily(Family family) {
        this.family = family;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        // Any other row type fails here with a ClassCastException.
        APListRow row = (APListRow) item;
        int numRows = row.getNumRows();

        ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) holder;
        HorizontalGridView horizontalGrid = vh.getGridView();
        // Set before super binds so the grid lays items out in the row's number of lines; e.g. 2
        // gives a two-line horizontal grid.
        horizontalGrid.setNumRows(numRows);
        decorate(horizontalGrid);

        super.onBindRowViewHolder(holder, item);
    }

    private void decorate(BaseGridView gridView) {
        // Without a family the grid keeps the leanback defaults.
        if (family != null) {
            family.decorateHorizontalGrid(gridView);
        }
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
    }
}
