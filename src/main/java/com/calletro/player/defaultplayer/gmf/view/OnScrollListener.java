package com.calletro.player.defaultplayer.gmf.view;

import android.view.ViewGroup;

/**
 * A view inside a list row that wants to know when the list scrolls (for example to start or stop
 * an inline player as its row comes into or leaves view).
 */
public interface OnScrollListener {
    /**
     * The list scrolled; parent is the row holding this view and childIndex its index among the
     * list's visible children.
     */
    void onScroll(ViewGroup parent, int childIndex);
}
