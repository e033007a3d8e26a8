/*
 * Keeps a screen node's settings as plain fields and nests child nodes in a list, so a whole
 * screen is one tree. Several getters repair null fields on read: the child list, the style and
 * the raw map are created empty when missing; the empty-component type falls back to NONE; the
 * direction falls back to the app-wide setting. DataSourceType.fromName turns names from
 * configuration into constants, ignoring case. The copy constructor gives a new key with its own
 * child list, and its own map when the source had one.
 */
package com.calletro.genericapp.components.model;

import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.components.styles.RepeatPattern;
import com.calletro.genericapp.components.styles.TabStyle;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One node of a UI-builder screen: what it is (component type), where its items come from (data
 * source type and id), how it looks (style, cell layout, paddings, ratios) and its child
 * components. The screen itself is the root node, usually a COMPOSITE_COMPONENT_LIST whose
 * children are the rows of the screen.
 *
 * Instances travel as JSON (Gson) between screens. Equality is identity: views and loaders use
 * instances as map keys and compare them by reference, so equals and hashCode are not overridden.
 */
public class ComponentMetaData implements Serializable {

    /**
     * What a component shows. The order of the constants also gives the row view types of the
     * composite list.
     */
    public enum ComponentType {
        /**
         * Ordinals give the view types, so inserting or moving a constant changes the view type of
         * every constant after it.
         */
        COMPOSITE_COMPONENT_LIST,
        DYNAMIC_COMPONENT_LIST,
        GENERIC_COMPONENT,
        LIST,
        GRID,
        RECYCLER_VIEW,
        HORIZONTAL_LIST,
        CAROUSEL,
        HERO,
        BUTTON,
        IMAGE_VIEW,
        WEB_VIEW,
        HTML_TICKER,
        BANNER,
        USER_ACCOUNT,
        HEADER,
        GROUP,
        GROUP_INFO,
        SECTION_PICKER,
        SCREEN_PICKER,
        TAB_SWIPE,
        SELECTOR,
        TAB_SELECTOR,
        SEARCH_COMPONENT,
        DOUBLE_COLUMN,
        CONSUMPTION,
        LOADING_PLACEHOLDER,
        // React Native components
        MATCH_BOX,
        NEXT_GP,
        STANDINGS,
        FIXTURES,
        LIVE_TICKER,
        SQUAD,
        TOP_PLAYER,
        TRANSFERS,
        LIVE_MATCH,
        INFO,
        STATS,
        FIXTURES_MOTORSPORT_CALENDAR,
        FIXTURES_MOTORSPORT_SCHEDULE,
        FIXTURES_TENNIS_CALENDAR,
        FIXTURES_TENNIS_GRAND_SLAM_CALENDAR,
        RN_INLINE_VIDEO,
        BASKETBALL_MATCHBOX,
        TABOOLA_FEED,
        SHARE_ALL_COMPONENT
    }

    /**
     * Where a component's items come from. The first four names match
     * DataSource.ZappDataSourceType, which is mapped by name.
     */
    public enum DataSourceType {
        ATOM_FEED,
        CATEGORY,
        COLLECTION,
        WEB_URL,
        ITEM_LIST,
        CHANNEL,
        PRELOADED_DATA,
        BROADCASTERS,
        DOWNLOADS;

        /**
         * The constant with that name, ignoring case; null for a null, empty or unknown name.
         */
        public static DataSourceType fromName(String name) {
            // A name of only spaces that passes this check trims to "", which no constant matches,
            // so it also yields null.
            if (StringUtil.isEmpty(name)) {
                return null;
            }
            for (DataSourceType type : values()) {
                // Example: " Atom_Feed " trims to "Atom_Feed", which equals "ATOM_FEED" ignoring
                // case, so ATOM_FEED is returned.
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * What a dynamic list does with a component that has no items: nothing (NONE), or show the
     * empty text.
     */
    public enum EmptyComponentType {
        NONE,
        FORCE_DISPLAY_EMPTY_TEXT
    }

    /**
     * Null until set; nothing in this class gives it a default.
     */
    private ComponentType componentType;
    /**
     * Null when unset, and also when fromName was given an unknown name.
     */
    private DataSourceType sourceType;
    private String dataSourceId;
    /**
     * Starts empty. setComponents may store null, which getComponents then replaces.
     */
    private ArrayList<ComponentMetaData> components = new ArrayList<>();
    /**
     * Has no setter; it gets a value only from deserialization or the copy constructor.
     */
    private String dataSourceUiTag;
    private String title;
    private String targetScreen;
    /**
     * Has no setter; it gets a value only from deserialization or the copy constructor.
     */
    private String screenID;
    private String layoutFamily;
    private String cellLayout;
    private ComponentHeaderMetaData header;
    private ComponentStyle componentStyle = new ComponentStyle();
    /**
     * Null until set or until getComponentMap first creates it.
     */
    private Map<String, Object> componentMap;
    /**
     * Has no setter; it is filled only by deserialization or copying, and may be null.
     */
    private DynamicRowsMetaData dynamicRowsMetaData;
    /**
     * Has no setter; a null here is read as NONE by getEmptyComponentType.
     */
    private EmptyComponentType emptyComponentType = EmptyComponentType.NONE;
    private String emptyText;
    /**
     * The side, left, right, top, bottom and top-bottom paddings are stored separately, and this
     * class never combines them. Each is 0 when unset.
     */
    private int sidePadding;
    private int leftPadding;
    private int rightPadding;
    private int topPadding;
    private int bottomPadding;
    private int topBottomPadding;
    private int innerSpacing;
    /**
     * Both ratios are 0 when unset.
     */
    private float aspectRatio;
    private float cellAspectRatio;
    private String cellPlaceholder;
    private String backgroundColor;
    /**
     * Has no setter; it gets a value only from deserialization or the copy constructor.
     */
    private String backgroundImageKey;
    private String imageJsonKey;
    private int maxItemsNum;
    private String showId;
    private int defaultIndex;
    /**
     * Boxed so that null, meaning not given, differs from an explicit 0.
     */
    private Integer offscreenPageLimit;
    private TabStyle tabStyle = TabStyle.TOP;
    private boolean tabOverlay;
    private String analyticsScreenType;
    private String analyticsScreenName;
    /**
     * Has no setter; getDisplayOneSection reads it.
     */
    private boolean displayOneSection;
    /**
     * Defaults to NO_REPEAT, with repeatNum 0.
     */
    private RepeatPattern repeatPattern = RepeatPattern.NO_REPEAT;
    private int repeatNum;
    private boolean usingParentData;
    /**
     * Unlike the other flags, clickable and vertical default to true.
     */
    private boolean clickable = true;
    private boolean vertical = true;
    private boolean clipToPadding;
    /**
     * This and the next four carousel settings have getters but no setters, so only
     * deserialization or the copy constructor sets them. The page cell number defaults to 1, the
     * flags to false.
     */
    private boolean compositeCarousel;
    private boolean carouselStartScrollingAuto;
    private boolean notCycleCarousel;
    private boolean carouselIndicator;
    private float carouselPageCellNumber = 1f;
    private boolean insertBanner;
    private int adRepeatCount;
    private String adUnitId;
    private String adProvider;
    private String adCellLayout;
    /**
     * Neither this nor the next flag has a setter.
     */
    private boolean addParentAsFirstCell;
    private boolean parentCellUnclickable;
    /**
     * Defaults to -1, so an unset rate differs from an explicit 0.
     */
    private int refreshRate = -1;
    private boolean showRefreshBubble;
    /**
     * Has no setter; only deserialization or copying sets it.
     */
    private boolean validationLockEnabled;
    /**
     * Null means the app's direction (AppData "isRtl").
     */
    private Boolean rtl;

    /**
     * Gson uses a no-arg constructor when one exists, so deserialized nodes start from the field
     * defaults above. Fields given as JSON null become null, which the repairing getters handle
     * for the list, style, map and empty type.
     */
    public ComponentMetaData() {
    }

    /**
     * A new component (a distinct key) with the same settings. The child list is a new list of the
     * same children; style, header, map and rows settings are shared.
     */
    public ComponentMetaData(ComponentMetaData other) {
        // other must not be null. Primitives and strings are copied by value; the header, style
        // and rows settings are the same objects, so changes made through them show in both nodes.
        this.componentType = other.componentType;
        this.sourceType = other.sourceType;
        this.dataSourceId = other.dataSourceId;
        this.dataSourceUiTag = other.dataSourceUiTag;
        this.title = other.title;
        this.targetScreen = other.targetScreen;
        this.screenID = other.screenID;
        this.layoutFamily = other.layoutFamily;
        this.cellLayout = other.cellLayout;
        this.header = other.header;
        this.componentStyle = other.componentStyle;
        this.componentMap = other.componentMap;
        this.dynamicRowsMetaData = other.dynamicRowsMetaData;
        this.emptyComponentType = other.emptyComponentType;
        this.emptyText = other.emptyText;
        this.sidePadding = other.sidePadding;
        this.leftPadding = other.leftPadding;
        this.rightPadding = other.rightPadding;
        this.topPadding = other.topPadding;
        this.bottomPadding = other.bottomPadding;
        this.topBottomPadding = other.topBottomPadding;
        this.innerSpacing = other.innerSpacing;
        this.aspectRatio = other.aspectRatio;
        this.cellAspectRatio = other.cellAspectRatio;
        this.cellPlaceholder = other.cellPlaceholder;
        this.backgroundColor = other.backgroundColor;
        this.backgroundImageKey = other.backgroundImageKey;
        this.imageJsonKey = other.imageJsonKey;
        this.maxItemsNum = other.maxItemsNum;
        this.showId = other.showId;
        this.defaultIndex = other.defaultIndex;
        this.offscreenPageLimit = other.offscreenPageLimit;
        this.tabStyle = other.tabStyle;
        this.tabOverlay = other.tabOverlay;
        this.analyticsScreenType = other.analyticsScreenType;
        this.analyticsScreenName = other.analyticsScreenName;
        this.displayOneSection = other.displayOneSection;
        this.repeatPattern = other.repeatPattern;
        this.repeatNum = other.repeatNum;
        this.usingParentData = other.usingParentData;
        this.clickable = other.clickable;
        this.vertical = other.vertical;
        this.clipToPadding = other.clipToPadding;
        this.compositeCarousel = other.compositeCarousel;
        this.carouselStartScrollingAuto = other.carouselStartScrollingAuto;
        this.notCycleCarousel = other.notCycleCarousel;
        this.carouselIndicator = other.carouselIndicator;
        this.carouselPageCellNumber = other.carouselPageCellNumber;
        this.insertBanner = other.insertBanner;
        this.adRepeatCount = other.adRepeatCount;
        this.adUnitId = other.adUnitId;
        this.adProvider = other.adProvider;
        this.adCellLayout = other.adCellLayout;
        this.addParentAsFirstCell = other.addParentAsFirstCell;
        this.parentCellUnclickable = other.parentCellUnclickable;
        this.refreshRate = other.refreshRate;
        this.showRefreshBubble = other.showRefreshBubble;
        this.validationLockEnabled = other.validationLockEnabled;
        // A null here is copied as null, so the copy also follows the app's direction.
        this.rtl = other.rtl;
        // The copy gets a new list holding the same child instances: adding or removing children
        // affects one node, but editing a child affects both.
        this.components = other.components != null ? new ArrayList<>(other.components) : new ArrayList<ComponentMetaData>();
        // The plain field copy above is replaced by a new HashMap of the same entries, so keys put
        // into the copy's map leave the original's map unchanged; the values themselves are
        // shared.
        if (other.componentMap != null) {
            this.componentMap = new HashMap<>(other.componentMap);
        }
    }

    /**
     * Never null: a node without children gives an empty list (also after Gson read a null).
     */
    public ArrayList<ComponentMetaData> getComponents() {
        // The created list is stored, so later additions through it stay on this node.
        if (components == null) {
            components = new ArrayList<>();
        }
        return components;
    }

    public void setComponents(ArrayList<ComponentMetaData> components) {
        // Stores the caller's list itself, so later changes to that list show here.
        this.components = components;
    }

    public void addComponent(ComponentMetaData component) {
        // Goes through the getter so it works even after a null list was stored.
        getComponents().add(component);
    }

    public boolean isRTL() {
        // Example: with rtl null and an RTL app, this is true; after setRTL(false) it is false
        // whatever the app setting.
        return rtl != null ? rtl : AppData.isRTL();
    }

    public void setRTL(boolean rtl) {
        // Once called, the node stops following the app's direction, and this setter cannot bring
        // back null.
        this.rtl = rtl;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }

    public DataSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(DataSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceUiTag() {
        return dataSourceUiTag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetScreen() {
        return targetScreen;
    }

    public void setTargetScreen(String targetScreen) {
        this.targetScreen = targetScreen;
    }

    public String getScreenID() {
        return screenID;
    }

    public String getLayoutFamily() {
        return layoutFamily;
    }

    public void setLayoutFamily(String layoutFamily) {
        this.layoutFamily = layoutFamily;
    }

    public String getCellLayout() {
        return cellLayout;
    }

    /**
     * Writes the cellLayout field that getCellLayout reads.
     */
    public void setCelllayout(String cellLayout) {
        this.cellLayout = cellLayout;
    }

    public ComponentHeaderMetaData getHeader() {
        return header;
    }

    public void setHeader(ComponentHeaderMetaData header) {
        this.header = header;
    }

    /**
     * Never null: a component without a style gets an empty one.
     */
    public ComponentStyle getComponentStyle() {
        // The new style is kept, so changes made through the returned object persist.
        if (componentStyle == null) {
            componentStyle = new ComponentStyle();
        }
        return componentStyle;
    }

    public void setComponentStyle(ComponentStyle componentStyle) {
        this.componentStyle = componentStyle;
    }

    /**
     * The component's raw JSON from the screens file (its "styles", "data", ...). Never null.
     */
    public Map<String, Object> getComponentMap() {
        // The created map is kept, so entries put into the returned map persist.
        if (componentMap == null) {
            componentMap = new HashMap<>();
        }
        return componentMap;
    }

    public void setComponentMap(Map<String, Object> componentMap) {
        this.componentMap = componentMap;
    }

    public DynamicRowsMetaData getDynamicRowsMetaData() {
        return dynamicRowsMetaData;
    }

    public EmptyComponentType getEmptyComponentType() {
        // A null field reads as NONE.
        return emptyComponentType != null ? emptyComponentType : EmptyComponentType.NONE;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public int getSidePadding() {
        return sidePadding;
    }

    public void setSidePadding(int sidePadding) {
        this.sidePadding = sidePadding;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /**
     * Reads the field written by setTopBottomPadding.
     */
    public int getTopBottonPadding() {
        return topBottomPadding;
    }

    public void setTopBottomPadding(int topBottomPadding) {
        this.topBottomPadding = topBottomPadding;
    }

    public int getInnerSpacing() {
        return innerSpacing;
    }

    public void setInnerSpacing(int innerSpacing) {
        this.innerSpacing = innerSpacing;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getCellAspectRatio() {
        return cellAspectRatio;
    }

    public void setCellAspectRatio(float cellAspectRatio) {
        this.cellAspectRatio = cellAspectRatio;
    }

    public String getCellPlaceholder() {
        return cellPlaceholder;
    }

    public void setCellPlaceholder(String cellPlaceholder) {
        this.cellPlaceholder = cellPlaceholder;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImageKey() {
        return backgroundImageKey;
    }

    public String getImageJsonKey() {
        return imageJsonKey;
    }

    public void setImageJsonKey(String imageJsonKey) {
        this.imageJsonKey = imageJsonKey;
    }

    public int getMaxItemsNum() {
        return maxItemsNum;
    }

    public void setMaxItemsNum(int maxItemsNum) {
        this.maxItemsNum = maxItemsNum;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    /**
     * Null means no limit was given.
     */
    public Integer getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    public void setOffscreenPageLimit(Integer offscreenPageLimit) {
        this.offscreenPageLimit = offscreenPageLimit;
    }

    public TabStyle getTabStyle() {
        return tabStyle;
    }

    public void setTabStyle(TabStyle tabStyle) {
        this.tabStyle = tabStyle;
    }

    public boolean isTabOverlay() {
        return tabOverlay;
    }

    public void setTabOverlay(boolean tabOverlay) {
        this.tabOverlay = tabOverlay;
    }

    public String getAnalyticsScreenType() {
        return analyticsScreenType;
    }

    public void setAnalyticsScreenType(String analyticsScreenType) {
        this.analyticsScreenType = analyticsScreenType;
    }

    public String getAnalyticsScreenName() {
        return analyticsScreenName;
    }

    public void setAnalyticsScreenName(String analyticsScreenName) {
        this.analyticsScreenName = analyticsScreenName;
    }

    public boolean getDisplayOneSection() {
        return displayOneSection;
    }

    public RepeatPattern getRepeatPattern() {
        return repeatPattern;
    }

    public void setRepeatPattern(RepeatPattern repeatPattern) {
        this.repeatPattern = repeatPattern;
    }

    public int getRepeatNum() {
        return repeatNum;
    }

    public void setRepeatNum(int repeatNum) {
        this.repeatNum = repeatNum;
    }

    public boolean isUsingParentData() {
        return usingParentData;
    }

    public void setUsingParentData(boolean usingParentData) {
        this.usingParentData = usingParentData;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * Writes the clickable field; a new node is clickable until this is called with false.
     */
    public void setIsClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isVertical() {
        return vertical;
    }

    /**
     * Writes the vertical field, which defaults to true.
     */
    public void setIsVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Reads clipToPadding, which is false unless set.
     */
    public boolean isSetClipToPadding() {
        return clipToPadding;
    }

    public void setClipToPadding(boolean clipToPadding) {
        this.clipToPadding = clipToPadding;
    }

    public boolean isCompositeCarousel() {
        return compositeCarousel;
    }

    /**
     * Reads carouselStartScrollingAuto.
     */
    public boolean isCarouselStartSctollingAuto() {
        return carouselStartScrollingAuto;
    }

    /**
     * Returns the notCycleCarousel flag as stored; it is false unless deserialization or a copy
     * set it.
     */
    public boolean notCycleCarousel() {
        return notCycleCarousel;
    }

    public boolean isCarouselIndicator() {
        return carouselIndicator;
    }

    /**
     * 1 unless deserialization or a copy gave another value.
     */
    public float getCarouselPageCellNumber() {
        return carouselPageCellNumber;
    }

    public boolean isInsertBanner() {
        return insertBanner;
    }

    public void setInsertBanner(boolean insertBanner) {
        this.insertBanner = insertBanner;
    }

    public int getAdRepeatCount() {
        return adRepeatCount;
    }

    public void setAdRepeatCount(int adRepeatCount) {
        this.adRepeatCount = adRepeatCount;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdProvider() {
        return adProvider;
    }

    public void setAdProvider(String adProvider) {
        this.adProvider = adProvider;
    }

    public String getAdCellLayout() {
        return adCellLayout;
    }

    public void setAdCellLayout(String adCellLayout) {
        this.adCellLayout = adCellLayout;
    }

    /**
     * This and isParentCellUnclickable read flags without setters; both are false unless
     * deserialization or a copy set them.
     */
    public boolean isAddParentAsFirstCell() {
        return addParentAsFirstCell;
    }

    public boolean isParentCellUnclickable() {
        return parentCellUnclickable;
    }

    public int getRefreshRate() {
        // -1 unless a rate was set.
        return refreshRate;
    }

    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public boolean isShowRefreshBubble() {
        return showRefreshBubble;
    }

    public void setShowRefreshBubble(boolean showRefreshBubble) {
        this.showRefreshBubble = showRefreshBubble;
    }

    public boolean isValidationLockEnabled() {
        // False unless deserialization or a copy set it; no setter exists.
        return validationLockEnabled;
    }

}
