/*
 * Picks the live drawer loader for the configured flavor: flavor 2 gives the date-ordered
 * multi-channel subclass, and 1 or any other value gives the base LiveDrawerLoader.
 */
package com.calletro.genericapp.loaders.livedrawer;

import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;

public class LiveDrawerLoaderUtil {

    private static final String TAG = "LiveDrawerLoader";

    public static LiveDrawerLoader getLoaderClass(){
        LiveDrawerLoader loader = new LiveDrawerLoader();
        switch (GenericAppConfigurationUtil.getLiveDrawerFlavor()){
            case 1:
                loader = new LiveDrawerLoader();
            break;
            case 2:
                loader = new LiveDrawerMultiChannelsDateOrderLoader();
            break;
        }
        return loader;
    }
}
