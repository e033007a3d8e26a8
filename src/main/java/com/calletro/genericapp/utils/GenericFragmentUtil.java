/*
 * Builds Android fragments for shows, photo galleries, articles, favorites, tab selectors and
 * generic-set screens, and gives each an argument Bundle keyed by the constants declared here.
 * Most metadata JSON is looked up by name in an asset properties file that loadCompositeMetaData
 * reads once into a static cache, with names chosen by whether tablet behavior applies.
 * Generic-set fragments come from two paths: one reads metadata by a name prefix plus a screen
 * name or UI builder screen id, and the other resolves a ZappScreen through ScreensManager,
 * validates it and serializes its component metadata into the bundle. DataSourceHolder carries
 * source type, id, UI tag and flags from callers into the bundle builders.
 */
package com.calletro.genericapp.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.generic.utils.FragmentUtils;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.fragments.ArticleFragment;
import com.calletro.genericapp.fragments.CustomizationFragment;
import com.calletro.genericapp.fragments.PhotoGallerySmartphoneFragment;
import com.calletro.genericapp.fragments.PhotoGalleryTabletFragment;
import com.calletro.genericapp.fragments.ShowTabletFragmentFourLevel;
import com.calletro.genericapp.fragments.ShowTabletFragmentThreeLevel;
import com.calletro.genericapp.fragments.TabSelectorFragment;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapp.model.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * Everything here is static except getGenericSetFragment(Context, String, Serializable), which
 * implements the FragmentUtils contract and reaches the static UI builder path.
 */
public class GenericFragmentUtil implements FragmentUtils {

    /**
     * Argument keys under which the builders below store metadata JSON, source ids and selector
     * child metadata in fragment bundles.
     */
    public static final String METADATA_JSON_KEY = "metadata_json_key";
    public static final String METADATA_PHOTO_GALLERY_SMARTPHONE_JSON_KEY = "photo_gallery_smartphone_metadata_key";
    public static final String SELECTOR_CATEGORY_CHILD_METADATA_JSON_KEY = "show_smartphone_selector_category_child_metadata_key";
    public static final String SELECTOR_PROMOTED_CAROUSEL_METADATA_JSON_KEY = "show_smartphone_carousel_promoted_metadata";
    public static final String SELECTOR_PROMOTED_IMAGE_METADATA_JSON_KEY = "show_smartphone_image_promoted_metadata";
    public static final String SELECTOR_LINK_CHILD_METADATA_JSON_KEY = "show_smartphone_selector_link_chiled_metadata_key";
    public static final String SELECTOR_ATOM_CHILD_METADATA_JSON_KEY = "show_smartphone_selector_atom_chiled_metadata_key";
    public static final String CATEGORY_DATA_SOURCE_ID = "category_data_source_id";
    public static final String SHOW_EXTERNAL_ID = "showExternalId";

    public static final String SOURCE_ID = "source_id";
    public static final String SOURCE_TYPE = "source_type";

    public static final String UI_BUILDER_SCREEN_ID = "ui_builder_screen_id";

    /**
     * Prefixes joined with a screen name or UI builder screen id to form property names; for
     * example, screen name "show" on a phone gives "genericSetSmartphoneMetaData_show".
     */
    public static final String GENERIC_SET_JSON_PREFIX_NAME_SMARTPHONE = "genericSetSmartphoneMetaData_";
    public static final String GENERIC_SET_JSON_PREFIX_NAME_TABLET = "genericSetTabletMetaData_";

    public static final String REFRESH_PAGE_CONTAINER = "refresh_bubble_container";
    public static final String REFRESH_TITLE = "refresh_bubble_title";
    public static final String REFRESH_PAGE_BUBBLE= "refresh_page_bubble";

    public static final String TARGETED_HEADER = "targeted_header";
    public static final String SCREEN_NAME = "screen_name";
    public static final String SCREEN_TITLE = "screen_title";



    /**
     * Lazily filled cache of componentsMetaData.properties from the assets; it stays null until
     * the first call to loadCompositeMetaData with a non-empty name.
     */
    private static Properties componentsMetaData;

    /**
     * Passes null for the analytics screen name and the external show id.
     */
    public static Fragment getShowFragment(Context context, String id, String title, String color) {
        return getShowFragment(context, id, title, color, null);
    }

    /**
     * Passes null for the external show id.
     */
    public static Fragment getShowFragment(Context context, String id, String title, String color, String screenName) {
        return getShowFragment(context, id, title, color, screenName, null);
    }

    /**
     * The flavor string from configuration picks the fragment type in getComponentsFragment. Both
     * branches there call setArguments, so getArguments returns that bundle and the show keys
     * below are added to it.
     */
    public static Fragment getShowFragment(Context context, String id, String title, String color, String screenName, String showExternalId) {
        String flavor;
        if (APUIUtils.shouldUseTabletBehavior()) {
            flavor = GenericAppConfigurationUtil.showTabletFlavor();
        } else {
            flavor = GenericAppConfigurationUtil.showSmartphoneFlavor();
        }
        Fragment fragment = getComponentsFragment(context, "show", id, flavor);
        Bundle bundle = fragment.getArguments();
        bundle.putString("showId", id);
        bundle.putString("showName", title);
        bundle.putString("showColor", color);
        bundle.putString(SHOW_EXTERNAL_ID, showExternalId);
        bundle.putString("analytics_screen_name", screenName);
        return fragment;
    }

    /**
     * Both gallery fragments receive the same two keys; only the class depends on tablet behavior.
     */
    public static Fragment getPhotoGalleryFragment(Context context, APAtomEntry atomEntry, String showName) {
        Bundle bundle = new Bundle();
        Fragment fragment;
        if (APUIUtils.shouldUseTabletBehavior()) {
            fragment = new PhotoGalleryTabletFragment();
        } else {
            fragment = new PhotoGallerySmartphoneFragment();
        }
        bundle.putSerializable("gallery_entry_key", atomEntry);
        bundle.putString("atom_feed_name_key", showName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses the same "gallery_entry_key" key as the gallery fragments, so an ArticleFragment reads
     * its entry under that name.
     */
    public static Fragment getArticleFragment(Context context, Serializable atomEntry) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        bundle.putSerializable("gallery_entry_key", atomEntry);
        fragment = new ArticleFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Flavor "1" builds a generic-set fragment with componentID as the source id and componentType
     * as the screen name. Any other flavor is parsed as an integer, so a non-numeric value throws
     * NumberFormatException and a null flavor throws at equals. For example, "3" maps to
     * ShowTabletFragmentThreeLevel.
     */
    public static Fragment getComponentsFragment(Context context, String componentType, String componentID, String flavor) {
        Fragment fragment;
        if (flavor.equals("1")) {
            fragment = getGenericSetFragment(context, componentID, null, componentType);
        } else {
            fragment = getTabSelectorFragment(context, componentType, componentID, Integer.valueOf(flavor));
        }
        return fragment;
    }

    public static Fragment getCustomizationFragment() {
        return new CustomizationFragment();
    }

    /**
     * The metadata name is fixed per device kind, so only the metadata JSON key goes into the
     * bundle, with no source or screen keys.
     */
    public static Fragment getFavoritesFragment(Context context) {
        Fragment fragment = new GenericSetBaseFragment();
        Bundle bundle = new Bundle();

        String metadataJsonKey = loadCompositeMetaData(context, APUIUtils.shouldUseTabletBehavior() ? "favoritesTabletMetaData" : "favoritesSmartphoneMetaData");

        bundle.putString(METADATA_JSON_KEY, metadataJsonKey);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Reads the metadata stored under the device prefix plus screenName and parses it as
     * ComponentMetaData. A CATEGORY source keeps the passed sourceID unless the metadata gives its
     * own non-empty id. Any other source type leaves the id null and takes the metadata's UI tag,
     * which the overload below may turn into an id.
     */
    public static Fragment getGenericSetFragment(Context context, String sourceID, String uiBuilderScreenID, String screenName) {

        String dataSourceId = null;
        String dataSourceUiTag = null;
        ComponentMetaData.DataSourceType sourceType = null;

        String sourcePrefix = APUIUtils.shouldUseTabletBehavior() ? GENERIC_SET_JSON_PREFIX_NAME_TABLET : GENERIC_SET_JSON_PREFIX_NAME_SMARTPHONE;
        String jsonKey = loadCompositeMetaData(context, sourcePrefix + screenName);

        ComponentMetaData componentMetaData = SerializationUtils.fromJson(jsonKey,
                ComponentMetaData.class);

        if (componentMetaData != null) {
            sourceType = componentMetaData.getSourceType();
            if (ComponentMetaData.DataSourceType.CATEGORY.equals(sourceType)) {
                if (!StringUtil.isEmpty(componentMetaData.getDataSourceId())) {
                    sourceID = componentMetaData.getDataSourceId();
                }
                dataSourceId = sourceID;
            } else dataSourceUiTag = componentMetaData.getDataSourceUiTag();
        }

        DataSourceHolder dataSourceHolder = new DataSourceHolder();
        dataSourceHolder.id = dataSourceId;
        dataSourceHolder.uiTag = dataSourceUiTag;
        dataSourceHolder.sourceType = sourceType;

        // The UI builder screen id goes into the overload's UIScreenID slot, and sourceName is
        // null, so analytics fall back to the screen name.
        return getGenericSetFragment(context, screenName, dataSourceHolder, uiBuilderScreenID, null);
    }

    /**
     * Metadata is looked up first by UIScreenID and then by screenName. loadCompositeMetaData
     * returns null for a missing property, which triggers the fallback. It returns "" for an empty
     * name or a failed load, and "" does not trigger the fallback.
     */
    public static Fragment getGenericSetFragment(Context context, String screenName, DataSourceHolder dataSourceHolder, String UIScreenID, String sourceName) {
        Bundle bundle = new Bundle();
        Fragment fragment;
        String metadataJsonKey = null;
        String sourcePrefix = APUIUtils.shouldUseTabletBehavior() ? GENERIC_SET_JSON_PREFIX_NAME_TABLET : GENERIC_SET_JSON_PREFIX_NAME_SMARTPHONE;

        if (!StringUtil.isEmpty(UIScreenID)) {
            metadataJsonKey = loadCompositeMetaData(context, sourcePrefix + UIScreenID);
        }
        // Fall back to the screen name metadata when none was found for the UI builder screen
        if (metadataJsonKey == null) {
            metadataJsonKey = loadCompositeMetaData(context, sourcePrefix + screenName);
        }

        fragment = new GenericSetBaseFragment();

        // Source, screen and analytics keys are written only when a holder is given; the metadata
        // JSON key is always written.
        if (dataSourceHolder != null) {
            // A collection with no id gets one from AppData, using the holder's UI tag as the
            // property name.
            if (dataSourceHolder.sourceType == ComponentMetaData.DataSourceType.COLLECTION && StringUtil.isEmpty(dataSourceHolder.id)) {
                dataSourceHolder.id = AppData.getProperty(dataSourceHolder.uiTag);
            }

            bundle.putString(SOURCE_ID, dataSourceHolder.id);

            if (dataSourceHolder.sourceType != null) {
                bundle.putString(SOURCE_TYPE, dataSourceHolder.sourceType.name());
            }

            if (dataSourceHolder.isTargetedByHeader) {
                bundle.putBoolean(TARGETED_HEADER, true);
            }

            if (sourceName == null) {
                sourceName = screenName;
            }

            bundle.putString(UI_BUILDER_SCREEN_ID, UIScreenID);
            bundle.putString(SCREEN_NAME, screenName);

            bundle.putString("analytics_screen_name", sourceName);
            bundle.putString("analytics_screen_type", UIScreenID);

        }

        bundle.putString(METADATA_JSON_KEY, metadataJsonKey);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Flavors 3 and 4 select the three-level and four-level tablet show fragments; 2 and any other
     * value give TabSelectorFragment.
     */
    public static Fragment getTabSelectorFragment(Context context, String componentType, String categoryDataSourceId, int flavor) {
        Fragment fragment;
        switch (flavor) {
            case 2:
                fragment = new TabSelectorFragment();
                break;
            case 3:
                fragment = new ShowTabletFragmentThreeLevel();
                break;
            case 4:
                fragment = new ShowTabletFragmentFourLevel();
                break;
            default:
                fragment = new TabSelectorFragment();
                break;
        }

        Bundle bundle = new Bundle();

        // Six metadata strings are loaded per device kind, each named by a fixed prefix plus
        // componentType; for a "show" phone screen the main one is
        // "tabSelectorSmartphoneMetaData_show".
        if (APUIUtils.shouldUseTabletBehavior()) {
            bundle.putString(METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorTabletMetaData_" + componentType));
            bundle.putString(SELECTOR_CATEGORY_CHILD_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorChildTabletMetaData_" + componentType));
            bundle.putString(SELECTOR_PROMOTED_CAROUSEL_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorTabletPromotedCarouselMetaData_" + componentType));
            bundle.putString(SELECTOR_PROMOTED_IMAGE_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorTabletPromotedImageMetaData_" + componentType));
            bundle.putString(SELECTOR_LINK_CHILD_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorTabletLinkChildMetaData_" + componentType));
            bundle.putString(SELECTOR_ATOM_CHILD_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorTabletAtomChildMetaData_" + componentType));
        } else {
            bundle.putString(METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorSmartphoneMetaData_" + componentType));
            bundle.putString(SELECTOR_CATEGORY_CHILD_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorChildSmartphoneMetaData_" + componentType));
            bundle.putString(SELECTOR_PROMOTED_CAROUSEL_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorSmartphonePromotedCarouselMetaData_" + componentType));
            bundle.putString(SELECTOR_PROMOTED_IMAGE_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorSmartphonePromotedImageMetaData_" + componentType));
            bundle.putString(SELECTOR_LINK_CHILD_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorSmartphoneLinkChildMetaData_" + componentType));
            bundle.putString(SELECTOR_ATOM_CHILD_METADATA_JSON_KEY, loadCompositeMetaData(context, "tabSelectorSmartphoneAtomChildMetaData_" + componentType));
        }

        // The id is stored as given and is not checked against the metadata.
        bundle.putString(CATEGORY_DATA_SOURCE_ID, categoryDataSourceId);

        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Returns the property value, or null when the file has no such name. It returns "" when the
     * name is empty or when opening or reading the asset throws IOException, which is logged
     * rather than rethrown.
     */
    public static String loadCompositeMetaData(Context context, String name) {

        if (!StringUtil.isEmpty(name)) {
            try {
                // The properties file is read once from the assets and cached
                if (componentsMetaData == null) {
                    componentsMetaData = new Properties();
                    // try-with-resources closes the asset stream whether or not load succeeds.
                    try (InputStream stream = context.getAssets().open("componentsMetaData.properties")) {
                        componentsMetaData.load(stream);
                    }
                }
                return componentsMetaData.getProperty(name);
            } catch (IOException e) {
                Log.e(AppData.class.getSimpleName(), "Missing componentsMetaData properties file");
            }
        }

        return "";
    }

    /**
     * The screen must be known to ScreensManager, or a plain Exception is thrown. A non-null
     * source must be a DataSource, or the cast throws ClassCastException, and it replaces the
     * dataSource field on the returned screen object. Fragments are produced only when the app is
     * configured as a UI builder app; otherwise this always throws.
     */
    @Override
    public Fragment getGenericSetFragment(Context context, String screenId, Serializable source) throws Exception {
        ZappScreen screen = ScreensManager.getInstance().getScreenForID(screenId);
        if (screen == null) {
            throw new Exception(GenericFragmentUtil.class.getSimpleName() + " getItem: failed to get fragment for screen " + screenId);
        }
        if (source != null) {
            screen.dataSource = (DataSource) source;
        }
        Fragment result;
        if (GenericAppConfigurationUtil.isUIBuilder()) {
            // screen.dataSource must be non-null here, either from the screen or from the source
            // argument. The holder gets an empty UI tag and the screen type as its screen name.
            DataSourceHolder dataSourceHolder = new DataSourceHolder(screen.dataSource.type, screen.dataSource.source, "", screen.screenType);

            try {
                // The screen type is passed both as the screen type and as the screen name, so
                // both the SCREEN_NAME and the analytics name keys end up holding it.
                result = getGenericSetFragmentForScreenType(context, screen.screenType, dataSourceHolder, screenId, screen.screenType);
            } catch (ApScreenIdEmptyException | ApScreenNotFoundException e) {
                // The checked screen exceptions are rewrapped as a plain Exception carrying their
                // message, which matches the interface's throws clause.
                throw new Exception(GenericFragmentUtil.class.getSimpleName() + " getItem: failed to get fragment for screen " + e.getMessage());
            }
        } else {
            throw new Exception(GenericFragmentUtil.class.getSimpleName() + " getItem: failed to get fragment for screen");
        }
        return result;
    }

    /**
     * Validation runs first, so the screen fetched next is non-null when ScreensManager returns
     * the same result on both lookups. getGenericFragmentBundle dereferences that screen.
     */
    public static Fragment getGenericSetFragmentFromZappAPI(Context context, String screenName, DataSourceHolder dataSourceHolder, String UIScreenID, String screenType) throws ApScreenIdEmptyException, ApScreenNotFoundException {
        validateUiBuilderScreen(UIScreenID, dataSourceHolder);

        ZappScreen screen = ScreensManager.getInstance().getScreenForID(UIScreenID);
        GenericSetBaseFragment fragment = new GenericSetBaseFragment();

        Bundle bundle = getGenericFragmentBundle(screenName, dataSourceHolder, UIScreenID, screenType, screen);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An empty id is reported with the holder's id, so the holder must be non-null in that case,
     * or a NullPointerException is thrown instead.
     */
    public static void validateUiBuilderScreen(String UIScreenID, DataSourceHolder dataSourceHolder) throws ApScreenIdEmptyException, ApScreenNotFoundException {
        if (StringUtil.isEmpty(UIScreenID))
            throw new ApScreenIdEmptyException(dataSourceHolder.id);

        ZappScreen screen = ScreensManager.getInstance().getScreenForID(UIScreenID);
        if (screen == null)
            throw new ApScreenNotFoundException(UIScreenID);
    }

    /**
     * Builds the generic-set arguments from the screen's component metadata. The holder supplies
     * the source unless the screen metadata names its own data source id. With shouldPrioritize
     * set, that id is cleared first, so the holder wins. The metadata is serialized last, so the
     * fragment sees any clearing done here.
     */
    public static Bundle getGenericFragmentBundle(String screenName, DataSourceHolder dataSourceHolder, String UIScreenID, String screenType, ZappScreen screen) {

        Bundle bundle = new Bundle();
        ComponentMetaData componentMetaData = ScreensManager.getInstance().getComponentMetaData(screen);

        if (dataSourceHolder != null) {
            if (dataSourceHolder.sourceType != null) {
                bundle.putString(SOURCE_TYPE, dataSourceHolder.sourceType.name());
            }

            if (dataSourceHolder.shouldPrioritize) {
                clearSourceMetaData(componentMetaData);
            }

            // A data source configured on the screen itself wins over the holder's one
            if (componentMetaData.getDataSourceId() == null || componentMetaData.getDataSourceId().length() == 0) {
                bundle.putString(SOURCE_ID, dataSourceHolder.id);
                if (dataSourceHolder.isTargetedByHeader) {
                    bundle.putBoolean(TARGETED_HEADER, true);
                }
            } else {
                bundle.putString(SOURCE_ID, componentMetaData.getDataSourceId());
                bundle.putString(SOURCE_TYPE, componentMetaData.getSourceType().name());
            }


            // For analytics, screenType falls back to screenName; for example, (screenName "home",
            // screenType null) writes "home" as the analytics screen name.
            if (screenType == null) {
                screenType = screenName;
            }

            bundle.putString(SCREEN_NAME, screenName);
            bundle.putString(UI_BUILDER_SCREEN_ID, UIScreenID);

            bundle.putString("analytics_screen_name", screenType);
            bundle.putString("analytics_screen_type", UIScreenID);

        }

        // Ad unit ids and the interstitial-once flag are copied only when the screen has an
        // advertising block. The screen title and metadata keys below are written for any screen.
        if (screen.advertising != null) {
            bundle.putString("banner_ad_unit_id", screen.advertising.banner_ad_unit_id);
            bundle.putString("interstitial_ad_unit_id", screen.advertising.interstitial_ad_unit_id);
            bundle.putBoolean("display_interstitial_once", screen.advertising.display_interstitial_once);
        }

        bundle.putString(SCREEN_TITLE, screen.screenName);

        bundle.putString(METADATA_JSON_KEY, SerializationUtils.toJson(componentMetaData));
        return bundle;
    }

    /**
     * Nulls the source id and type on the metadata and on its direct children only; deeper
     * descendants keep their values.
     */
    private static void clearSourceMetaData(ComponentMetaData componentMetaData) {

        componentMetaData.setDataSourceId(null);
        componentMetaData.setSourceType(null);

        List<ComponentMetaData> children = componentMetaData.getComponents();

        if (children != null) {
            for (ComponentMetaData child : children) {
                child.setDataSourceId(null);
                child.setSourceType(null);
            }
        }


    }

    /**
     * The argument order differs from the callee's. This method's screenType becomes its
     * screenName, and its screenName becomes its screenType.
     */
    public static Fragment getGenericSetFragmentForScreenType(Context context, String screenType, DataSourceHolder dataSourceHolder,
                                                              String UIScreenID, String screenName) throws ApScreenIdEmptyException, ApScreenNotFoundException {

        return getGenericSetFragmentFromZappAPI(context, screenType, dataSourceHolder, UIScreenID, screenName);
    }

    /**
     * Builds a CATEGORY holder from sourceId, with id as its screen name, and launches the
     * activity. Any exception thrown by the launch is printed and reported as false instead of
     * propagating.
     */
    public static boolean createDataSourceAndLaunch(Context context, String id, String sourceId, String sourceType) {
        try {
            GenericSetActivity.launchGenericSetActivityWithScreenId(context, new DataSourceHolder(ComponentMetaData.DataSourceType.CATEGORY.name(), sourceId, "", id), "", id, "", id, sourceType);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The fields are package-private and are set directly by the static builders above; the
     * no-argument constructor leaves everything null or false.
     */
    public static class DataSourceHolder {
        ComponentMetaData.DataSourceType sourceType;
        String uiTag;
        String id;
        String screenName;
        boolean shouldPrioritize;
        boolean isTargetedByHeader;

        DataSourceHolder() {
        }

        public DataSourceHolder(String sourceType, String id, String uiTag, String screenName) {
            // The type is converted from its name by ComponentMetaData.DataSourceType.fromName.
            this.sourceType = ComponentMetaData.DataSourceType.fromName(sourceType);
            this.id = id;
            this.uiTag = uiTag;
            this.screenName = screenName;
        }

        /**
         * Read only by getGenericFragmentBundle, where true discards the screen metadata's own
         * data source so the holder's id is used.
         */
        public void setShouldPrioritize(boolean shouldPrioritize) {
            this.shouldPrioritize = shouldPrioritize;
        }

        /**
         * Makes the bundle builders add TARGETED_HEADER = true when the holder's id is the one
         * written as SOURCE_ID.
         */
        public void setTargetedByHeader(boolean targetedByHeader) {
            isTargetedByHeader = targetedByHeader;
        }

        public String getUiTag() {
            return uiTag;
        }
    }
}
