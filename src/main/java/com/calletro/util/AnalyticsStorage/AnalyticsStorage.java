package com.calletro.util.AnalyticsStorage;

/**
 * The user id that analytics events are reported under. One instance is shared through the
 * analytics storage component; the account loader sets the id once, from the UUID or the device
 * identifier.
 */
public class AnalyticsStorage {

    private volatile String id;

    public AnalyticsStorage() {
    }

    public boolean hasID() {
        return id != null && !id.isEmpty();
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }
}
