package com.calletro.genericapp.fragments;

import com.calletro.genericapp.views.KeyEventListener;

/**
 * The activity that hosts React Native fragments: it hides its top bar for a screen shown without
 * navigation and hands key events to the registered fragments first.
 */
public interface ReactNativeFragmentListener {

    void hideTopBar();

    void addKeyEventHandler(KeyEventListener keyEventListener);

    void removeKeyEventHandler(KeyEventListener keyEventListener);
}
