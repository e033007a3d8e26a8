package com.calletro.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events shared by the web views.
 */
public class AnalyticsUtils {
    static final String OPEN_WEB_VIEW_EVENT = "Open Web View";
    static final String URL_PARAM = "URL";
    static final String SCREEN_PARAM = "Screen";

    private AnalyticsUtils() {
    }

    /**
     * Sent when a web view finished loading a page, with the page URL and the current screen.
     */
    public static void sendOpenWebViewAnalytics(String url) {
        Map<String, String> params = new HashMap<>();
        params.put(URL_PARAM, url == null ? "" : url);
        params.put(SCREEN_PARAM, AnalyticsAgentUtil.getLatestScreenName());
        AnalyticsAgentUtil.logEvent(OPEN_WEB_VIEW_EVENT, params);
    }
}
