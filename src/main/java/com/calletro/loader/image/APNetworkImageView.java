/*
 * An ImageView that holds at most one ImageLoader at a time. Each setImageUrl call first cancels
 * the loader still held, then starts a new one at full size or scaled. The new loader's callbacks
 * pass through a wrapper to the caller's listener. The wrapper clears the held loader when loading
 * ends or fails, and detaching the view from the window cancels any load still pending.
 */
package com.calletro.loader.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class APNetworkImageView extends ImageView {
    private ImageLoader _imageLoader;

    public APNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public APNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APNetworkImageView(Context context) {
        super(context);
    }

    public void setImageUrl(final ImageLoader.ImageHolder i_Holder, final ImageLoader.APImageListener i_Listener, int width, int height) {
        loadImage(i_Holder, i_Listener, width, height);
    }

    public void setImageUrl(final ImageLoader.ImageHolder i_Holder, final ImageLoader.APImageListener i_Listener) {
        loadImage(i_Holder, i_Listener, 0, 0);
    }

    private void loadImage(final ImageLoader.ImageHolder i_Holder, final ImageLoader.APImageListener i_Listener, int width, int height) {
        if(_imageLoader != null) {
            _imageLoader.cancel();
        }

        // The wrapper nulls _imageLoader before forwarding, so a finished load is not cancelled
        // later. The result goes only to the caller's listener; this view never sets it as its own
        // image.
        ImageLoader.APImageListener l_imageListener = new ImageLoader.APImageListener() {
            @Override
            public void handleException(Exception e) {
                _imageLoader = null;
                i_Listener.handleException(e);
            }

            @Override
            public void onTaskComplete(Object result) {
                completeLoad((ImageLoader.ImageHolder[]) result);
            }

            public void completeLoad(ImageLoader.ImageHolder[] result) {
                _imageLoader = null;
                i_Listener.onTaskComplete(result);
            }

            @Override
            public void onRequestSent(ImageLoader.ImageHolder i_ImageHolder) {
                i_Listener.onRequestSent(i_ImageHolder);
            }

            @Override
            public void onTaskStart() {
            }
        };
        _imageLoader = new ImageLoader(i_Holder, l_imageListener);
        if(shouldLoadScaledImages(width, height)){
            _imageLoader.loadScaledImages(width, height);
        }else{
            _imageLoader.loadImages();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The image is cleared only when a load was still pending; a view whose load already
        // finished keeps its bitmap.
        if (_imageLoader != null) {
            _imageLoader.cancel();
            setImageBitmap(null);
            _imageLoader = null;
        }
        super.onDetachedFromWindow();
    }

    private boolean shouldLoadScaledImages(int width, int height) {
        // Both sizes must be non-zero, so (200, 0) loads at full size. Negative sizes still count
        // as set here, unlike the adapter's check, which needs both to be greater than zero.
        return width != 0 && height != 0;
    }
}
