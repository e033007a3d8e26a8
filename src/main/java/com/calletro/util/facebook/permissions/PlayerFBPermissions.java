package com.calletro.util.facebook.permissions;

/**
 * Used by the player's share and token commands: basic permissions only, since the share dialog
 * needs no publish permission.
 */
public class PlayerFBPermissions extends APFBPermissions {

    private static final PlayerFBPermissions INSTANCE = new PlayerFBPermissions();

    private PlayerFBPermissions() {
        super(list(PUBLIC_PROFILE, EMAIL), list());
    }

    public static PlayerFBPermissions getInstance() {
        return INSTANCE;
    }
}
