/*
 * Receives the prepared screen; the root feed callback defaults to doing nothing.
 */
package com.calletro.genericapp.androidTv.interfaces;

import com.calletro.atom.model.APAtomFeed;

public interface ZappScreenTvManagerListener {

    void onScreenPrepared(Screen screen);

    default void onScreenRootDataLoaded(APAtomFeed atomFeed){
        //no-op
    }
}
