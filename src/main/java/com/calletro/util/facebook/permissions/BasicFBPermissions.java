package com.calletro.util.facebook.permissions;

/**
 * The user's public profile and e-mail; what the profile request (APUserProfileRequest) reads.
 */
public class BasicFBPermissions extends APFBPermissions {

    private static final BasicFBPermissions INSTANCE = new BasicFBPermissions();

    private BasicFBPermissions() {
        super(list(PUBLIC_PROFILE, EMAIL), list());
    }

    public static BasicFBPermissions getInstance() {
        return INSTANCE;
    }
}
