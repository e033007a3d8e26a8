package com.calletro.genericapp.views;

import android.view.KeyEvent;
import android.view.View;

/**
 * A screen part (a React Native fragment) that wants the key events of its host activity while it
 * is visible. A Fragment supplies isVisible() and getView() itself.
 */
public interface KeyEventListener {

    /**
     * @return true when the event was consumed
     */
    boolean onKey(View view, int keyCode, KeyEvent event);

    boolean isVisible();

    View getView();
}
