package com.calletro.player;

import com.calletro.util.ui.PlayerMenuHandler;

/**
 * The default player configuration: EPG overlay on, the app's own media controller, and the
 * default player menu.
 */
public class BasePlayerConfigurationImpl extends BasePlayerConfiguration {

    public BasePlayerConfigurationImpl() {
        menuHandler = new PlayerMenuHandler();
    }
}
