/*
 * Turns menu and navbar interactions into analytics events sent through
 * AnalyticsAgentUtil.logEvent. Each method fills a fresh string map with event properties.
 * getItemType maps a NavigationMenuItem's type, and for labels and buttons its source type, to a
 * label that decides which extra properties are added.
 */
package com.calletro.zapproot.internal.analytics;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.StringUtil;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter {

    public void reportButtonClicked(final NavigationMenuViewHolder holder) {
        // A missing holder or menu item logs nothing at all.
        if (holder == null || holder.navigationMenuItem == null) {
            return;
        }

        NavigationMenuItem navigationMenuItem = holder.navigationMenuItem;
        Map<String, String> data = new HashMap<>();

        // For unmapped types this is null, and the null value is still stored under the key.
        String itemType = getItemType(navigationMenuItem);
        data.put("Navbar Item Type", itemType);
        if ("Screen".equals(itemType)) {
            addScreenInfo(navigationMenuItem, data);
        }
        if ("URL".equals(itemType)) {
            data.put("URL", navigationMenuItem.sourceUrl);
        }

        // The icon URL is reported only when an image holder exists and its URL is non-empty.
        if (holder.defaultImageHolder != null && StringUtil.isNotEmpty(holder.defaultImageHolder.getUrl())) {
            data.put("Icon File URL", holder.defaultImageHolder.getUrl());
        }
        AnalyticsAgentUtil.logEvent("Tap Navbar Icon", data);
    }

    public void reportBackClicked(final String selectedMenuItemId, final boolean isNavbarButtonTrigger) {
        Map<String, String> data = new HashMap<>();
        // The flag tells apart the navbar's own back button and the system back key.
        data.put("Trigger", isNavbarButtonTrigger ? "Navbar UI Back Button" : "Android OS Back Button");
        data.put("Return To", selectedMenuItemId);
        AnalyticsAgentUtil.logEvent("Tap Navbar Back Button", data);
    }

    public void reportMenuOpened(final String navigationType) {
        Map<String, String> data = new HashMap<>();
        // An empty or null navigation type is left out instead of being sent blank.
        if (StringUtil.isNotEmpty(navigationType)) {
            data.put("Navigation Type", navigationType);
        }
        AnalyticsAgentUtil.logEvent("Open Menu", data);
    }

    public void reportMenuItemClicked(final String navigationType, final NavigationMenuViewHolder holder) {
        Map<String, String> data = new HashMap<>();
        NavigationMenuItem navigationMenuItem = holder.navigationMenuItem;
        if (StringUtil.isNotEmpty(navigationType)) {
            data.put("Navigation Type", navigationType);
        }

        String itemType = getItemType(navigationMenuItem);
        data.put("Menu Item Type", itemType);
        data.put("Menu Item Name", navigationMenuItem.title);
        if ("Screen".equals(itemType)) {
            data.put("Screen Name", navigationMenuItem.title);
        }
        // Screen ID is added for any item type whenever it is non-empty, unlike addScreenInfo,
        // which is only used for "Screen" items.
        if (StringUtil.isNotEmpty(navigationMenuItem.screenId)) {
            data.put("Screen ID", navigationMenuItem.screenId);
        }
        if ("URL".equals(itemType)) {
            data.put("Url", navigationMenuItem.sourceUrl);
        }

        AnalyticsAgentUtil.logEvent("Tap Menu Item", data);
    }

    private String getItemType(final NavigationMenuItem navigationMenuItem) {
        if (navigationMenuItem == null || navigationMenuItem.type == null) {
            return null;
        }
        switch (navigationMenuItem.type) {
            case EPG:
                return "EPG";
            case LIVE:
                return "Live";
            case SETTINGS:
                return "Settings";
            case LABEL:
            case BUTTON:
                // Labels and buttons whose source is WEB_URL count as "URL" and the rest as
                // "Screen"; e.g. a BUTTON with ATOM_FEED gives "Screen".
                return NavigationMenuItem.SourceType.WEB_URL.equals(navigationMenuItem.sourceType) ? "URL" : "Screen";
            case HEADER:
                return "Header";
            case CHROMECAST:
                return "Chromecast";
            case NESTED_MENU:
                return "nested_menu";
            // HOME, SEARCH and every other unlisted type report no item type.
            default:
                return null;
        }
    }

    private void addScreenInfo(final NavigationMenuItem navigationMenuItem, Map<String, String> data) {
        data.put("Screen Name", navigationMenuItem.title);
        if (StringUtil.isNotEmpty(navigationMenuItem.screenId)) {
            data.put("Screen ID", navigationMenuItem.screenId);
        }
    }
}
