/*
 * Models a screen definition parsed from JSON with Gson: the screen's identity, advertising,
 * styles, data source, UI components, navigations and refresh rules, each bound to wire keys
 * through SerializedName. HashMapDeserializer parses a screen twice from the same JSON object. The
 * first pass fills these typed classes. The second keeps a loose string-keyed map in screenMap,
 * and the same loose map is attached to each top-level component. Enums turn snake_case wire
 * strings into constants, several of which are named differently from their strings.
 */
package com.calletro.genericapp.zapp.model;

import com.calletro.genericapp.components.styles.RepeatPattern;
import com.calletro.genericapp.components.styles.TabStyle;
import com.calletro.zapp.model.DataSource;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields follow Gson's reflective defaults: keys missing from the JSON leave objects null and
 * booleans such as isHome, isHomeOffline and supportsOffline false.
 */
public class ZappScreen implements Serializable {

    @SerializedName("id")
    public String screenId;
    @SerializedName("type")
    public String screenType;
    @SerializedName("name")
    public String screenName;
    @SerializedName("advertising")
    public Advertising advertising;
    @SerializedName("styles")
    public Styles styles;
    @SerializedName("data")
    public DataSource dataSource;
    @SerializedName("ui_components")
    public List<ZappUiComponent> uiComponents;
    @SerializedName("navigations")
    public List<Navigation> navigations;
    @SerializedName("home")
    public boolean isHome;

    @SerializedName("home_offline")
    public boolean isHomeOffline;

    @SerializedName("supports_offline")
    public boolean supportsOffline;

    @SerializedName("rules")
    public ScreenRules rules;
    /**
     * Not annotated, so the typed pass fills it only from a key literally named screenMap.
     * HashMapDeserializer then overwrites it with the whole screen object as a map, where nested
     * objects appear as maps and arrays as lists rather than as the typed classes.
     */
    public HashMap<String, Object> screenMap;

    /**
     * Gson JsonDeserializer for ZappScreen. Screens parsed without it keep screenMap and every
     * componentMap null, since nothing else shown fills them.
     */
    public static class HashMapDeserializer implements JsonDeserializer<ZappScreen> {

        /**
         * A private Gson with no adapters registered, so parsing the screen through it does not
         * call back into this deserializer. Delegating to context for the same type would call
         * back into it.
         */
        final Gson gson = new Gson();

        /**
         * The anonymous TypeToken subclass keeps the generic HashMap<String, Object> type, which a
         * plain class literal would erase. One token serves both the screen map and every
         * component map.
         */
        final Type typeToken = new TypeToken<HashMap<String, Object>>() {
        }.getType();

        @Override
        public ZappScreen deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // Throws IllegalStateException when the screen JSON is not an object, before anything
            // is parsed.
            JsonObject jobject = json.getAsJsonObject();
            // typeOfT is the type the deserializer was invoked for, so the typed pass builds the
            // same class Gson was asked for.
            ZappScreen screen = gson.fromJson(jobject, typeOfT);
            // Second pass over the same object. It runs before the ui_components check, so
            // screenMap is filled even when the method returns early.
            screen.screenMap = gson.fromJson(jobject, typeToken);

            // Component maps are filled only when "ui_components" is present as an array and the
            // typed list is non-null.
            JsonElement uiCompElement = jobject.get("ui_components");
            if (uiCompElement == null || !uiCompElement.isJsonArray() || screen.uiComponents == null) {
                return screen;
            }
            JsonArray uiCompJarray = uiCompElement.getAsJsonArray();
            // Walks the typed list and reads the JSON element at the same index, relying on the
            // list having been built from this array in order: component 0 gets the map of array
            // element 0, and so on. Only top-level components get a map here; components nested in
            // a component's own ui_components keep componentMap null.
            for (int i = 0; i < screen.uiComponents.size(); i++) {
                // Each array element must be a JSON object, since getAsJsonObject throws
                // IllegalStateException for anything else.
                JsonObject jOb = uiCompJarray.get(i).getAsJsonObject();
                screen.uiComponents.get(i).componentMap = gson.fromJson(jOb, typeToken);
            }
            return screen;
        }
    }

    /**
     * Ad settings, reused both at screen level and inside each ZappUiComponent.
     */
    public static class Advertising implements Serializable {
        @SerializedName("display_frequency")
        public String adRepeatCount;
        @SerializedName("banner_ad_unit_id")
        public String banner_ad_unit_id;
        @SerializedName("ad_provider")
        public String ad_provider;
        @SerializedName("ad_unit_id")
        public String ad_unit_id;
        @SerializedName("insert_banner_ads")
        public boolean insertBanner;
        /**
         * Reads either banner_type or ad_type from the JSON, and is written back under
         * banner_type.
         */
        @SerializedName(alternate = "ad_type", value = "banner_type")
        public String bannerType;
        @SerializedName("interstitial_ad_unit_id")
        public String interstitial_ad_unit_id;
        @SerializedName("display_interstitial_once")
        public boolean display_interstitial_once;
        @SerializedName("cell_styles")
        public List<String> adCellStyles;
        /**
         * This field and the background label fields below use the same JSON keys as the banner
         * block in Styles, so the same settings parse whether they sit under advertising or
         * styles.
         */
        @SerializedName("background")
        public boolean backgroundBanner;
        @SerializedName("android_background_label_font")
        public String backgroundLabelFont;
        @SerializedName("background_color")
        public String backgroundColor;
        @SerializedName("background_label_text")
        public String backgroundLabelText;
        @SerializedName("background_label_color")
        public String backgroundLabelColor;
        @SerializedName("tablet_font_size")
        public String backgroundTabletFontSize;
        @SerializedName("smartphone_font_size")
        public String backgroundPhoneFontSize;


    }

    /**
     * Shared by screens and components, and nested once more as the header through
     * ComponentHeader.
     */
    public static class Styles implements Serializable {
        @SerializedName("family")
        public String family;
        @SerializedName("layout")
        public String layout;
        @SerializedName("header")
        public ComponentHeader header;
        @SerializedName("cell_styles")
        public List<String> cellStyles;
        /**
         * Sentinel meaning no default tab was configured.
         */
        public static final int UNDEFINED_DEFAULT_TAB = -1;
        /**
         * Gson builds Styles through its implicit no-arg constructor, so the -1 initializer
         * survives when default_tab is absent and is replaced only by an explicit value.
         */
        @SerializedName("default_tab")
        public int defaultTab = UNDEFINED_DEFAULT_TAB;
        @SerializedName("hide_tabs")
        public boolean hideTabs;
        @SerializedName("borderType")
        public String borderType;
        /**
         * Stays TOP when tabs_style is missing. An explicit JSON null or an unrecognised string
         * leaves it null instead.
         */
        @SerializedName("tabs_style")
        public TabStyle tabStyle = TabStyle.TOP;
        @SerializedName("overlay")
        public boolean isTabOverlay;
        /**
         * Boxed so that a missing offscreen_page_limit reads as null and can be told apart from an
         * explicit 0.
         */
        @SerializedName("offscreen_page_limit")
        public Integer offscreenPageLimit;
        @SerializedName("cell_body_styles")
        public List<String> cellBodyStyles;
        @SerializedName("cell_body_component_type")
        public String cellBodyComponentType;

        // Colors
        @SerializedName("main_color")
        public String mainColor;
        @SerializedName("secondary_color")
        public String secondaryColor;
        @SerializedName("secondary_text_color")
        public String secondaryTextColor;

        // Banners
        @SerializedName("banner_type")
        public String bannerType;
        @SerializedName("background")
        public boolean backgroundBanner;
        @SerializedName("android_background_label_font")
        public String backgroundLabelFont;
        @SerializedName("background_color")
        public String backgroundColor;
        @SerializedName("background_label_text")
        public String backgroundLabelText;
        @SerializedName("background_label_color")
        public String backgroundLabelColor;
        @SerializedName("tablet_font_size")
        public String backgroundTabletFontSize;
        @SerializedName("smartphone_font_size")
        public String backgroundPhoneFontSize;
    }

    /**
     * refreshType is null when refresh is absent, which differs from the NONE constant. The
     * refresh rate and title size stay strings as received.
     */
    public static class ScreenRules implements Serializable {
        @SerializedName("refresh")
        public RefreshType refreshType;
        @SerializedName("refresh_rate")
        public String refreshRate;
        @SerializedName("pull_to_refresh_loader_color")
        public String loaderColor;
        @SerializedName("auto_refresh_text_color")
        public String refreshTextColor;
        @SerializedName("auto_refresh_background_color")
        public String refreshBackgroundColor;
        @SerializedName("auto_refresh_android_font_family")
        public String refreshTextFont;
        @SerializedName("auto_refresh_title_size")
        public String refreshTextSize;
        @SerializedName("auto_refresh_image_url")
        public String refreshImageUrl;
    }

    /**
     * Components nest recursively through uiComponents and reuse the screen-level Advertising and
     * Styles classes.
     */
    public static class ZappUiComponent implements Serializable {
        @SerializedName("rules")
        public ComponentRules rules;
        /**
         * An unrecognised component_type string leaves type null rather than failing the whole
         * parse.
         */
        @SerializedName("component_type")
        public ZappComponentType type;
        @SerializedName("advertising")
        public Advertising advertising;
        @SerializedName("styles")
        public Styles styles;
        @SerializedName("data")
        public DataSource dataSource;
        @SerializedName("ui_components")
        public List<ZappUiComponent> uiComponents;
        /**
         * Filled only by HashMapDeserializer, and only for components listed directly under the
         * screen.
         */
        public Map<String, Object> componentMap;
    }

    /**
     * styles, rules, assets and data stay raw JsonObject trees rather than typed classes, so their
     * contents are interpreted by whatever code consumes the navigation.
     */
    public static class Navigation implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("category")
        public NavigationCategory category;
        @SerializedName("navigation_type")
        public String navigationType;
        @SerializedName("styles")
        public JsonObject styleJson;
        @SerializedName("rules")
        public JsonObject rulesJson;
        @SerializedName("assets")
        public JsonObject assetsJson;
        @SerializedName("data")
        public JsonObject dataSourceJson;
        @SerializedName("nav_items")
        public List<NavItem> navItems;
    }

    /**
     * Declared without static, so every instance belongs to an enclosing ZappScreen, and Java
     * offers no constructor that works without one.
     */
    public class NavItem implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("title")
        public String title;
        @SerializedName("type")
        public NavItemType type;
        @SerializedName("data")
        public DataSource data;
        /**
         * Primitive, so a missing position reads as 0.
         */
        @SerializedName("position")
        public int position;
        @SerializedName("styles")
        public JsonObject styleJson;
        @SerializedName("assets")
        public NavItemAssets assets;
        /**
         * Items nest recursively, which lets one nav item hold its own sub-items.
         */
        @SerializedName("nav_items")
        public List<NavItem> navItems;
    }

    public enum NavigationCategory implements Serializable {
        @SerializedName("nav_bar")
        NAVBAR,

        @SerializedName("menu")
        MENU,

        @SerializedName("tv_menu")
        TV_MENU
    }

    public enum NavItemType {
        @SerializedName("nested_menu")
        NESTED_MENU,

        @SerializedName("label")
        LABEL,

        @SerializedName("button")
        BUTTON,

        @SerializedName("header")
        HEADER,

        @SerializedName("ad")
        AD,

        @SerializedName("collapsed")
        COLLAPSED,

        @SerializedName("live_drawer")
        LIVE_DRAWER,

        @SerializedName("chromecast")
        CHROMECAST,

        @SerializedName("calletro_epg")
        CALLETRO_EPG,

        @SerializedName("calletro_settings")
        CALLETRO_SETTINGS
    }

    /**
     * Also a non-static inner class, so instances are tied to an enclosing ZappScreen like
     * NavItem.
     */
    public class NavItemAssets implements Serializable {
        @SerializedName("icon")
        public String iconUrl;

        @SerializedName("icon_selected")
        public String iconSelected;

        @SerializedName("icon_new_event")
        public String iconNewEvent;
    }

    /**
     * Wire values are the uppercase constant names themselves, unlike the snake_case strings used
     * by the other enums.
     */
    public enum ItemAction {
        @SerializedName("INTERNAL")
        INTERNAL,
        @SerializedName("NEW_SCREEN")
        NEW_SCREEN,
        @SerializedName("BROWSER")
        BROWSER
    }

    public enum RefreshType {
        @SerializedName("none")
        NONE,
        @SerializedName("auto")
        AUTO,
        @SerializedName("pull")
        PULL,
        @SerializedName("auto_and_pull")
        AUTO_AND_PULL
    }

    /**
     * Several constants are named differently from their wire strings. For example, CAROUSEL is
     * read from hero, WEB_VIEW from webview and SEARCH_COMPONENT from search_bar, so code should
     * match on the constant, not the string.
     */
    public enum ZappComponentType {
        @SerializedName("list")
        LIST,
        @SerializedName("grid")
        GRID,
        @SerializedName("horizontal_list")
        HORIZONTAL_LIST,
        @SerializedName("button")
        BUTTON,
        @SerializedName("html_ticker")
        HTML_TICKER,
        @SerializedName("webview")
        WEB_VIEW,
        @SerializedName("hero")
        CAROUSEL,
        @SerializedName("tab_bar")
        TAB_BAR,
        @SerializedName("screen_picker")
        SCREEN_PICKER,
        @SerializedName("consumption")
        CONSUMPTION,
        @SerializedName("search_bar")
        SEARCH_COMPONENT,
        /**
         * tab_bar is listed both as TAB_BAR's value and as an alternate here, so which constant a
         * parsed tab_bar becomes depends on how Gson resolves the repeated name. segmented_control
         * maps only to SECTION_PICKER.
         */
        @SerializedName(value = "section_picker",
                        alternate = {
                            "tab_bar",
                            "segmented_control"
                        }
        )
        SECTION_PICKER,
        @SerializedName("standings")
        STANDINGS,
        @SerializedName("fixtures")
        FIXTURES,
        @SerializedName("live_ticker")
        LIVE_TICKER,
        @SerializedName("squad")
        SQUAD,
        @SerializedName("top_player")
        TOP_PLAYER,
        @SerializedName("transfers")
        TRANSFERS,
        @SerializedName("live_match")
        LIVE_MATCH,
        @SerializedName("match_box")
        MATCH_BOX,
        @SerializedName("basketball_matchbox")
        BASKETBALL_MATCHBOX,
        @SerializedName("taboola_feed")
        TABOOLA_FEED,
        @SerializedName("share_all_component")
        SHARE_ALL_COMPONENT,
        @SerializedName("rn_inline_video")
        RN_INLINE_VIDEO,
        @SerializedName("info")
        INFO,
        @SerializedName("stats")
        STATS,
        @SerializedName("fixtures_motorsport_calendar")
        FIXTURES_MOTORSPORT_CALENDAR,
        @SerializedName("fixtures_motorsport_schedule")
        FIXTURES_MOTORSPORT_SCHEDULE,
        @SerializedName("fixtures_tennis_calendar")
        FIXTURES_TENNIS_CALENDAR,
        @SerializedName("fixtures_tennis_grand_slam_calendar")
        FIXTURES_TENNIS_GRAND_SLAM_CALENDAR,
        @SerializedName("ams-f1-next-gp")
        NEXT_GP,
        @SerializedName("banner")
        BANNER,
        @SerializedName("group")
        GROUP,
        @SerializedName("group_info")
        GROUP_INFO,
        @SerializedName("preview")
        PREVIEW,
        @SerializedName("user_account")
        USER_ACCOUNT
    }

    /**
     * Per-component rules for item limits, repetition and the click action.
     */
    public static class ComponentRules implements Serializable {
        /**
         * item_limit is kept as the string received, not as a number.
         */
        @SerializedName(value = "item_limit")
        public String itemsLimit;
        @SerializedName("repeat_pattern")
        public ComponentRepeatCount repeatPattern;
        /**
         * The initializer keeps NO_REPEAT when repeat_pattern_type is absent from the JSON.
         */
        @SerializedName("repeat_pattern_type")
        public RepeatPattern repeatPatternType = RepeatPattern.NO_REPEAT;
        /**
         * repeatNum and repeatCount are primitives, so missing keys read as 0.
         */
        @SerializedName("repeat_num_of_components")
        public int repeatNum;
        @SerializedName("repeat_count")
        public int repeatCount;
        @SerializedName("item_dispatch_action")
        public ItemAction onItemClickAction;
        /**
         * Has no annotation, so the default field naming used by HashMapDeserializer's Gson reads
         * it only from a key spelled numOfColumns. It stays 0 otherwise.
         */
        public int numOfColumns;

    }

    /**
     * Wire values are the uppercase constant names, as with ItemAction.
     */
    public enum ComponentRepeatCount {
        @SerializedName("FIRST")
        FIRST,
        @SerializedName("LAST")
        LAST
    }

    public static class ComponentStyleOverride implements Serializable {
        /**
         * Explicit no-arg constructor that Gson uses to create instances before filling the
         * fields.
         */
        public ComponentStyleOverride() {
        }

        @SerializedName("color")
        public String color;
        @SerializedName("font")
        public String font;
        @SerializedName("font_size")
        public String fontSize;
    }

    /**
     * visible and clickable default to false when absent, so a header with neither key is hidden
     * and not clickable.
     */
    public static class ComponentHeader implements Serializable {
        @SerializedName("data")
        public HeaderDataSource headerDataSource;

        @SerializedName("style")
        public String style;

        @SerializedName("visible")
        public boolean isVisible;

        @SerializedName("clickable")
        public boolean isClickable;
    }

    public static class HeaderDataSource implements Serializable {
        /**
         * Read from the key target, the only field this data source carries.
         */
        @SerializedName("target")
        public String targetScreen;

        public HeaderDataSource() {
        }
    }
}
