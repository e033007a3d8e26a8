package com.calletro.zapp.model;

import com.calletro.loader.json.APAccountLoader;
import com.calletro.util.AppData;
import com.calletro.util.server.ServerUtil;

import java.io.Serializable;

/**
 * Identifies this app build to the Zapp services: bundle id, store, version and language.
 * Also builds URLs of the app's Zapp assets, which live under
 * {host}/zapp/accounts/{cross-domain account id}/apps/{bundle}/{store}/{version}/.
 */
public class APAppMetaData implements Serializable {

    protected String bundle_identifier;
    protected String store;
    protected String version;
    protected String language;

    public APAppMetaData() {
    }

    public String getBundle_identifier() {
        return bundle_identifier;
    }

    public void setBundle_identifier(String bundle_identifier) {
        this.bundle_identifier = bundle_identifier;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The content host, ending in "/".
     */
    public static String getBaseHostUrl() {
        return ServerUtil.getHostBaseUrl();
    }

    /**
     * The URL of an app asset, e.g. buildUrl("datasources", "index.bundle.js"). Empty or null
     * parts are skipped.
     */
    public static String buildUrl(String... parts) {
        APAppMetaData metaData = APAccountLoader.createMetaData();
        StringBuilder url = new StringBuilder(getBaseHostUrl())
                .append("zapp/accounts/").append(AppData.getCrossDomainAccountId())
                .append("/apps/").append(metaData.getBundle_identifier())
                .append('/').append(metaData.getStore())
                .append('/').append(metaData.getVersion());
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                url.append('/').append(part);
            }
        }
        return url.toString();
    }
}
