/*
 * Singleton with public_profile and email as read permissions. Its null publish permissions become
 * an empty list in setPermissions.
 */
package com.calletro.util.facebook.permissions;

/**
 * The custom permission set: the basic permissions.
 */
public class CustomFBPermissions extends APFBPermissions {

    private static final CustomFBPermissions INSTANCE = new CustomFBPermissions();

    private CustomFBPermissions() {
        super(list(PUBLIC_PROFILE, EMAIL), null);
    }

    public static CustomFBPermissions getInstance() {
        return INSTANCE;
    }
}
