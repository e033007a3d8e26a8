/*
 * Opens a configured screen through the app's internal URL scheme, but only while the device is
 * offline. handleLink asks shouldOpenLink first. It then builds the URL with buildScreenUrl and
 * passes it on only when the result is non-empty. The three public fields set by the constructor
 * are the only state, and every call reads them.
 */
package app.navigation;

import android.app.Activity;

import com.calletro.util.APConnectivity;
import com.calletro.util.AppData;
import com.calletro.util.CollectionsUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class MenuItemLinkHandler {

    public String screenId;
    public boolean enabled;
    public List<NavigationMenuItem> menuItems;

    public MenuItemLinkHandler(boolean enabled, String screenId, List<NavigationMenuItem> menuItems) {
        this.enabled = enabled;
        this.screenId = screenId;
        this.menuItems = menuItems;
    }

    public void handleLink(Activity currentActivity) {
        if (shouldOpenLink(currentActivity)) {
            String screenUrl = buildScreenUrl(screenId);
            if (StringUtil.isNotEmpty(screenUrl)) {
                UrlSchemeUtil.handleInternalUrlScheme(currentActivity, screenUrl);
            }
        }
    }

    // Only opens the screen when offline and the screen is not one of the menu items
    public final boolean shouldOpenLink(Activity currentActivity) {
        // This also requires the enabled flag and a non-empty screenId. Null entries in the list
        // are skipped, and the first item with the same screenId returns false.
        if (enabled && !StringUtil.isEmpty(screenId) && !APConnectivity.isConnected(currentActivity)) {
            for (NavigationMenuItem menuItem : CollectionsUtil.getIterationSafeList(menuItems)) {
                if (menuItem != null && StringUtil.equals(screenId, menuItem.screenId)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final String buildScreenUrl(String screenId) {
        String scheme = AppData.getProperty("url_scheme_prefix");
        String parametersPart = String.format("screen_id=%s", screenId);
        String screenUrl = null;
        try {
            final URI screenUrlBuilder = new URI(scheme, "present", null, parametersPart, null);
            screenUrl = screenUrlBuilder.toString();
        } catch (URISyntaxException e) {
        }
        return screenUrl;
    }
}
