package com.calletro.util.facebook.permissions;

import java.util.Collection;

/**
 * A permission set the app chooses at run time with setPermissions; until then the basic
 * permissions.
 */
public class CustomFBPermissions extends APFBPermissions {

    private static final CustomFBPermissions INSTANCE = new CustomFBPermissions();

    private CustomFBPermissions() {
        super(list(PUBLIC_PROFILE, EMAIL), null);
    }

    public static CustomFBPermissions getInstance() {
        return INSTANCE;
    }

    @Override
    public void setPermissions(Collection<String> readPermissions, Collection<String> publishPermissions) {
        super.setPermissions(readPermissions, publishPermissions);
    }
}
