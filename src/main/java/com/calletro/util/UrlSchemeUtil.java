package com.calletro.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.screen.PluginScreen;
import com.calletro.util.UrlScheme.UrlSchemePolicyI;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's own URL scheme: "&lt;url_scheme_prefix&gt;://&lt;action&gt;?&lt;parameters&gt;", where
 * url_scheme_prefix is the app property of that name.
 *
 * A URL that the registered {@link UrlSchemePolicyI} calls special is handed to it whole. The
 * others are read into a {@link UrlScheme} and dispatched by action to the policy:
 * <ul>
 * <li>vod, channel: play the item "item_id" (for a channel also "channel_id"), with "external_id";
 * a VOD with "startPosition"/"endPosition" (milliseconds, start above 0) plays as a snippet;</li>
 * <li>category: open the category "item_id" / "external_id";</li>
 * <li>web: open "link_url" in the app, or in the browser when "browser" is true; "title";</li>
 * <li>storefront: open the store front;</li>
 * <li>alert: show "message" with the button text "confirmation";</li>
 * <li>question: pass the parameters on as an "ultimate question";</li>
 * <li>pushtag: register ("register" true) or unregister the push tag "tag".</li>
 * </ul>
 */
public class UrlSchemeUtil {

    private static final String TAG = UrlSchemeUtil.class.getSimpleName();

    public static final String URL_SCHEME_PREFIX_PROPERTY = "url_scheme_prefix";
    public static final String ITEM_ID_KEY = "item_id";
    public static final String CHANNEL_ID_KEY = "channel_id";
    public static final String EXTERNAL_ID_KEY = "external_id";
    public static final String START_POSITION_KEY = "startPosition";
    public static final String END_POSITION_KEY = "endPosition";
    public static final String LINK_URL_KEY = "link_url";
    public static final String TITLE_KEY = "title";
    public static final String BROWSER_KEY = "browser";
    public static final String MESSAGE_KEY = "message";
    public static final String CONFIRMATION_KEY = "confirmation";
    public static final String PUSH_TAG_KEY = "tag";
    public static final String PUSH_REGISTER_KEY = "register";

    /**
     * A URL of the app's scheme, read into its parts. data holds every query parameter.
     */
    public static class UrlScheme {

        public enum ItemType {
            Vod, Channel
        }

        /**
         * The actions, by URL host (matched without regard to case).
         */
        public enum Action {
            vod, channel, category, web, storefront, alert, question, pushtag, PlayAll;

            /** The action named by the host, or null. */
            public static Action fromName(String name) {
                if (name != null) {
                    for (Action action : values()) {
                        if (action.name().equalsIgnoreCase(name)) {
                            return action;
                        }
                    }
                }
                return null;
            }
        }

        public Uri originalUri;
        public Action action;
        public HashMap<String, String> data = new HashMap<>();
        public ItemType itemType;
        public String itemId;
        public String itemExternalID;
        public boolean isSnippestMode;
        public String startPosition;
        public String endPosition;
        public String linkUrl;
        public String title;
    }

    private UrlSchemeUtil() {
    }

    /**
     * Reads a URL into a {@link UrlScheme}; null for a null uri.
     */
    public static UrlScheme parseData(Uri uri) {
        if (uri == null) {
            return null;
        }
        UrlScheme scheme = new UrlScheme();
        scheme.originalUri = uri;
        scheme.action = UrlScheme.Action.fromName(uri.getHost());
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                scheme.data.put(name, uri.getQueryParameter(name));
            }
        }
        scheme.itemId = scheme.data.get(ITEM_ID_KEY);
        if (scheme.action == UrlScheme.Action.vod) {
            scheme.itemType = UrlScheme.ItemType.Vod;
        } else if (scheme.action == UrlScheme.Action.channel) {
            scheme.itemType = UrlScheme.ItemType.Channel;
            if (scheme.itemId == null) {
                scheme.itemId = scheme.data.get(CHANNEL_ID_KEY);
            }
        }
        scheme.itemExternalID = scheme.data.get(EXTERNAL_ID_KEY);
        scheme.startPosition = scheme.data.get(START_POSITION_KEY);
        scheme.endPosition = scheme.data.get(END_POSITION_KEY);
        scheme.isSnippestMode = parsePositive(scheme.startPosition);
        scheme.linkUrl = scheme.data.get(LINK_URL_KEY);
        scheme.title = scheme.data.get(TITLE_KEY);
        return scheme;
    }

    private static boolean parsePositive(String number) {
        try {
            return number != null && Integer.parseInt(number.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The URL the activity was started with, or null.
     */
    public static Uri getUrlSchemeData(Intent intent) {
        return intent != null ? intent.getData() : null;
    }

    /**
     * Opens a React Native plugin's screen with the item as its data source.
     */
    public static void handleRNplugin(Context context, PluginManager.InitiatedPlugin initiatedPlugin, Serializable data) {
        if (initiatedPlugin != null && initiatedPlugin.instance instanceof PluginScreen) {
            ((PluginScreen) initiatedPlugin.instance).present(context, new HashMap<String, Object>(), data, false);
        }
    }

    /**
     * Handles a URL of the app's scheme from inside the app.
     *
     * @return whether it was acted on
     */
    public static boolean handleInternalUrlScheme(Context context, String url) {
        if (context == null || StringUtil.isEmpty(url)) {
            return false;
        }
        return handleUrlSchemeData(context, parseData(Uri.parse(url)), false);
    }

    /**
     * Acts on a parsed URL through the registered policy (see the class comment).
     *
     * @param waitForResult true when the caller waits for the launched screen's result; players
     *                      are then started for a result (request code 333)
     * @return true when a screen was opened whose closing the caller can wait for; false when
     * nothing was done, or only a dialog or a registration
     */
    public static boolean handleUrlSchemeData(Context context, UrlScheme urlScheme, boolean waitForResult) {
        if (context == null || urlScheme == null || urlScheme.originalUri == null) {
            return false;
        }
        UrlSchemePolicyI policy = APDynamicConfiguration.getUrlSchemePolicy();
        if (policy == null) {
            APLogger.warn(TAG, "No URL scheme policy is registered");
            return false;
        }
        String url = urlScheme.originalUri.toString();
        try {
            if (policy.isSpecialUrlScheme(url)) {
                return policy.handleSpecialScheme(context, url);
            }
            if (urlScheme.action == null) {
                APLogger.warn(TAG, "Unknown URL scheme action in " + url);
                return false;
            }
            switch (urlScheme.action) {
                case vod:
                case channel:
                    return urlScheme.itemId != null && policy.launchPlayer(context, urlScheme, waitForResult);
                case category:
                    return urlScheme.itemId != null && policy.launchCategory(context, urlScheme);
                case web:
                    if (StringUtil.isEmpty(urlScheme.linkUrl)) {
                        return false;
                    }
                    policy.launchWebViewActivity(context, urlScheme.linkUrl,
                            StringUtil.booleanValue(urlScheme.data.get(BROWSER_KEY)), false, urlScheme.title);
                    return true;
                case storefront:
                    policy.launchStoreFrontActivity(context);
                    // The store front opens only from a store-front activity (StoreFrontNoResultHandler).
                    return context instanceof APBaseActivityStoreFrontI;
                case alert:
                    policy.launchAlertDialogFragment(context, urlScheme.data.get(MESSAGE_KEY), urlScheme.data.get(CONFIRMATION_KEY));
                    return false;
                case question:
                    policy.launchUltimateQuestion(context, urlScheme);
                    return false;
                case pushtag:
                    String tag = urlScheme.data.get(PUSH_TAG_KEY);
                    if (StringUtil.isNotEmpty(tag)) {
                        policy.registerToPushTag(tag, StringUtil.booleanValue(urlScheme.data.get(PUSH_REGISTER_KEY)));
                    }
                    return false;
                default:
                    // PlayAll is one of the policy's special schemes.
                    return false;
            }
        } catch (RuntimeException e) {
            APLogger.error(TAG, "Cannot handle " + url, e);
            return false;
        }
    }

    /**
     * True when the URL uses the app's scheme (the url_scheme_prefix property).
     */
    public static boolean isSupportedScheme(String url) {
        String prefix = AppData.getProperty(URL_SCHEME_PREFIX_PROPERTY);
        String scheme = getScheme(url);
        return StringUtil.isNotEmpty(prefix) && scheme != null && scheme.equalsIgnoreCase(prefix.trim());
    }

    /**
     * Same as {@link #isSupportedScheme(String)}: links of the app's own scheme are handled in the
     * app, all others are external.
     */
    public static boolean isUrlScheme(String url) {
        return isSupportedScheme(url);
    }

    public static boolean isHttpScheme(String url) {
        String scheme = getScheme(url);
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private static String getScheme(String url) {
        return StringUtil.isEmpty(url) ? null : Uri.parse(url.trim()).getScheme();
    }

    /**
     * The "title" parameter of the URL, or null.
     */
    public static String getTitleFromURL(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.isHierarchical() ? uri.getQueryParameter(TITLE_KEY) : null;
    }

    /**
     * The query that makes a shared link open as a snippet, e.g. "startPosition=10&endPosition=25".
     */
    public static String addSnippestParams(int startPosition, int endPosition) {
        return String.format(Locale.US, "%s=%d&%s=%d", START_POSITION_KEY, startPosition, END_POSITION_KEY, endPosition);
    }

    /**
     * The query parameters of the uri, URL-decoded as UTF-8, in their order; empty for null.
     */
    public static Map<String, String> splitQuery(Uri uri) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<>();
        String query = uri != null ? uri.getEncodedQuery() : null;
        if (StringUtil.isEmpty(query)) {
            return result;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int separator = pair.indexOf('=');
            String key = separator >= 0 ? pair.substring(0, separator) : pair;
            String value = separator >= 0 ? pair.substring(separator + 1) : "";
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }
}
