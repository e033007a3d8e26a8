package com.calletro.plugin_manager.playersmanager;

/**
 * How ads are played around a playable: which ad unit or app extension holds the ad, the category
 * whose ad extension applies, whether the player starts after the ad, and the analytics names.
 */
public class AdsConfiguration {

    private String unitId;
    private boolean callPlayer = true;
    private String categoryId;
    private String extensionName;
    private String analyticsScreenName;
    private String screenType;
    private boolean skipAd;

    /**
     * An ad tag URL; when set it is used instead of the extension's.
     */
    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * True (the default) when the player is started after the ad; false returns to the caller, as
     * for midrolls.
     */
    public boolean isCallPlayer() {
        return callPlayer;
    }

    public void setCallPlayer(boolean callPlayer) {
        this.callPlayer = callPlayer;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The name of the app (or category) extension that holds the ad tag URL, e.g. a preroll one.
     */
    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public String getAnalyticsScreenName() {
        return analyticsScreenName;
    }

    public void setAnalyticsScreenName(String analyticsScreenName) {
        this.analyticsScreenName = analyticsScreenName;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public boolean isSkipAd() {
        return skipAd;
    }

    public void setSkipAd(boolean skipAd) {
        this.skipAd = skipAd;
    }
}
