package com.calletro.genericapp.interfaces;

/**
 * Told when CustomImageLoader has put the loaded image into its view.
 */
public interface OnCustomImageLoaderListener {
    void ImageLoaded();
}
