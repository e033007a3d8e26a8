package com.calletro.plugin_manager.broadcastersmanager;

import com.calletro.model.APBroadcaster;

/**
 * A plugin that lets the user pick the broadcaster (e.g. the country edition) and remembers it.
 */
public interface BroadcasterSelectorInterface {

    /**
     * The broadcaster picked before, or null.
     */
    APBroadcaster getCachedBroadcaster();

    void setCachedBroadcaster(APBroadcaster broadcaster);

    /**
     * Asks the user to pick a broadcaster and reports it to the listener.
     */
    void selectBroadcaster(BroadcasterSelectedListener listener);
}
