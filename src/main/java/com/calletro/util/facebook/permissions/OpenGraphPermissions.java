package com.calletro.util.facebook.permissions;

/**
 * Basic permissions plus publish_actions, the publish permission Open Graph actions need.
 */
public class OpenGraphPermissions extends APFBPermissions {

    private static final OpenGraphPermissions INSTANCE = new OpenGraphPermissions();

    private OpenGraphPermissions() {
        super(list(PUBLIC_PROFILE, EMAIL), list("publish_actions"));
    }

    public static OpenGraphPermissions getInstance() {
        return INSTANCE;
    }
}
