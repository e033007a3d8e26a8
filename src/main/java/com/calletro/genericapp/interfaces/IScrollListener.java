package com.calletro.genericapp.interfaces;

/**
 * Hears the horizontal scrolls and flings of one of the views that scroll together.
 */
public interface IScrollListener {
    /**
     * The source scrolled to horizontal offset x.
     */
    void onScrollChanged(Observer source, int x);

    /**
     * The source was flung with this velocity (0 stops a running fling).
     */
    void onFling(Observer source, int velocityX);
}
