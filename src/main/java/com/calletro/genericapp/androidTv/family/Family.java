/*
 * Gives the default presentation for TV rails and grids, and the family subclasses override
 * individual hooks. The hooks cover the header color, grid alignment, card text limits, grid
 * refresh, and flags for badges, elevation, shadows, detail views and rail shifting. The empty
 * hooks leave views unchanged.
 */
package com.calletro.genericapp.androidTv.family;

import android.app.Activity;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;

import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.presenters.APVerticalGridPresenter;
import com.calletro.util.OSUtil;

public class Family {

    public void decorate(TextView railHeaderView) {
        int fontColorResId = OSUtil.getColorResourceIdentifier("tv_row_header_color");

        // A lookup result of 0 means no color resource exists, so the view keeps its current text
        // color.
        if (fontColorResId != 0) {
            railHeaderView.setTextColor(railHeaderView.getContext().getResources().getColor(fontColorResId));
        }
    }

    public int getShiftedRailAlignment() {
        return 0;
    }

    public void decorateHorizontalGrid(BaseGridView gridView) {
    }

    public void decorateVerticalGrid(BaseGridView gridView) {
    }

    public void decorateCardTitleAndSubtitle(TextView titleView, TextView subtitleView) {
    }

    public void refreshGrid(ArrayObjectAdapter adapter, CardRow row, APVerticalGridPresenter presenter) {
        // Inserts the row's cards at index 0 without clearing, so any items already in the adapter
        // follow after them.
        adapter.addAll(0, row.getCards());
    }

    public boolean willDisplayBadgeDrawable() {
        return true;
    }

    public boolean willDisplayElevationWhenSelected() {
        return true;
    }

    public boolean willDisplayShadow() {
        return true;
    }

    public boolean doesSupportDetailViewOnRailsScreen() {
        return true;
    }

    public boolean willRailsShiftVerticalAlignment() {
        return false;
    }

    public void resetBackgroundIfNeeded(Activity activity) {
    }
}
