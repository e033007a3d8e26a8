package com.calletro.loader.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calletro.util.APLogger;

/**
 * Puts a holder's loaded image into an ImageView. The view must still carry the tag given here
 * when the image arrives, so a view reused meanwhile for another image (tagged anew) is left
 * alone; with a null tag the view is always updated. The placeholder, if any, is shown while
 * loading and when the load fails.
 */
public class ImageLoaderListener implements ImageLoader.APImageListener {

    private static final String TAG = ImageLoaderListener.class.getSimpleName();

    protected final ImageView imageView;
    protected final String viewTag;
    protected final ImageLoader.ImageHolder imageHolder;
    protected final Drawable placeholder;

    public ImageLoaderListener(ImageView imageView, String viewTag, ImageLoader.ImageHolder imageHolder, Drawable placeholder) {
        this.imageView = imageView;
        this.viewTag = viewTag;
        this.imageHolder = imageHolder;
        this.placeholder = placeholder;
    }

    @Override
    public void onTaskStart() {
        if (placeholder != null && isViewStillBound()) {
            imageView.setImageDrawable(placeholder);
        }
    }

    @Override
    public void onRequestSent(ImageLoader.ImageHolder holder) {
    }

    /**
     * Shows the drawable of this listener's holder (or of the first result when the holder is not
     * among them). A missing drawable leaves the view as it is.
     */
    @Override
    public void onTaskComplete(ImageLoader.ImageHolder[] result) {
        Drawable drawable = null;
        boolean found = false;
        if (result != null) {
            for (ImageLoader.ImageHolder holder : result) {
                if (holder != null && holder == imageHolder) {
                    found = true;
                    drawable = holder.getDrawable();
                }
            }
            if (!found && result.length > 0 && result[0] != null) {
                drawable = result[0].getDrawable();
            }
        }
        if (drawable != null && isViewStillBound()) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void handleException(Exception exception) {
        APLogger.warn(TAG, "image not loaded: " + (imageHolder != null ? imageHolder.getUrl() : null), exception);
        if (placeholder != null && isViewStillBound()) {
            imageView.setImageDrawable(placeholder);
        }
    }

    protected boolean isViewStillBound() {
        return imageView != null && (viewTag == null || viewTag.equals(imageView.getTag()));
    }
}
