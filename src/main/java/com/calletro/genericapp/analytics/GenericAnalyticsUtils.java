/*
 * Sends content analytics events whose properties describe a tapped or shared item. Both public
 * methods end in sendGeneralAnalytics, which builds default properties from the
 * ImageLoader.ImageHolder's title, image ID and string extensions, overlays any caller-supplied
 * properties and logs the result through AnalyticsAgentUtil. The share path adds its share type
 * and location first and logs under the Tap Share Button event.
 */
package com.calletro.genericapp.analytics;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.GenericShareUtils;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class GenericAnalyticsUtils {
    private static final String TAG = GenericAnalyticsUtils.class.getSimpleName();

    public static void sendGeneralAnalytics(String eventName, ImageLoader.ImageHolder imgHolder, Map<String, String> customParams) {
        // Caller properties are put after the defaults, so a custom key matching a default
        // replaces it; a null imgHolder leaves only the custom properties.
        Map<String, String> analyticEvent = getDefaultAnalyticParams(imgHolder);
        if (customParams != null) {
            analyticEvent.putAll(customParams);
        }

        AnalyticsAgentUtil.logEvent(eventName, analyticEvent);
    }

    public static void sendShareAnalytics(String screenName, String actionKey, ImageLoader.ImageHolder imgHolder, Map<String, String> customParams) {
        // A non-null caller map is written into directly, so it keeps the two share keys after the
        // call and any existing keys of those names are replaced.
        if (customParams == null) {
            customParams = new HashMap<>();
        }
        customParams.put("Share Type", actionKey);
        customParams.put("Share Location", screenName);

        sendGeneralAnalytics("Tap Share Button", imgHolder, customParams);
    }

    /**
     * Create analytic param dictionary using all available data in the sent in extensions of the imageHolder.
     * Each cell/imageHolder will contain different extensions according to the content type that it represents.
     *
     * @param imgHolder
     * @return analytic param dictionary
     */
    private static Map<String, String> getDefaultAnalyticParams(ImageLoader.ImageHolder imgHolder) {
        Map<String, String> analyticParams = new HashMap<>();
        if (imgHolder == null) {
            return analyticParams;
        }
        String itemName = imgHolder.getTitle();
        String itemType = null;
        String itemId = null;
        // These extension values are put as-is below, so a null one still appears as a key with a
        // null value.
        String seasonName = imgHolder.getExtension("cell Season Name");
        String showName = imgHolder.getExtension("cell show name");
        String tlcName = imgHolder.getExtension("cell top level category name");
        String photoGalleryName = null;
        String programType = imgHolder.getExtension("cell program state");
        String channelName = null;

        String channelId = imgHolder.getExtension("cell program channel id");

        // Channel Name is looked up only for a non-empty channel ID; otherwise it stays null.
        if (!StringUtil.isEmpty(channelId)) {
            channelName = AdaptersUtil.getChannelName(channelId);
        }

        // The "cell type" extension must hold an exact CellItemType name. An unknown or missing
        // name is logged and leaves the item type and item id unset.
        GenericAppConstants.CellItemType type = null;
        try {
            type = GenericAppConstants.CellItemType.valueOf(imgHolder.getExtension
                    ("cell type"));
        } catch (IllegalArgumentException | NullPointerException e) {
            APLogger.error(TAG, "unknown cellType when sending analytic = '" + imgHolder.getExtension("cell type") + "'");
        }

        // VOD, SHOW, TLC, PROGRAM, LINK, SUBCATEGORY and ITEM_LIST set Item ID from the image ID
        // while the atom types leave it null; LINK also adds a URL and ATOM_PHOTO records the
        // gallery name. A null type skips the switch, leaving Item Type and Item ID null.
        if (type != null) switch (type) {
            case VOD:
                itemType = "VOD";
                itemId = imgHolder.getImageId();
                break;
            case SHOW:
                itemType = "Show";
                itemId = imgHolder.getImageId();
                break;
            case TLC:
                itemType = "TLC";
                itemId = imgHolder.getImageId();
                break;
            case PROGRAM:
                itemType = "Program";
                itemId = imgHolder.getImageId();
                break;
            case LINK:
                itemType = "Link";
                analyticParams.put("URL", GenericShareUtils.getLinkUrl(imgHolder));
                itemId = imgHolder.getImageId();
                break;
            case ATOM_ARTICLE:
                itemType = "Article";
                break;
            case ATOM_PHOTO_GALLERY:
                itemType = "Photo Gallery";
                break;
            case ATOM_PHOTO:
                itemType = "Photo";
                photoGalleryName = imgHolder.getExtension("atom_feed_name_key");
                break;
            case ATOM_VIDEO:
                itemType = "ATOM VOD";
                break;
            case SUBCATEGORY:
                // Item Type becomes Season or Generic only on an exact match with that APCategory
                // nature name; any other or empty nature leaves it null while Item ID is still
                // set.
                String category_nature = imgHolder.getExtension("category_nature");
                if (!StringUtil.isEmpty(category_nature)) {
                    if (category_nature.equals(APCategory.Natures.Season.name())) {
                        itemType = "Season";
                    } else if (category_nature.equals(APCategory.Natures.Generic.name())) {
                        itemType = "Generic";
                    }
                }
                itemId = imgHolder.getImageId();
                break;
            case ATOM_CHANNEL:
                itemType = "ATOM Channel";
                break;
            case ATOM_FEED:
                itemType = "ATOM Feed";
                break;
            case ITEM_LIST:
                itemType = "Item List";
                itemId = imgHolder.getImageId();
                break;
            default:
                // Any other enum value is logged and contributes no type or ID.
                APLogger.error(TAG, "unexpected cellType when sending analytic = '" + type.name() + "'");
                break;
        }

        // For a non-null holder all nine keys are always present, with null values where nothing
        // was found.
        analyticParams.put("Item Type", itemType);
        analyticParams.put("Item Name", itemName);
        analyticParams.put("Item ID", itemId);
        analyticParams.put("Season Name", seasonName);
        analyticParams.put("Show Name", showName);
        analyticParams.put("TLC Name", tlcName);
        analyticParams.put("Photo Gallery Name", photoGalleryName);
        analyticParams.put("Channel Name", channelName);
        analyticParams.put("Program Type", programType);

        return analyticParams;
    }
}
