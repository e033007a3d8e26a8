/*
 * Shows a single image for a component. load() reads the metadata's source type and starts an atom
 * feed, category or collection loader with an ImageSourceListener, or treats the source id as an
 * image URL. The listener turns the loaded model into an ImageHolder, passes it to
 * load(ImageHolder), then forwards the result or error to the component's data-loaded listener.
 * The target ImageView is resolved on the first load(ImageHolder) and cached in imageView, so
 * later loads reuse that same view.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * A component that is one image: the image of its data source (a category, a collection or an
 * atom feed), or of a cell given to load(ImageHolder). A click opens what the image's item links
 * to. The image shows in the layout's "item_image" view, else its first ImageView, else one that
 * is added.
 */
public class ImageViewComponent extends ComponentLayout {

    private static final String TAG = ImageViewComponent.class.getSimpleName();

    private ImageView imageView;

    public ImageViewComponent(Context context) {
        super(context);
    }

    public ImageViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the data source and shows its image. A source of another type is taken as the image
     * URL itself.
     */
    @Override
    public void load() {
        // With no metadata, source type or source id, nothing is loaded and the data-loaded
        // listener is never called.
        if (getMetaData() == null || getMetaData().getSourceType() == null || StringUtil.isEmpty(getMetaData().getDataSourceId())) {
            return;
        }
        String sourceId = getMetaData().getDataSourceId();
        switch (getMetaData().getSourceType()) {
            case ATOM_FEED:
                new APAtomFeedLoader(new ImageSourceListener(), sourceId).loadBean();
                break;
            case CATEGORY:
                // The category and collection loaders also take the account and broadcaster ids
                // from the app properties; the two constructors take their arguments in different
                // orders.
                new APCategoryLoader(new ImageSourceListener(), sourceId, AppData.getProperty("accountId"),
                        AppData.getProperty("broadcasterId")).loadBean();
                break;
            case COLLECTION:
                new APCollectionLoader(AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"),
                        sourceId, new ImageSourceListener()).loadBean();
                break;
            default:
                // Any other source type wraps the source id itself in a holder, which is then
                // loaded as the image.
                load(new ImageHolder(sourceId));
                break;
        }
    }

    /**
     * Shows the cell's image; a click opens the cell's item.
     */
    public void load(ImageHolder holder) {
        if (holder == null) {
            return;
        }
        ImageView target = getImageView(holder);
        // The placeholder comes from the metadata, and is null when there is no metadata.
        ComponentsUtil.loadScaledImage(getContext(), target, holder, getMetaData() != null ? getMetaData().getCellPlaceholder() : null);
        // Only holders that carry a cell type extension get text and click binding. A plain URL
        // holder built by load() only shows its image.
        if (holder.getExtension(ImageHoldersUtil.CELL_TYPE) != null) {
            ComponentsUtil.populateCellData(holder, null, this, false, getMetaData(),
                    getMetaData() != null ? getMetaData().getTargetScreen() : null);
        }
    }

    private ImageView getImageView(ImageHolder holder) {
        // Once cached, the view chosen for the first holder is used for every later holder.
        if (imageView != null) {
            return imageView;
        }
        // Lookup order: the view id ComponentsUtil gives for this holder, then the first ImageView
        // in the tree, then a new centre-cropped ImageView that fills the component.
        int imageId = ComponentsUtil.getImageViewId(holder);
        View found = imageId != 0 ? findViewById(imageId) : null;
        if (!(found instanceof ImageView)) {
            found = findFirstImageView(this);
        }
        if (found instanceof ImageView) {
            imageView = (ImageView) found;
        } else {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return imageView;
    }

    /**
     * Searches depth-first in child order, entering a ViewGroup before its later siblings, and
     * returns null when the tree holds no ImageView.
     */
    private static View findFirstImageView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findFirstImageView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private class ImageSourceListener implements AsyncTaskListener<Object> {
        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(Object result) {
            ImageHolder holder = null;
            if (result instanceof APAtomFeed) {
                APAtomFeed feed = (APAtomFeed) result;
                holder = ImageHoldersUtil.createAtomEntryImageHolder(feed, getMetaData());
                // When the feed-level holder has no URL, a holder built from the feed's first
                // entry replaces it.
                if (StringUtil.isEmpty(holder.getUrl()) && feed.getEntries() != null && !feed.getEntries().isEmpty()) {
                    APAtomEntry first = feed.getEntries().get(0);
                    holder = ImageHoldersUtil.createAtomEntryImageHolder(first, getMetaData());
                }
            } else if (result instanceof APCategory) {
                holder = ImageHoldersUtil.createCategoryHolder((APCategory) result, getMetaData());
            } else if (result instanceof APCollection) {
                holder = ImageHoldersUtil.createCollectionHolder((APCollection) result, getMetaData());
            }
            // A result of any other type leaves holder null, so load returns at once, but the
            // data-loaded listener is still told that the task completed.
            load(holder);
            if (getComponentDataLoadedListener() != null) {
                getComponentDataLoadedListener().onTaskComplete(result);
            }
        }

        @Override
        public void handleException(Exception e) {
            // Failures are only logged with the source id and passed on; the component shows
            // nothing.
            APLogger.error(TAG, "image component source not loaded: " + getMetaData().getDataSourceId(), e);
            if (getComponentDataLoadedListener() != null) {
                getComponentDataLoadedListener().handleException(e);
            }
        }
    }
}
