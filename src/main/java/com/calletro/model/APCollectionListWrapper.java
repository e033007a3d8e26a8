/*
 * Holds a list of collections and returns it as stored, with no null check.
 */
package com.calletro.model;

import java.util.List;

/**
 * The broadcaster's list of collections.
 */
public class APCollectionListWrapper extends APModel {

    protected List<APCollection> collections;

    public List<APCollection> getCollectionsList() {
        return collections;
    }
}
