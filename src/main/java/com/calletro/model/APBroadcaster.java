package com.calletro.model;

/**
 * A broadcaster of the account. Its id is the broadcaster id used in content API paths.
 */
public class APBroadcaster extends APModel {

    public String getBroadcaster_id() {
        return id;
    }
}
