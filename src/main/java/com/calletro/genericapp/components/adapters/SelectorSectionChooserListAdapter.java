/*
 * Backs the chooser list with plain TextViews, one per section name, built in getView. getView
 * styles every row fully each time, so recycled rows never keep another row's look. The selection
 * index, direction and colour are fixed at construction.
 */
package com.calletro.genericapp.components.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The section names of a selector's chooser dialog. The selected section is bold and, when a
 * colour is given, in that colour; rows align right in RTL.
 */
public class SelectorSectionChooserListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> sectionNames;
    private final int selectedIndex;
    private final boolean isRTL;
    private final int selectedColor;

    /**
     * @param selectedColor colour text of the selected section ("#RRGGBB"), or null
     */
    public SelectorSectionChooserListAdapter(Context context, List<String> sectionNames, int selectedIndex,
                                             boolean isRTL, String selectedColor) {
        this.context = context;
        // A null list becomes empty, so getCount is 0 and getView is never called.
        this.sectionNames = sectionNames != null ? sectionNames : new ArrayList<String>();
        this.selectedIndex = selectedIndex;
        this.isRTL = isRTL;
        // Parsed once here rather than per row.
        this.selectedColor = ColorUtil.getColorFromString(selectedColor);
    }

    @Override
    public int getCount() {
        return sectionNames.size();
    }

    @Override
    public String getItem(int position) {
        return sectionNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView; otherwise it creates a new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = OSUtil.convertDPToPixels(16);
        row.setPadding(padding, padding, padding, padding);
        // Set again on every call because a recycled row may carry other params.
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        row.setGravity((isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        row.setText(getItem(position));
        boolean selected = position == selectedIndex;
        row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // The parsed colour is used only when non-zero; otherwise the selected row is black like
        // the others.
        row.setTextColor(selected && selectedColor != 0 ? selectedColor : Color.BLACK);
        // Also sets the view's selected state, so state-based backgrounds match the bold row.
        row.setSelected(selected);
        return row;
    }
}
