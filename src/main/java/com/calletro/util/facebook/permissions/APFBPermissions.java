package com.calletro.util.facebook.permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * A set of Facebook permissions to log in with: read permissions and publish permissions
 * (the Facebook SDK asks for the two kinds in separate logins).
 */
public abstract class APFBPermissions {

    static final String PUBLIC_PROFILE = "public_profile";
    static final String EMAIL = "email";

    private volatile Collection<String> readPermissions;
    private volatile Collection<String> publishPermissions;

    protected APFBPermissions(Collection<String> readPermissions, Collection<String> publishPermissions) {
        setPermissions(readPermissions, publishPermissions);
    }

    /**
     * Null stands for no permissions.
     */
    protected void setPermissions(Collection<String> readPermissions, Collection<String> publishPermissions) {
        this.readPermissions = unmodifiableCopy(readPermissions);
        this.publishPermissions = unmodifiableCopy(publishPermissions);
    }

    public Collection<String> getReadPermissions() {
        return readPermissions;
    }

    public Collection<String> getPublishPermissions() {
        return publishPermissions;
    }

    /**
     * Read and publish permissions together, without duplicates.
     */
    public Collection<String> getAllPermissions() {
        LinkedHashSet<String> all = new LinkedHashSet<>(readPermissions);
        all.addAll(publishPermissions);
        return Collections.unmodifiableCollection(all);
    }

    static Collection<String> list(String... permissions) {
        return Arrays.asList(permissions);
    }

    private static Collection<String> unmodifiableCopy(Collection<String> permissions) {
        return permissions == null
                ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(permissions));
    }
}
