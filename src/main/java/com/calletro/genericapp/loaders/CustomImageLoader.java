/*
 * Loads one ImageHolder's image into an ImageView through ImageLoader, fading it in or setting it
 * directly, and tells an optional listener once a drawable is shown. The loader and this object
 * are stored as view tags, so a later load or clear on the same view cancels the earlier request
 * and resets the view to that earlier loader's placeholder or to empty.
 */
package com.calletro.genericapp.loaders;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calletro.genericapp.interfaces.OnCustomImageLoaderListener;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APImageView;
import com.calletro.util.ui.anim.AnimationsUtil;

public class CustomImageLoader {

	private ImageView imageView;
	private ImageLoader.ImageHolder imageHolder;
	/**
	 * Two distinct tag keys let one view hold both the running ImageLoader and the
	 * CustomImageLoader that started it.
	 */
	private static final int IMAGE_LOADER_TAG = 82826666;
	private static final int CUSTOM_IMAGE_LOADER_TAG = 82826667;
	private OnCustomImageLoaderListener listener;
    /**
     * Drawable resource id; zero means no placeholder, so failures and clears leave the view with
     * no image.
     */
    private int imagePlaceholder = 0;

	public CustomImageLoader(ImageView imageView, ImageLoader.ImageHolder imageHolder) {
		this(imageView, imageHolder, null);
	}

	public CustomImageLoader(ImageView imageView, ImageLoader.ImageHolder imageHolder, OnCustomImageLoaderListener listener) {
		this(imageView, imageHolder, listener, 0);
	}

    public CustomImageLoader(ImageView imageView, ImageLoader.ImageHolder imageHolder, OnCustomImageLoaderListener listener, String placeholderAttrName) {
        // An empty attribute name maps to zero, meaning no placeholder; otherwise the name is
        // looked up as a drawable resource identifier.
        this(imageView, imageHolder, listener, StringUtil.isEmpty(placeholderAttrName) ? 0 : OSUtil.getDrawableResourceIdentifier(placeholderAttrName));
    }

	public CustomImageLoader(ImageView imageView, ImageLoader.ImageHolder imageHolder, OnCustomImageLoaderListener listener, int placeholderResource) {
		this.imageView = imageView;
		this.imageHolder = imageHolder;
		this.listener = listener;
        this.imagePlaceholder = placeholderResource;
	}

	public void loadImage() {
		// Negative bounds fail the positive-size check below, so this path loads the image
		// unscaled.
		this.loadImage(-1, -1);
	}
	
	
	public void loadImage(int maxWidth, int maxHeight) {
		
		clear(imageView);

		ImageLoader imageLoader = new ImageLoader(new ImageLoader.APImageListener() {

		    // Set by onRequestSent and cleared by onTaskStart; a drawable fades in only when
		    // onRequestSent was the later of the two before completion.
		    boolean shouldAnimate;
			@Override
			public void onRequestSent(ImageLoader.ImageHolder holder) {
			    shouldAnimate = true;
                if (imageView instanceof APImageView) {
                    ((APImageView) imageView).didStartLoadingImage(imageHolder.getUrl());
                }
			}

			@Override
			public void onTaskStart() {
                shouldAnimate = false;
			}

			@Override
			public void onTaskComplete(ImageLoader.ImageHolder[] holder) {
				if ((holder != null) && (holder.length > 0)) {
					Drawable drawable = holder[0].getDrawable();

					if (drawable != null) {
						if (shouldAnimate) {
							AnimationsUtil.startFadeInAnimation(imageView, drawable);
						} else {
							imageView.setImageDrawable(drawable);
						}
						// The listener is told only when a drawable was actually set; an empty
						// result or a null drawable skips it, though an APImageView is still told
						// loading ended.
						if(listener != null) {
							listener.ImageLoaded();
						}
					}
				}
                if (imageView instanceof APImageView) {
                    ((APImageView) imageView).didEndLoadingImage();
                }
			}

			@Override
			public void handleException(Exception e) {
				// On failure the view shows this loader's placeholder, or nothing when none was
				// given.
				setImageToPlaceholder();
				if (imageView instanceof APImageView) {
					((APImageView) imageView).didEndLoadingImage();
				}
			}
		}, new ImageLoader.ImageHolder[] { imageHolder });

		this.imageView.setTag(IMAGE_LOADER_TAG, imageLoader);
		this.imageView.setTag(CUSTOM_IMAGE_LOADER_TAG, this);
        // Scaling needs both bounds positive; for example 300 by 0 falls back to a full-size load.
        if (maxWidth > 0 && maxHeight > 0) {
            imageLoader.loadScaledImages(maxWidth, maxHeight);
        } else {
            imageLoader.loadImages();
        }
	}

	public static void clear(ImageView imageView) {
        ImageLoader loader = (ImageLoader) imageView.getTag(IMAGE_LOADER_TAG);
        if (loader != null) {
            loader.cancel();
        }

		imageView.clearAnimation();

        CustomImageLoader previousLoader = (CustomImageLoader) imageView.getTag(CUSTOM_IMAGE_LOADER_TAG);
        if (previousLoader != null) {
            previousLoader.setImageToPlaceholder();
        }
	}

    private void setImageToPlaceholder() {
        if (imagePlaceholder != 0) {
            this.imageView.setImageResource(imagePlaceholder);
        } else {
            this.imageView.setImageDrawable(null);
        }
    }

}
