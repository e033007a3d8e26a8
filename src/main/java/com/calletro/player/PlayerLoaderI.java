package com.calletro.player;

import com.calletro.plugin_manager.playersmanager.Playable;

/**
 * The host of a PlayerLoader: names the item to load and receives the loaded playable or the
 * failure.
 */
public interface PlayerLoaderI {

    /**
     * The CMS id of the item, or null when the playable is not a CMS model.
     */
    String getItemId();

    /**
     * The playable as the host knows it before loading.
     */
    Playable getPlayable();

    /**
     * Called on the main thread with a playable that can be played or sold.
     */
    void onItemLoaded(Playable playable);

    /**
     * A finishing host gets no further callbacks.
     */
    boolean isFinishing();

    /**
     * Called when the item could not be loaded or has nothing to play.
     */
    void showMediaErroDialog();
}
