package com.calletro.genericapp.zapp.uibuilder.mapper;

/**
 * Names the device's screen size the way the family XML does: getName() is the type attribute of
 * the matching Screen entries.
 */
public class ScreenSizeHelper {
    static final String SMARTPHONE = "smartphone";
    static final String TABLET = "tablet";

    private final boolean isTablet;

    public ScreenSizeHelper(boolean isTablet) {
        this.isTablet = isTablet;
    }

    /**
     * "tablet" on tablets, otherwise "smartphone".
     */
    public String getName() {
        return isTablet ? TABLET : SMARTPHONE;
    }
}
