package com.calletro.model;

import com.calletro.model.interfaces.Collectable;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection page: its members (categories, VOD items, channels, programs) and the paging info.
 */
public class APCollection extends APModel {

    protected List<Collectable> results;
    protected APPagination pagination;
    protected String promotion_name;

    /**
     * Never null; the list is writable, so pages can be merged into the first one.
     */
    public List<Collectable> getResults() {
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }

    public APPagination getPagination() {
        return pagination;
    }

    public String getPromotionName() {
        return promotion_name;
    }
}
