/*
 * Splits a flat list of image holders into rows of fixed size, one row per list item, where the
 * row size is the number of IMAGE view ids in the ViewsMapper. getView inflates the mapper's
 * layout or reuses a recycled row, cancels the ImageLoader left on a recycled row, clears and
 * rebinds each image view, then starts a new ImageLoader for the row. Its ImageTaskListener writes
 * finished drawables to the views and back into the stored holders. The loader is kept as a view
 * tag so the next reuse of that view can cancel it.
 */
package com.calletro.loader.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImagesArrayBaseAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected List<ImageLoader.ImageHolder[]> mHolders;
    protected ViewsMapper mIdMapper;

    public ImagesArrayBaseAdapter(Context context, List<ImageLoader.ImageHolder> holders, ViewsMapper inflateLayoutName) {
        this.mContext = context;
        mHolders = new ArrayList<ImageLoader.ImageHolder[]>();

        // Integer division drops leftover holders: 7 holders with 3 image views give 2 rows, and
        // the 7th holder is never shown. An IMAGE entry with no ids makes this divide by zero.
        int real = holders.size() / inflateLayoutName.getImageViewCount();

        for (int i = 0; i < real; i++) {
            ImageLoader.ImageHolder[] currentofHolders = new ImageLoader.ImageHolder[inflateLayoutName.getImageViewCount()];
            for (int j = 0; j < inflateLayoutName.getImageViewCount(); j++) {
                // Row i, slot j takes holder j + i * count; with 3 views, row 1 slot 2 is holder
                // 5.
                currentofHolders[j] = holders.get(j + i * inflateLayoutName.getImageViewCount());
            }
            mHolders.add(i, currentofHolders);

        }
        mIdMapper = inflateLayoutName;
        inflater = OSUtil.getLayoutInflater(context);
    }

    @Override
    public int getCount() {
        return mHolders.size();
    }

    @Override
    public Object getItem(int position) {
        return mHolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageLoader.ImageHolder[] holders = mHolders.get(position);
        View view;

        if (convertView == null) {
            view = inflater.inflate(OSUtil.getLayoutResourceIdentifier(mIdMapper.itemLayoutName), parent, false);
        } else {
            view = convertView;
            // A recycled view may still carry the loader started for the position it showed
            // before, so that loader is stopped before the views are rebound to this position.
            ImageLoader loader = (ImageLoader) view.getTag(OSUtil.getStringResourceIdentifier("image_loader_custom_tag"));
            if (loader != null) {
                loader.cancel();
            }
            view.setTag(OSUtil.getStringResourceIdentifier("converted_view_custom_tag"), "converted");
        }

        String[] ids = new String[holders.length];
        ImageView[] imageViews = new ImageView[holders.length];

        // Slot i uses the i-th IMAGE id from the mapper. The old drawable is cleared first so a
        // recycled row shows nothing until its own images load, and each view is tagged with its
        // holder.
        for (int i = 0; i < holders.length; i++) {
            ((ImageView) view.findViewById(mIdMapper.mViewsId.get(ViewType.IMAGE.toString())[i])).setImageDrawable(null);
            ids[i] = holders[i].getImageId();
            imageViews[i] = ((ImageView) view.findViewById(mIdMapper.mViewsId.get(ViewType.IMAGE.toString())[i]));
            imageViews[i].setTag(holders[i]);

        }

        ImageLoader loader = new ImageLoader(new ImageTaskListener(imageViews, ids, position), holders);
        loader.loadImages();
        // Stored under the same tag read above, so the next reuse of this view can cancel this
        // loader.
        view.setTag(OSUtil.getStringResourceIdentifier("image_loader_custom_tag"), loader);

        return view;
    }

    /**
     * Maps ViewType names to arrays of view ids in the row layout named by itemLayoutName; the
     * IMAGE array fixes how many holders make up one row.
     */
    public static class ViewsMapper {
        public String itemLayoutName;
        public Map<String, int[]> mViewsId;
        private int mCount;

        public ViewsMapper(String itemLayoutName, Map<String, int[]> viewsId) {
            this.itemLayoutName = itemLayoutName;
            mViewsId = viewsId;
            // The count is read once, and viewsId must contain an IMAGE entry or this throws.
            mCount = viewsId.get(ViewType.IMAGE.toString()).length;
        }

        public int getImageViewCount() {
            return mCount;
        }
    }

    public enum ViewType {
        IMAGE, TITLE, SHARE_BUTTON, DESCRIPTION, DATE
    }

    /**
     * Applies the loaded drawables to the row's image views and keeps them in the row's holders.
     *
     */
    private class ImageTaskListener implements ImageLoader.APImageListener {
        private String[] ids;
        private ImageView[] views;
        private int position;

        public ImageTaskListener(ImageView[] views, String[] ids, int position) {
            this.views = views;
            this.ids = ids;
            this.position = position;
        }

        public void onTaskStart() {

        }

        @Override
        public void onTaskComplete(Object result) {
            applyHolders((ImageLoader.ImageHolder[]) result);
        }

        public void onRequestSent(ImageLoader.ImageHolder data) {

        }

        public void handleException(Exception exception) {

        }

        /**
         * Index i of the result lines up with views[i] and with slot i of this position's stored
         * row. Null entries are skipped, so that view stays cleared from getView. The result must
         * be at least as long as views.
         */
        public void applyHolders(ImageLoader.ImageHolder[] holders) {
            for (int i = 0; i < views.length; i++) {
                if (holders[i] != null) {
                    views[i].setImageDrawable(holders[i].getDrawable());
                    mHolders.get(position)[i].setDrawable(holders[i].getDrawable());
                }
            }

        }
    }
}
