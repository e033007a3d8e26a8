/*
 * Stand-in for HListView's it.sephiroth.android.library.widget.HListView
 * (it.sephiroth.android.library.horizontallistview:hlistview is not served here): the horizontal
 * list of AbsHListView with header and footer views, a divider width and the header/footer divider
 * switches. As in the original, getAdapter gives a WrapperListAdapter around the adapter when the
 * list has header or footer views.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header and footer views around the adapter by wrapping it in FixedViewsAdapter. Adding a
 * header or footer after an adapter is set calls setAdapter again, which rebuilds every child.
 */
public class HListView extends AbsHListView {

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private ListAdapter adapter;

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        ListAdapter shown = adapter;
        if (adapter != null && (!headerViews.isEmpty() || !footerViews.isEmpty())) {
            shown = new FixedViewsAdapter(headerViews, adapter, footerViews);
        }
        showAdapter(shown, adapter);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    protected int getHeaderViewsCount() {
        // This counts headers only while the wrapper is shown, so it gives 0 before an adapter is
        // set, whereas the library counts every added header view.
        return mAdapter != null && mAdapter != adapter ? headerViews.size() : 0;
    }

    @Override
    protected int getFooterViewsCount() {
        return mAdapter != null && mAdapter != adapter ? footerViews.size() : 0;
    }

    /**
     * The gap between items, in pixels.
     */
    public void setDividerWidth(int width) {
        mDividerWidth = Math.max(0, width);
        requestLayout();
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        mHeaderDividersEnabled = enabled;
        requestLayout();
    }

    public void setFooterDividersEnabled(boolean enabled) {
        mFooterDividersEnabled = enabled;
        requestLayout();
    }

    /**
     * The header views, then the adapter's items, then the footer views.
     */
    static class FixedViewsAdapter implements WrapperListAdapter {
        private final List<View> headers;
        private final ListAdapter adapter;
        private final List<View> footers;

        FixedViewsAdapter(List<View> headers, ListAdapter adapter, List<View> footers) {
            this.headers = new ArrayList<>(headers);
            this.adapter = adapter;
            this.footers = new ArrayList<>(footers);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        private int adapterPosition(int position) {
            return position - headers.size();
        }

        private boolean isAdapterItem(int position) {
            int adapterPosition = adapterPosition(position);
            return adapterPosition >= 0 && adapterPosition < adapter.getCount();
        }

        @Override
        public int getCount() {
            return headers.size() + adapter.getCount() + footers.size();
        }

        @Override
        public Object getItem(int position) {
            return isAdapterItem(position) ? adapter.getItem(adapterPosition(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            return isAdapterItem(position) ? adapter.getItemId(adapterPosition(position)) : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headers.size()) {
                return headers.get(position);
            }
            if (isAdapterItem(position)) {
                return adapter.getView(adapterPosition(position), convertView, parent);
            }
            return footers.get(position - headers.size() - adapter.getCount());
        }

        @Override
        public int getItemViewType(int position) {
            return isAdapterItem(position) ? adapter.getItemViewType(adapterPosition(position)) : ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headers.isEmpty() && footers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Header and footer views are never enabled here, so they take no item clicks, whereas
            // the library's one-argument addHeaderView and addFooterView make them selectable.
            return isAdapterItem(position) && adapter.isEnabled(adapterPosition(position));
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
