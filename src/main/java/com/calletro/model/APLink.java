package com.calletro.model;

import java.io.Serializable;

/**
 * A link attached to a category or a sequenced event: its URL, a display name, the requested
 * orientation name and whether zooming is allowed in the web view that shows it.
 */
public class APLink implements Serializable {

    protected String url;
    protected String name;
    // Name of an OrientedWebView.Orientation: PORTRAIT, LANDSCAPE or BOTH.
    protected String orientation;
    protected boolean is_zoom_enabled;

    public APLink() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public boolean isZoomEnabled() {
        return is_zoom_enabled;
    }

    /**
     * The requested orientation; BOTH when none or an unknown name is given.
     */
    public com.calletro.activities.OrientedWebView.Orientation getOrientation() {
        return com.calletro.activities.OrientedWebView.Orientation.getTypeByName(orientation);
    }
}
