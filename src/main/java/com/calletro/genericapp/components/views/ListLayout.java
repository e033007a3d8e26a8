/*
 * Shows a component's items as a vertical list, following the same flow as GridLayout but with a
 * ListView. init finds or adds the list and applies divider height, padding and clipping.
 * onHoldersDataLoaded caps the items at the limit, toggles the empty text and binds a one-column
 * GridLayout.CellAdapter. refreshAdapter hides the progress bar and notifies that adapter, so it
 * has no effect until a first load has created it.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;

/**
 * A component that loads its items and shows them as a vertical list of cells. The component
 * layout may hold a ListView with the id "list" (else one is added), a ProgressBar
 * "loading_image" and an "empty_text".
 */
public class ListLayout extends StandAloneComponentLayout {

    private ListView listView;
    private GridLayout.CellAdapter adapter;

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(ComponentMetaData metaData) {
        super.init(metaData);
        View list = findViewById(R.id.list);
        if (list instanceof ListView) {
            listView = (ListView) list;
        } else {
            listView = new ListView(getContext());
            listView.setId(R.id.list);
            addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Here the divider height sets the gap between rows, converted from dp to pixels.
        listView.setDividerHeight(OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight()));
        // A non-zero side or top/bottom padding wins over the left and top values, and each is
        // applied to both opposite edges.
        int side = OSUtil.convertDPToPixels(metaData.getSidePadding() != 0 ? metaData.getSidePadding() : metaData.getLeftPadding());
        int topBottom = OSUtil.convertDPToPixels(metaData.getTopBottonPadding() != 0 ? metaData.getTopBottonPadding() : metaData.getTopPadding());
        listView.setPadding(side, topBottom, side, topBottom);
        listView.setClipToPadding(metaData.isSetClipToPadding());
        View empty = findViewById(R.id.empty_text);
        // Null when the layout has no CustomTextView with the id empty_text.
        emptyText = empty instanceof CustomTextView ? (CustomTextView) empty : null;
    }

    @Override
    protected void onHoldersDataLoaded() {
        GridLayout.hideProgress(this);
        removeExtraItems(holders, getMetaData().getMaxItemsNum());
        displayEmptyTextView(holders == null || holders.isEmpty());
        // With one column, a cell that has an aspect ratio takes its height from the list's full
        // inner width.
        adapter = new GridLayout.CellAdapter(getMetaData(), holders, 1);
        listView.setAdapter(adapter);
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageHolder> holders) {
        GridLayout.hideProgress(this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
