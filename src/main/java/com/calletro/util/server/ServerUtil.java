package com.calletro.util.server;

import com.calletro.util.AppData;

/**
 * Base URLs of the content API and of the public (share) pages, each ending in "/".
 *
 * Each comes from a setting: the Java system property wins, then the AppData property of the same
 * name, then the production default. Tests point the app at a local server with, for example,
 * -Dcalletro.host_base_url=http://127.0.0.1:8080/
 */
public class ServerUtil {
    public static final String HOST_BASE_URL_KEY = "calletro.host_base_url";
    public static final String PUBLIC_PAGES_BASE_URL_KEY = "calletro.public_pages_base_url";

    static final String DEFAULT_HOST_BASE_URL = "https://api.calletro.example/";
    static final String DEFAULT_PUBLIC_PAGES_BASE_URL = "https://public-pages.example/";

    private ServerUtil() {
    }

    /**
     * The content API base URL, for example "https://api.calletro.example/".
     */
    public static String getHostBaseUrl() {
        return getHostBaseUrl(false);
    }

    /**
     * @param publicPages true for the base of the public pages that share links point to, false
     *                    for the content API
     */
    public static String getHostBaseUrl(boolean publicPages) {
        return publicPages
                ? setting(PUBLIC_PAGES_BASE_URL_KEY, DEFAULT_PUBLIC_PAGES_BASE_URL)
                : setting(HOST_BASE_URL_KEY, DEFAULT_HOST_BASE_URL);
    }

    private static String setting(String key, String defaultValue) {
        String value = System.getProperty(key);
        if (isBlank(value)) {
            value = AppData.getProperty(key);
        }
        if (isBlank(value)) {
            value = defaultValue;
        }
        value = value.trim();
        return value.endsWith("/") ? value : value + "/";
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
