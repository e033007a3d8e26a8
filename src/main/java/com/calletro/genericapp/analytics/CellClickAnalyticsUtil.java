/*
 * Builds and logs tap analytics for component cells and headers. reportCellClicked and
 * reportHeaderClicked each fill a fresh TreeMap from the component metadata, the header's target
 * screen and a data-source URI, then log it under Tap Cell or Tap Header. For a tapped atom entry,
 * the login plugin and the entry's extensions add locked, authentication and purchase flags. The
 * helpers share no state besides the map passed through them, which keeps properties sorted by
 * key.
 */
package com.calletro.genericapp.analytics;

import android.net.Uri;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.components.model.ComponentHeaderMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.loader.image.ImageLoader;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class CellClickAnalyticsUtil {

    /**
     * Event names and property keys for the logged maps; YES and NO are the values written for
     * yes/no properties.
     */
    public final String TAP_CELL = "Tap Cell";
    public final String TAP_HEADER = "Tap Header";
    public final String CELL_FAMILY = "Cell Family";
    public final String CELL_STYLE = "Cell Style";
    public final String ITEM_LIMIT = "Item Limit";
    public final String COMPONENT_TYPE = "Component Type";
    public final String HAS_HEADER = "Has Header";
    public final String SCREEN_NAME = "Screen Name";
    public final String SCREEN_ID = "Screen ID";
    public final String DATA_PROVIDER = "Data Provider";
    public final String DATA_TYPE = "Data Type";
    public final String FEED_URL = "Feed URL";
    public final String FEED_TITLE = "Feed Title";
    public final String CONNECTED_SCREEN = "Connected Screen";
    public final String HEADER_TEXT = "Header Text";
    public final String ITEM_NUMBER = "Item Number";
    public final String YES = "YES";
    public final String NO = "NO";

    /**
     * Query parameter names read from the data-source URI in addDataSourceParams.
     */
    public static final String URI_URL_QUERY = "url";
    public static final String URI_TYPE_QUERY = "type";

    /**
     * Atom entry extension keys that decide the authentication and purchase properties.
     */
    public final String KEY_LEGACY_AUTH_PROVIDER_IDS = "authorization_providers_ids";
    public final String KEY_REQUIRE_AUTH = "requires_authentication";
    public final String KEY_DS_PRODUCT_ID = "ds_product_ids";

    public final String KEY_TAP_CELL_PROP_LOCKED = "Locked";
    public final String KEY_TAP_CELL_PROP_REQUIRE_PURCHASE = "Requires Purchase";
    public final String KEY_TAP_CELL_PROP_REQUIRE_AUTH = "Requires Authentication";

    private void sendAnalytics(String eventName, TreeMap<String, String> params) {
        AnalyticsAgentUtil.logEvent(eventName, params);
    }

    /**
     * A null componentMetaData logs nothing; imageHolder supplies the item position and, under
     * "model_key", the item model, and triggerBtn is logged as "Triggered from".
     */
    public void reportCellClicked(ComponentMetaData componentMetaData, ImageLoader.ImageHolder imageHolder, String triggerBtn) {
        if (componentMetaData == null) {
            return;
        }
        TreeMap<String, String> serviceParams = new TreeMap<>();
        serviceParams.put("Triggered from", triggerBtn);
        if (componentMetaData.getComponentType() != null) {
            serviceParams.put(COMPONENT_TYPE, componentMetaData.getComponentType().name());
        }
        serviceParams.put(CELL_FAMILY, componentMetaData.getLayoutFamily());
        serviceParams.put(CELL_STYLE, componentMetaData.getCellLayout());
        serviceParams.put(ITEM_LIMIT, String.valueOf(componentMetaData.getMaxItemsNum()));
        serviceParams.put(ITEM_NUMBER, String.valueOf(imageHolder.getPosition()));

        // Connected Screen is YES for a non-empty target screen, and only then are the screen and
        // data-source properties added.
        serviceParams.put(CONNECTED_SCREEN, StringUtil.isNotEmpty(componentMetaData.getTargetScreen()) ? YES : NO);

        if (StringUtil.isNotEmpty(componentMetaData.getTargetScreen())) {
            addTargetedHeaderParams(componentMetaData, serviceParams);
        }

        // Only an APAtomEntry model adds purchase properties; any other or absent model skips
        // them.
        Object itemData = imageHolder.getSerializable("model_key");

        if (itemData instanceof APAtomEntry) {
            addPurchaseTapProperties(serviceParams, (APAtomEntry) itemData);
        }

        // Header params run last, so their Connected Screen write wins, but it derives the same
        // value from the same target screen.
        addBasicHeaderParams(componentMetaData, serviceParams);
        sendAnalytics(TAP_CELL, serviceParams);
    }

    // region Purchase
    private void addPurchaseTapProperties(TreeMap<String, String> analyticsParams, APAtomEntry atomEntry) {
        // Any exception from the plugin lookup, the cast or reading extensions is printed and
        // swallowed; properties already put stay, and the caller still sends the event.
        try {
            LoginContract loginContract = (LoginContract) PluginManager.getInstance().getInitiatedPlugin(Plugin.Type.LOGIN)
                    .getInstance();

            if (loginContract != null) {

                boolean isLocked = loginContract.isItemLocked(atomEntry);

                analyticsParams.put(KEY_TAP_CELL_PROP_LOCKED, isLocked ? YES : NO);
            } else {
                analyticsParams.put(KEY_TAP_CELL_PROP_LOCKED, NO);
            }

            // When the legacy provider-id list exists it alone decides both flags: each id becomes
            // its int string, so [12.0, 7] gives "12","7" and both Requires Authentication and
            // Requires Purchase are YES, while an empty list gives NO for both.
            ArrayList<Number> authorizationProvidersIds = (ArrayList<Number>) atomEntry.getExtension(KEY_LEGACY_AUTH_PROVIDER_IDS, List.class);

            if (authorizationProvidersIds != null) {

                List<String> ids = new ArrayList<>();

                for (Number number : authorizationProvidersIds) {
                    ids.add(String.valueOf(number.intValue()));
                }

                boolean hasLegacyAuth = !ids.isEmpty();
                handlePurchaseRequirements(hasLegacyAuth, ids, analyticsParams);
            } else {
                // Otherwise the newer keys are used separately, and a missing extension leaves its
                // property out.
                Boolean requiresAuthentication = atomEntry.getExtension(KEY_REQUIRE_AUTH, null, Boolean.class);
                ArrayList<String> productsIds = (ArrayList<String>) atomEntry.getExtension(KEY_DS_PRODUCT_ID, List.class);
                handlePurchaseRequirements(requiresAuthentication, productsIds, analyticsParams);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Each flag is put only for non-null input; requiresAuth is checked before it unboxes into
     * Auth.fromValue, and an empty product list reports NO.
     */
    private void handlePurchaseRequirements(Boolean requiresAuth, List<String> productsIds, TreeMap<String, String> analyticsParams) {
        if (requiresAuth != null) {
            analyticsParams.put(KEY_TAP_CELL_PROP_REQUIRE_AUTH, Auth.getAnalyticsValue(Auth.fromValue(requiresAuth)));
        }

        if (productsIds != null) {
            analyticsParams.put(KEY_TAP_CELL_PROP_REQUIRE_PURCHASE, Purchase.getAnalyticsValue(Purchase.fromValue(productsIds)));
        }
    }

    private enum Auth {

        REQUIRED, NOT_REQUIRED;

        static Auth fromValue(boolean requiresAuth) {
            return requiresAuth ? REQUIRED : NOT_REQUIRED;
        }

        static String getAnalyticsValue(Auth auth) {
            return auth == REQUIRED ? "YES" : "NO";
        }

    }

    private enum Purchase {

        REQUIRED, NOT_REQUIRED;

        static Purchase fromValue(List<String> productsIds) {
            return productsIds != null && !productsIds.isEmpty() ? REQUIRED : NOT_REQUIRED;
        }

        static String getAnalyticsValue(Purchase purchase) {
            return purchase == REQUIRED ? "YES" : "NO";
        }

    }
    // endregion

    private void addBasicHeaderParams(ComponentMetaData componentMetaData, TreeMap<String, String> paramsMap) {
        // Header properties are added only when a header exists; Has Header is YES, and the title
        // is logged as Header Text, only when the header has a component layout.
        ComponentHeaderMetaData headerMetaData = componentMetaData.getHeader();

        if (headerMetaData != null) {
            boolean hasLayout = headerMetaData != null;

            paramsMap.put(HAS_HEADER, (hasLayout & (headerMetaData.getComponentLayout() != null)) ? YES : NO);

            paramsMap.put(CONNECTED_SCREEN, !StringUtil.isNotEmpty(componentMetaData.getTargetScreen()) ?
                    NO : YES);

            if (headerMetaData.getComponentLayout() != null) {
                paramsMap.put(HEADER_TEXT, componentMetaData.getTitle());
            }
        }
    }

    /**
     * A null componentMetaData logs nothing; target-screen and data-source properties are added
     * only when a target screen is set.
     */
    public void reportHeaderClicked(ComponentMetaData componentMetaData) {
        if (componentMetaData == null) {
            return;
        }
        TreeMap<String, String> serviceParams = new TreeMap<>();

        addBasicHeaderParams(componentMetaData, serviceParams);

        if (componentMetaData.getComponentType() != null) {
            serviceParams.put(COMPONENT_TYPE, componentMetaData.getComponentType().name());
        }

        if (StringUtil.isNotEmpty(componentMetaData.getTargetScreen())) {
            addTargetedHeaderParams(componentMetaData, serviceParams);
        }
        sendAnalytics(TAP_HEADER, serviceParams);
    }

    /**
     * True only for the seven atom cell types; null or any other type gives false.
     */
    public boolean isAtomEntry(GenericAppConstants.CellItemType cellType) {
        List<GenericAppConstants.CellItemType> atomTypeArray = new ArrayList<>(Arrays.asList(GenericAppConstants.CellItemType.ATOM_ARTICLE, GenericAppConstants.CellItemType.ATOM_PHOTO_GALLERY, GenericAppConstants.CellItemType.ATOM_PHOTO, GenericAppConstants.CellItemType.ATOM_VIDEO, GenericAppConstants.CellItemType.ATOM_LINK, GenericAppConstants.CellItemType.ATOM_CHANNEL, GenericAppConstants.CellItemType.ATOM_FEED));
        return atomTypeArray.contains(cellType);
    }

    /**
     * Screen properties come from the header's target screen, data-source ones from the component
     * itself.
     */
    private void addTargetedHeaderParams(ComponentMetaData componentMetaData, TreeMap<String, String> paramsMap) {
        addTargetScreenParams(paramsMap, componentMetaData.getHeader());
        addDataSourceParams(componentMetaData, paramsMap);
    }

    private void addTargetScreenParams(TreeMap<String, String> paramsMap, ComponentHeaderMetaData headerMetaData) {
        if (headerMetaData != null) {
            // Screen Name is added only when ScreensManager knows the ID, while Screen ID is put
            // whenever a header exists, even if null.
            if (ScreensManager.getInstance().getScreenForID(headerMetaData.getTargetScreen()) != null) {
                paramsMap.put(SCREEN_NAME, ScreensManager.getInstance().getScreenForID(headerMetaData.getTargetScreen()).screenName);
            }
            paramsMap.put(SCREEN_ID, headerMetaData.getTargetScreen());
        }
    }

    private void addDataSourceParams(ComponentMetaData componentMetaData, TreeMap<String, String> paramsMap) {
        if (componentMetaData.getSourceType() == ComponentMetaData.DataSourceType.ATOM_FEED &&
                componentMetaData.getDataSourceId() != null) {

            Uri dataSourceUri = Uri.parse(componentMetaData.getDataSourceId());

            paramsMap.put(FEED_TITLE, componentMetaData.getTitle());
            paramsMap.put(DATA_PROVIDER, dataSourceUri.getScheme());
            paramsMap.put(FEED_URL, dataSourceUri.getQueryParameter(URI_URL_QUERY));
            paramsMap.put(DATA_TYPE, dataSourceUri.getQueryParameter(URI_TYPE_QUERY));
        }
    }
}
