/*
 * Abstract serializable base for content models, carrying shared display fields, voucher settings
 * and provider ids. The extensions JSON string is parsed into a map on first use and that map is
 * cached, so getExtension, getBooleanExtension and setExtension all work on the same parsed copy.
 * Image JSON, by contrast, is parsed again on every call. Static helpers build public page URLs
 * from a numeric id and the host base URL, and recognise such URLs by their path prefix. getColor
 * falls back from the model's own color to its categories.
 */
package com.calletro.model;

import com.calletro.util.HashUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.ServerUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class APModel implements Serializable {

    /**
     * Each value picks the path segment in getPublicPageUrl: vod gives "v/", channel gives "c/"
     * and app gives "a/". isPublicPage accepts the same three segments.
     */
    public enum PublicPageType {vod, channel, app};

    protected String id;
    protected String name;
    protected String description;
    protected String ownershipString;
    protected String extensions;
    protected String ui_tag;
    protected String color;
    protected APCategory top_level_category;
    protected String show_name;
    protected APCategory show_category;
    protected String promotion_title;
    protected String images_json;
    protected String screen_type;
    /**
     * Held as a plain Object and handed back unchanged by getExternal_policy; nothing here
     * inspects its type.
     */
    protected Object external_policy;
    protected HashMap<String,String> item_voucher_params;
    protected String                 item_voucher_template_id;
    protected HashMap<String,String> season_voucher_params;
    protected String                 season_voucher_template_id;
    protected HashMap<String,String> show_voucher_params;

    protected String                    show_voucher_template_id;

    protected String[]                  authorization_providers_ids = null;

    protected String[]        navigation_providers_ids;
    protected HashMap<String, String> navigation_voucher_template_id;
    // caching of extensionsMap
    protected Map<String, Object> extensionsMap;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwnershipString() {
        return ownershipString;
    }

    public void setOwnershipString(String ownershipString) {
        this.ownershipString = ownershipString;
    }

    public String getExtensions() {
        return extensions;
    }

    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }

    public Map<String, Object> getExtensionsMap() {
        // The map is built from the extensions string on first access and reused afterwards.
        // setExtensions does not clear it, so a map that is already built keeps its earlier
        // content. setExtension writes go into this map, not into the extensions string.
        if (extensionsMap == null) {
            extensionsMap = APExtensions.parseJsonToMap(extensions);
        }
        return extensionsMap;
    }

    public Object getExtension(String extensionKey) {
        return getExtensionsMap().get(extensionKey);
    }

    public boolean getBooleanExtension(String extensionKey) {
        // Only the String "1" counts as true. A stored Boolean true, an Integer 1, the string
        // "true" or a missing key all give false.
        return "1".equals(getExtensionsMap().get(extensionKey));
    }

    /**
     * Parses the extensions first so the new entry joins the existing ones. Returns the value
     * previously stored under the key, or null if there was none.
     */
    public Object setExtension(String extensionKey,Object value) {
        return getExtensionsMap().put(extensionKey, value);
    }

    public String getUi_tag() {
        return ui_tag;
    }

    public void setUi_tag(String ui_tag) {
        this.ui_tag = ui_tag;
    }

    public String getPromotion_title() {
        return promotion_title;
    }

    public void setPromotion_title(String promotion_title) {
        this.promotion_title = promotion_title;
    }

    public static String getPublicPageUrl(String storedPlayableId, boolean isLocalId) {
        // Local ids are shown on a channel page and all other ids on a vod page; this overload
        // never chooses the app page type.
        return getPublicPageUrl(storedPlayableId, isLocalId ? PublicPageType.channel : PublicPageType.vod);
    }

    public static String getPublicPageUrl(String storedPlayableId, PublicPageType publicPageType) {
        String url = null;
        try {
            // The stored id must be a decimal integer string. A null or non-numeric id makes
            // Integer.parseInt throw, and the catch below turns that into a null result.
            String hashId = HashUtil.fromDecimalToOtherBase(32, Integer.parseInt(storedPlayableId));

            String baseURL = ServerUtil.getHostBaseUrl(true);

            // The result is the host base URL followed directly by the type segment and the
            // base-32 id, with no separator added between them.
            switch (publicPageType) {
                case channel:
                    url = baseURL + "c/" + hashId;
                    break;

                case vod:
                    url = baseURL + "v/" + hashId;
                    break;

                case app:
                    url = baseURL + "a/" + hashId;
                    break;
            }
        }
        catch (Exception x){
            // Any failure is only logged, so callers receive null and must check for it.
            x.printStackTrace();
        }

        return url;
    }

    public static boolean isPublicPage (String share_url) {
        String prodBaseUrl =  ServerUtil.getHostBaseUrl(true);
        // Share URLs under either the host base URL or this fixed base count as public pages.
        String testBaseUrl = "http://public-pages.example/";
        return hasPublicPagePrefix(prodBaseUrl, share_url) || hasPublicPagePrefix(testBaseUrl, share_url);
    }

    private static boolean hasPublicPagePrefix(String serverBaseURL, String shareUrl) {
        // Empty share URLs are never public pages. Otherwise the URL must start with the base
        // followed by one of the segments that getPublicPageUrl writes.
        if (!StringUtil.isEmpty(shareUrl)) {
            if (shareUrl.startsWith(serverBaseURL + "a/") ||
                shareUrl.startsWith(serverBaseURL + "c/") ||
                shareUrl.startsWith(serverBaseURL + "v/")) {
                return true;
            }
        }
        return false;
    }

    // Translating boolean string values: only "1" counts as true.
    public static boolean translateStringBoolean (String value) {
        // A null value gives false rather than throwing, and "true" or "yes" also give false.
        return value != null && value.equals("1");
    }

    public String getColor() {
        // The fallback order is this model's color, then the show category color when that is
        // non-empty, then the top-level category color as it stands, even if that is empty or
        // null. For example, with an empty color, no show category and a top-level color
        // "#ff0000", the result is "#ff0000".
        if (!StringUtil.isEmpty(color))
            return color;
        else {
            if (show_category != null && !StringUtil.isEmpty(show_category.color))
                return show_category.color;
            else if (top_level_category != null) {
                return top_level_category.color;
            }
        }

        // Reached only when both the own color and the show category color are empty or absent and
        // there is no top-level category.
        return "";
    }

    public void setColor(String color) {
        this.color = color;
    }


    public String getShow_name() {
        return show_name;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public String getImages_json() {
        return images_json;
    }

    public void setImages_json(String images_json) {
        this.images_json = images_json;
    }

    public String getImage_json(String key) {

        String image_url = "";
        Map<String, String> images_json_map = getImagesJsonMap();

        // The result is "" only when the image JSON is empty or cannot be parsed. When the map
        // exists but lacks the key, get returns null instead.
        if (images_json_map != null)
            image_url = images_json_map.get(key);

        return image_url;
    }

    public HashMap<String,String> getImagesJsonMap () {

        HashMap<String,String> images_map = null;

        // Parsed again on every call, not cached. A parse failure is logged and leaves the result
        // null, as does an empty images_json.
        if (!StringUtil.isEmpty(images_json)) {
            try {
                images_map = SerializationUtils.fromJson(images_json, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        return images_map;
    }

    /**
     * The top-level category this model belongs to, or null.
     */
    public APCategory getTop_level_category() {
        return top_level_category;
    }

    public APCategory getShowCategory() {
        return show_category;
    }

    public String[] getAuthorization_providers_ids() {
        return authorization_providers_ids;
    }

    public void setAuthorization_providers_ids(String[] authorization_providers_ids) {
        this.authorization_providers_ids = authorization_providers_ids;
    }


    //region vouchers related

    public String getAllVouchersParams() {
        // Bundles the item, show and season params maps under fixed keys into one JSON string; the
        // template ids are not included.
        HashMap<String, HashMap<String, String>> vouchers = new HashMap<String, HashMap<String, String>>();
        vouchers.put("item_voucher_params", this.item_voucher_params);
        vouchers.put("show_voucher_params", this.show_voucher_params);
        vouchers.put("season_voucher_params", this.season_voucher_params);
        return SerializationUtils.toJson(vouchers);
    }

    public HashMap<String, String> getShow_voucher_params() {
        return show_voucher_params;
    }

    public void setShow_voucher_params(HashMap<String, String> show_voucher_params) {
        this.show_voucher_params = show_voucher_params;
    }

    public String getShow_voucher_template_id() {
        return show_voucher_template_id;
    }

    public void setShow_voucher_template_id(String show_voucher_template_id) {
        this.show_voucher_template_id = show_voucher_template_id;
    }

    public String getShow_voucher_params_as_string () {
        String jsonString = SerializationUtils.toJson(this.show_voucher_params);
        return jsonString;
    }

    public HashMap<String,String> getItem_voucher_params() {
        return item_voucher_params;
    }

    public void setItem_voucher_params(HashMap<String,String> item_voucher_params) {
        this.item_voucher_params = item_voucher_params;
    }

    public String getItem_voucher_params_as_string () {
        String jsonString = SerializationUtils.toJson(this.item_voucher_params);
        return jsonString;
    }

    public String getItem_voucher_template_id() {
        return item_voucher_template_id;
    }

    public void setItem_voucher_template_id(String item_voucher_template_id) {
        this.item_voucher_template_id = item_voucher_template_id;
    }

    public HashMap<String, String> getSeason_voucher_params() {
        return season_voucher_params;
    }

    public void setSeason_voucher_params(HashMap<String, String> season_voucher_params) {
        this.season_voucher_params = season_voucher_params;
    }


    public String getSeason_voucher_template_id() {
        return season_voucher_template_id;
    }

    public void setSeason_voucher_template_id(String season_voucher_template_id) {
        this.season_voucher_template_id = season_voucher_template_id;
    }

    public String getSeason_voucher_params_as_string () {
        String jsonString = SerializationUtils.toJson(this.season_voucher_params);
        return jsonString;
    }

    //endregion

    public void setScreen_type(String screen_type) {
        this.screen_type = screen_type;
    }

    /**
     * Returns the screen_type value written by setScreen_type.
     */
    public String getScreenId() {
        return screen_type;
    }

    public Object getExternal_policy() {
        return external_policy;
    }

    public void setExternal_policy(Object external_policy) {
        this.external_policy = external_policy;
    }
}
