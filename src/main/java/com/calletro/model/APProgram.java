package com.calletro.model;

import com.calletro.model.interfaces.Collectable;

/**
 * One program of a channel's guide. Start and end times are text in the API's date format, read
 * through DateUtil; is_live is "true" or "false".
 */
public class APProgram extends APModel implements Collectable {

    protected String starts_at;
    protected String ends_at;
    protected String is_live;
    protected String channel_id;
    protected String show_category_id;

    public String getStarts_at() {
        return starts_at;
    }

    public String getEnds_at() {
        return ends_at;
    }

    public String getIs_live() {
        return is_live;
    }

    /**
     * The channel that airs this program.
     */
    public String getChannel_id() {
        return channel_id;
    }

    public String getShow_Category_Id() {
        return show_category_id;
    }
}
