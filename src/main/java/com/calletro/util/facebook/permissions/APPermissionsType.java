package com.calletro.util.facebook.permissions;

/**
 * Names the permission sets; FacebookUtil.getPermissionsByType maps each to its singleton.
 */
public enum APPermissionsType {
    Basic,
    Feed,
    Player,
    OpenGraph,
    Custom
}
