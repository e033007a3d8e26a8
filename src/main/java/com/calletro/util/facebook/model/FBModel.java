package com.calletro.util.facebook.model;

/**
 * A Facebook Graph object; only its id is common to all of them.
 */
public class FBModel {

    private String id;

    public FBModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
