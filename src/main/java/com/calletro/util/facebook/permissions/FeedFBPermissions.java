/*
 * Eagerly created singleton reading public_profile, email and user_posts. Its publish list is
 * empty.
 */
package com.calletro.util.facebook.permissions;

/**
 * Basic permissions plus reading the user's feed (user_posts).
 */
public class FeedFBPermissions extends APFBPermissions {

    private static final FeedFBPermissions INSTANCE = new FeedFBPermissions();

    private FeedFBPermissions() {
        super(list(PUBLIC_PROFILE, EMAIL, "user_posts"), list());
    }

    public static FeedFBPermissions getInstance() {
        return INSTANCE;
    }
}
