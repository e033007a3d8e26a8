package com.calletro.model;

import java.io.Serializable;

/**
 * Paging info of a collection page: the total number of items and the page size.
 */
public class APPagination implements Serializable {

    protected int total_items;
    protected int items_per_page;

    public int getTotal_items() {
        return total_items;
    }

    public int getItems_per_page() {
        return items_per_page;
    }
}
