package com.calletro.genericapp.configuration.urlscheme;

import android.net.Uri;

import java.util.HashMap;

/**
 * A URL of the app's scheme read for GenericURLSchemePolicy: the host is the action and the query
 * parameters are the data. Values are percent-decoded without turning '+' into a space, so Base64
 * parameters (data_source, entry_id) arrive intact.
 */
public class SpecialUrlScheme {

    public enum SpecialAction {
        nativeshare,
        audioPlaylist,
        plugin,
        youtube,
        present,
        audioPlayer,
        presentlayout;

        /**
         * The action of this name, ignoring case; null for an unknown or missing name.
         */
        public static SpecialAction fromName(String name) {
            if (name != null) {
                for (SpecialAction action : values()) {
                    if (action.name().equalsIgnoreCase(name)) {
                        return action;
                    }
                }
            }
            return null;
        }
    }

    public SpecialAction action;
    public HashMap<String, String> data = new HashMap<>();
    public Uri originalUri;

    /**
     * Never null; for a null uri the action is null and the data empty.
     */
    public static SpecialUrlScheme parseData(Uri uri) {
        SpecialUrlScheme scheme = new SpecialUrlScheme();
        scheme.originalUri = uri;
        if (uri == null) {
            return scheme;
        }
        scheme.action = SpecialAction.fromName(uri.getHost());
        String query = uri.isHierarchical() ? uri.getEncodedQuery() : null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int separator = pair.indexOf('=');
                String key = Uri.decode(separator >= 0 ? pair.substring(0, separator) : pair);
                String value = separator >= 0 ? Uri.decode(pair.substring(separator + 1)) : "";
                // The first value of a repeated key wins, as with Uri.getQueryParameter.
                if (!scheme.data.containsKey(key)) {
                    scheme.data.put(key, value);
                }
            }
        }
        return scheme;
    }
}
