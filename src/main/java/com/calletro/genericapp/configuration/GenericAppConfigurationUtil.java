package com.calletro.genericapp.configuration;

import com.calletro.genericapp.contstants.LiveMode;
import com.calletro.util.AppData;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

/**
 * The generic app's configuration. Values come from the app properties (modularapp.properties,
 * copied into AppData). The customization screen can override some of them; those overrides are
 * kept in the default preferences under the same names the screen writes.
 */
public class GenericAppConfigurationUtil {

    private static final String DEFAULT_FLAVOR = "1";

    private GenericAppConfigurationUtil() {
    }

    public static boolean isUIBuilder() {
        return AppData.isUIBuilder();
    }

    /**
     * Set at start from the channel order category: true with more than one channel.
     */
    public static boolean isMultiChannel() {
        return AppData.getBooleanProperty("isMultiChannel");
    }

    public static boolean useOldMultiChannel() {
        return AppData.getBooleanProperty("useOldMultiChannel");
    }

    public static boolean displayModelIconsInCells() {
        return AppData.getBooleanProperty("displayModelIconsInCells");
    }

    public static boolean isIntermediateSupported() {
        return AppData.getBooleanProperty("isIntermediateSupported");
    }

    public static boolean nativeShareEnabled() {
        return AppData.getBooleanProperty("nativeShareEnabled");
    }

    public static String allShowsSmartphoneFlavor() {
        return AppData.getProperty("allShowsSmartphoneFlavor", DEFAULT_FLAVOR);
    }

    public static String allShowsTabletFlavor() {
        return AppData.getProperty("allShowsTabletFlavor", DEFAULT_FLAVOR);
    }

    public static String showSmartphoneFlavor() {
        return AppData.getProperty("showSmartphoneFlavor", DEFAULT_FLAVOR);
    }

    public static String showTabletFlavor() {
        return AppData.getProperty("showTabletFlavor", DEFAULT_FLAVOR);
    }

    /**
     * 1 (default) or 2, see LiveDrawerLoaderUtil.
     */
    public static int getLiveDrawerFlavor() {
        return getIntProperty("liveDrawerFlavor", 1);
    }

    /**
     * Programs shown per channel in the live drawer; 1 by default.
     */
    public static int getLiveDrawerItemLimit() {
        return getIntProperty("liveDrawerItemLimit", 1);
    }

    public static LiveMode getLiveMode() {
        String value = getPreferenceOrProperty("liveMode");
        return LiveMode.fromValue(value, LiveMode.PARTIAL);
    }

    public static boolean useTwoLevelMenu() {
        return getBooleanPreferenceOrProperty("useTwoLevelMenu");
    }

    public static boolean showCompanyLabel() {
        return getBooleanPreferenceOrProperty("showCompanyLabel");
    }

    public static boolean shouldDisplaySearchInSidemenu() {
        return getBooleanPreferenceOrProperty("shouldDisplaySearchBox");
    }

    /**
     * A SimpleDateFormat pattern; "dd/MM/yyyy" when none is configured.
     */
    public static String getFullDateFormat() {
        String format = getPreferenceOrProperty("fullDateFormat");
        return StringUtil.isEmpty(format) ? "dd/MM/yyyy" : format;
    }

    /**
     * The item limit as text, null when none is configured.
     */
    public static String getItemsLimitation() {
        return getPreferenceOrProperty("itemsLimit");
    }

    private static String getPreferenceOrProperty(String key) {
        String value = PreferenceUtil.getInstance().getStringPref(key, null);
        return value != null ? value : AppData.getProperty(key);
    }

    private static boolean getBooleanPreferenceOrProperty(String key) {
        return PreferenceUtil.getInstance().getBooleanPref(key, AppData.getBooleanProperty(key));
    }

    private static int getIntProperty(String key, int defaultValue) {
        try {
            String value = AppData.getProperty(key);
            return StringUtil.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
