/*
 * A vertical grid presenter that, when its grid holder is initialised, replaces the top padding
 * with a fixed value, lets an optional Family style the grid and caches the holder so callers can
 * reach the grid view later. The Family constructor derives the zoom factor and shadow from the
 * family, with the focus dimmer off.
 */
package com.calletro.genericapp.androidTv.presenters;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.calletro.genericapp.androidTv.family.Family;
import com.calletro.util.OSUtil;

public class APVerticalGridPresenter extends VerticalGridPresenter {

    private static final String TAG = APVerticalGridPresenter.class.getSimpleName();
    /**
     * Passed through OSUtil.convertPixelsToDP before being used as the top padding.
     */
    private static final int DEFAULT_TOP_PADDING_PX = 45;
    private Family family;

    /**
     * Holds the most recently initialised holder; null until leanback creates the grid.
     */
    private VerticalGridPresenter.ViewHolder viewHolder;

    public APVerticalGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    public APVerticalGridPresenter(Family family){
        // Zoom factor 2 when the family shows elevation on selection, 0 otherwise, the same
        // mapping APClassPresenterSelector uses.
        super(family.willDisplayElevationWhenSelected() ? 2 : 0, false);
        this.family = family;
        setShadowEnabled(family.willDisplayShadow());
    }

    public void setFamily(Family family) {
        this.family = family;
    }

    @Override
    protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
        this.viewHolder = vh;
        VerticalGridView gridView = vh.getGridView();
        // Padding and decoration run before super, so the base initialisation sees the adjusted
        // grid.
        setPadding(gridView, OSUtil.convertPixelsToDP(DEFAULT_TOP_PADDING_PX));
        decorate(gridView);
        super.initializeGridViewHolder(vh);
    }

    /**
     * Returns the currently pointed {@link VerticalGridView}. This is the cached instance of
     * {@link #initializeGridViewHolder(VerticalGridPresenter.ViewHolder)},
     * so must only be called after a grid has been created.
     */
    public VerticalGridView getGridView() {
        // Returns null rather than throwing when no grid has been created yet.
        return viewHolder == null ? null : viewHolder.getGridView();
    }

    private void decorate(BaseGridView baseGridView) {
        if (family != null) {
            family.decorateVerticalGrid(baseGridView);
        }
    }

    private void setPadding(VerticalGridView gridView, int topPadding) {

        if (gridView != null) {
            int bottom = gridView.getPaddingBottom();
            int right = gridView.getPaddingRight();
            int left = gridView.getPaddingLeft();
            // Only the top edge changes; left, right and bottom keep their current values.
            gridView.setPadding(left, topPadding, right, bottom);
        }
    }
}
