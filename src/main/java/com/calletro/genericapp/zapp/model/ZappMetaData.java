/*
 * Holds the pieces of the Zapp files URL for this build: four values from the constructor, two
 * fixed path segments, the host read from APLoaderRequestsHelper, and bundle, store and version
 * taken from the app metadata. The getters only hand out the parts and nothing here joins them.
 */
package com.calletro.genericapp.zapp.model;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.zapp.model.APAppMetaData;

/**
 * The parts of the URL of this app build's Zapp files (screens JSON):
 * {scheme}://{content host}/zapp/{accountsPath}/{accountId}/{appsPath}/{bundle}/{store}/{version}/rivers/.
 * Every getter gives a non-null value ("" for a missing one).
 */
public class ZappMetaData {

    private static final String ZAPP_PATH = "zapp";
    private static final String RIVERS_PATH = "rivers";

    private final String scheme;
    private final String accountsPath;
    private final String accountId;
    private final String appsPath;
    private final APAppMetaData appMetaData;

    public ZappMetaData(String scheme, String accountsPath, String accountId, String appsPath, APAppMetaData appMetaData) {
        this.scheme = scheme;
        this.accountsPath = accountsPath;
        this.accountId = accountId;
        this.appsPath = appsPath;
        // A null metadata object is replaced by an empty one, so the bundle, store and version
        // getters need no null check and fall back to orEmpty.
        this.appMetaData = appMetaData != null ? appMetaData : new APAppMetaData();
    }

    public String getScheme() {
        return orEmpty(scheme);
    }

    /**
     * The content host (host and port), from the server settings.
     */
    public String getBaseUrl() {
        // Read on every call rather than stored, so it follows the current server settings.
        return orEmpty(APLoaderRequestsHelper.getUriAuthority());
    }

    public String getZappPath() {
        return ZAPP_PATH;
    }

    public String getAccountsPath() {
        return orEmpty(accountsPath);
    }

    public String getAccountId() {
        return orEmpty(accountId);
    }

    public String getAppsPath() {
        return orEmpty(appsPath);
    }

    public String getBundleId() {
        return orEmpty(appMetaData.getBundle_identifier());
    }

    public String getAppStore() {
        return orEmpty(appMetaData.getStore());
    }

    public String getAppVersion() {
        return orEmpty(appMetaData.getVersion());
    }

    public String getRiversPath() {
        return RIVERS_PATH;
    }

    /**
     * Turns null into "", so joining parts by string concatenation never writes the word "null"
     * into the URL.
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
