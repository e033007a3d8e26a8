/*
 * Builds the settings list from HeaderTemplate entries, where an entry flagged isCategoty is a
 * section title and every other entry is a selectable item. Two view types make the list recycle
 * only views of the matching layout, so getView picks the layout only when it inflates a new view.
 * selectedIndex and multiPaneMode together choose the one row marked as selected. Each setter
 * rebinds the list.
 */
package com.calletro.genericapp.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.helpers.HeaderTemplate;
import com.calletro.util.OSUtil;

import java.util.List;

/**
 * Rows of the settings list: section titles and the items under them. Each row view is tagged with
 * its item's GenericAppConstants.SettingsCategory, which the settings screen reads on a click. In
 * multi-pane mode (tablets) the item shown in the detail pane is marked.
 */
public class SettingsHeaderAdapter extends BaseAdapter {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    private final Activity activity;
    private final List<HeaderTemplate> headers;
    /**
     * -1 means no row is marked.
     */
    private int selectedIndex = -1;
    private boolean multiPaneMode;

    public SettingsHeaderAdapter(Activity activity, List<HeaderTemplate> headers) {
        this.activity = activity;
        this.headers = headers;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setMultiPaneMode(boolean multiPaneMode) {
        this.multiPaneMode = multiPaneMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return headers != null ? headers.size() : 0;
    }

    @Override
    public HeaderTemplate getItem(int position) {
        return headers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types let the list keep separate recycle pools for section and item layouts.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isCategoty() ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section titles are disabled, so they cannot be clicked or chosen.
        return !getItem(position).isCategoty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderTemplate header = getItem(position);
        View view = convertView;
        // A recycled view always has the right layout, because its view type matches this header's
        // kind.
        if (view == null) {
            int layout = header.isCategoty() ? R.layout.settings_header_section : R.layout.settings_header_item;
            view = OSUtil.getLayoutInflater(activity).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.settings_header_title)).setText(header.getTitle());
        view.setTag(header.getTag());
        // Rows are marked only in multi-pane mode, so the single-pane list never shows a selected
        // row.
        boolean selected = multiPaneMode && position == selectedIndex;
        view.setSelected(selected);
        view.setActivated(selected);
        return view;
    }
}
