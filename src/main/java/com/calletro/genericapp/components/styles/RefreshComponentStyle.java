/*
 * Holds a screen's refresh settings as plain get/set pairs, with no checks, parsing or defaults,
 * so each value reads back exactly as it was set. Every field starts as null, so callers of any
 * getter must handle null until the matching setter has run. ComponentStyle keeps one in a
 * serializable field, so any field added here must itself be serializable or serializing the style
 * fails.
 */
package com.calletro.genericapp.components.styles;

import com.calletro.genericapp.zapp.model.ZappScreen;

import java.io.Serializable;

/**
 * Refresh settings of a screen: its refresh type (pull, auto or both), the pull-to-refresh loader
 * colour and the look of the auto-refresh bubble. Colours are "#RRGGBB" texts.
 */
public class RefreshComponentStyle implements Serializable {

    /**
     * Stays null until setRefreshType runs; the getter returns it as is.
     */
    private ZappScreen.RefreshType refreshType;
    private String loaderColor;
    private String refreshTextColor;
    private String refreshImageUrl;
    /**
     * Size and font stay raw text; nothing here turns them into numbers or typefaces.
     */
    private String refreshTextSize;
    private String refreshTextFont;
    private String refreshBackgroundColor;

    public ZappScreen.RefreshType getRefreshType() {
        return refreshType;
    }

    public void setRefreshType(ZappScreen.RefreshType refreshType) {
        this.refreshType = refreshType;
    }

    public String getLoaderColor() {
        return loaderColor;
    }

    public void setLoaderColor(String loaderColor) {
        this.loaderColor = loaderColor;
    }

    public String getRefreshTextColor() {
        return refreshTextColor;
    }

    public void setRefreshTextColor(String refreshTextColor) {
        this.refreshTextColor = refreshTextColor;
    }

    public void setRefreshImageUrl(String refreshImageUrl) {
        this.refreshImageUrl = refreshImageUrl;
    }

    public String getRefreshTextSize() {
        return refreshTextSize;
    }

    public void setRefreshTextSize(String refreshTextSize) {
        this.refreshTextSize = refreshTextSize;
    }

    public String getRefreshTextFont() {
        return refreshTextFont;
    }

    public void setRefreshTextFont(String refreshTextFont) {
        this.refreshTextFont = refreshTextFont;
    }

    public String getRefreshBackgroundColor() {
        return refreshBackgroundColor;
    }

    public void setRefreshBackgroundColor(String refreshBackgroundColor) {
        this.refreshBackgroundColor = refreshBackgroundColor;
    }
}
