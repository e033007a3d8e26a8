package com.calletro.plugin_manager.reactnative;

import android.view.View;

/**
 * A React Native view that a plugin has loaded, as its host sees it.
 */
public interface ReactNativeViewController {

    /** The React root view, to be added to the host's layout. */
    View getView();

    /** Unmounts the React application; the view is not to be used again. */
    void destroyView();

    /** Opens React Native's developer menu (debug mode). */
    void showDevOptions();
}
