/*
 * Keeps two parallel lists: the row maps, which decide the count and what each row shows, and the
 * SearchableItems at the same positions. getView reuses row views recognized by their tag and
 * loads each row's image asynchronously. The URL stored on the ImageView makes sure a late image
 * lands only on the row that still wants it.
 */
package com.calletro.util.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of SearchView's result list: each found item's image and title. Each row is described
 * by a map with "id", "title" and "imageUrl"; getItem gives the SearchableItem itself.
 */
public class SearchResultsListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Each row map gives the title under "title" and the image under "imageUrl". The row at
     * position i belongs to the item at position i.
     */
    private List<HashMap<String, String>> rows;
    private List<SearchableItem> items;

    public SearchResultsListAdapter(Context context, ArrayList<HashMap<String, String>> rows, Collection<SearchableItem> items) {
        this.context = context;
        // The constructor copies the items into a new list but keeps the rows list it was given.
        // updateData keeps both lists as passed.
        this.rows = rows != null ? rows : new ArrayList<HashMap<String, String>>();
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<SearchableItem>();
    }

    /**
     * Shows these rows (the maps and their items, in the same order).
     */
    public void updateData(ArrayList<HashMap<String, String>> rows, ArrayList<SearchableItem> items) {
        this.rows = rows != null ? rows : new ArrayList<HashMap<String, String>>();
        this.items = items != null ? items : new ArrayList<SearchableItem>();
        notifyDataSetChanged();
    }

    /**
     * Shows no rows.
     */
    public void clearData() {
        rows = new ArrayList<>();
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from rows alone: with 3 rows and 2 items, 3 rows show and getItem(2)
        // returns null.
        return rows.size();
    }

    @Override
    public SearchableItem getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when its tag is the RowViews the constructor stored on
        // it; any other view is replaced.
        RowViews row = convertView != null && convertView.getTag() instanceof RowViews
                ? (RowViews) convertView.getTag() : new RowViews(context);
        HashMap<String, String> data = rows.get(position);
        row.title.setText(data.get("title"));
        final String imageUrl = data.get("imageUrl");
        // Clearing first stops a recycled row from showing the previous row's picture while the
        // new one loads.
        row.image.setImageDrawable(null);
        // The tag records which URL this view currently wants, and onTaskComplete checks it.
        row.image.setTag(imageUrl);
        row.image.setVisibility(StringUtil.isNotEmpty(imageUrl) ? View.VISIBLE : View.GONE);
        if (StringUtil.isNotEmpty(imageUrl)) {
            final ImageView imageView = row.image;
            final ImageHolder holder = new ImageHolder(imageUrl);
            new ImageLoader(holder, new ImageLoader.APImageListener() {
                @Override
                public void onRequestSent(ImageHolder requested) {
                }

                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(ImageHolder[] result) {
                    // By the time the load finishes, the view may have been recycled for another
                    // row. A different tag means the drawable is dropped.
                    if (imageUrl.equals(imageView.getTag())) {
                        imageView.setImageDrawable(holder.getDrawable());
                    }
                }

                // A failed load leaves the image empty.
                @Override
                public void handleException(Exception e) {
                }
            }).loadImages();
        }
        return row.root;
    }

    private static class RowViews {
        final LinearLayout root;
        final ImageView image;
        final TextView title;

        RowViews(Context context) {
            // The 8dp padding also serves as the gap between the image and the title.
            int padding = OSUtil.convertDPToPixels(8);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = OSUtil.convertDPToPixels(48);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
            imageParams.rightMargin = padding;
            root.addView(image, imageParams);
            title = new TextView(context);
            // A width of 0 with weight 1 gives the title all the width left after the 48dp image.
            root.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // The tag lets getView find these views again when the row is recycled.
            root.setTag(this);
        }
    }
}
