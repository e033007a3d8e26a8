package com.calletro.zapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * The "data" block of a Zapp screen, component or navigation item: where its content comes from
 * (source and its type), the screen it opens, and for ad components the provider and unit id.
 */
public class DataSource implements Serializable {

    /**
     * Source types. The names match ComponentMetaData.DataSourceType, which is looked up by name.
     */
    public enum ZappDataSourceType {
        ATOM_FEED, CATEGORY, COLLECTION, WEB_URL
    }

    @SerializedName("source")
    public String source;

    /**
     * The type name as sent, e.g. "ATOM_FEED"; see getDataSourceType.
     */
    @SerializedName("type")
    public String type;

    @SerializedName("target")
    public String targetScreen;

    @SerializedName("ui_tag")
    public String uiTag;

    @SerializedName("ad_provider")
    public String ad_provider;

    @SerializedName("ad_unit_id")
    public String ad_unit_id;

    public DataSource() {
    }

    /**
     * The type, matched by name ignoring case. Null when the type is absent or unknown.
     */
    public ZappDataSourceType getDataSourceType() {
        if (type != null) {
            String name = type.trim().toUpperCase(Locale.ENGLISH);
            for (ZappDataSourceType value : ZappDataSourceType.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }
        }
        return null;
    }

    public void setDataSourceType(String type) {
        this.type = type;
    }
}
