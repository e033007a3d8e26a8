/*
 * Builds the URL of the screens JSON. The path comes from account, app and version values in
 * ZappMetaData, and the last segment is chosen by an optional query parameter on a launch URI.
 */
package com.calletro.genericapp.zapp.api;

import android.net.Uri;

import com.calletro.genericapp.zapp.model.ZappMetaData;

public class ZappScreenUrlBuilder {
    private static final String JSON_EXTENSION = ".json";
    private static final String CONFIG_KEY = "rivers_configuration_id";
    private static final String DEFAULT = "rivers";

    private Uri schemeData;
    private ZappMetaData zappMetaData;

    public ZappScreenUrlBuilder(Uri data, ZappMetaData zappMetaData) {
        this.schemeData = data;
        this.zappMetaData = zappMetaData;
    }

    public String getScreensUrl() {
        Uri.Builder builder = new Uri.Builder();

        // Without metadata, no scheme, authority or leading segments are set, and only the final
        // file segment is added.
        if (zappMetaData != null) {
            builder.scheme(zappMetaData.getScheme())
                   .encodedAuthority(zappMetaData.getBaseUrl())
                   .appendPath(zappMetaData.getZappPath())
                   .appendPath(zappMetaData.getAccountsPath())
                   .appendPath(zappMetaData.getAccountId())
                   .appendPath(zappMetaData.getAppsPath())
                   .appendPath(zappMetaData.getBundleId())
                   .appendPath(zappMetaData.getAppStore())
                   .appendPath(zappMetaData.getAppVersion())
                   .appendPath(zappMetaData.getRiversPath());
        }

        // A URI carrying rivers_configuration_id=abc selects "abc.json". Otherwise the file is
        // "rivers.json".
        if (schemeData != null && schemeData.getQueryParameter(CONFIG_KEY) != null) {
            builder.appendPath(schemeData.getQueryParameter(CONFIG_KEY) + JSON_EXTENSION);
        } else {
            builder.appendPath(DEFAULT + JSON_EXTENSION);
        }

        return builder.toString();
    }
}
