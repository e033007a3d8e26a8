/*
 * Turns parsed screen configuration entries (ZappScreen components) into ComponentMetaData by
 * matching each one against a FamilyEntity catalogue of components and cells.
 * createMetadataForComponent is the main path. It copies rules, data source and advertising
 * settings, then resolves the chosen cell, builds a ComponentStyle through createComponentStyle
 * and passes the result to CellDataMapper for cell-level decoration. Separate builders produce
 * section-picker inner components, headers, and banner entries derived from a parent's ad
 * settings. The static lookups findComponent and findComponentByCellStyle are shared with
 * ScreenDataMapper, which drives the per-screen iteration, and the device size name is read once
 * at construction for header padding.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import android.text.TextUtils;

import com.calletro.genericapp.components.model.ComponentHeaderMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.exceptions.ComponentNotFoundException;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.zapp.model.DataSource;

import java.util.HashMap;
import java.util.Map;

public class ComponentDataMapper {
    /**
     * Sentinel cell style meaning that no cell is resolved; when createMetadataForComponent sees
     * it, it returns early with only parent-level data.
     */
    private static final String UNDEFINED_CELL_STYLE = "undefined_cell_style";

    private final WebUrlDecoder webUrlDecoder;
    /**
     * Size-bucket name from ScreenSizeHelper, fixed when the mapper is built; it is used only to
     * pick the per-screen side padding for headers.
     */
    private final String screenName;
    private final CellDataMapper cellDataMapper;

    public ComponentDataMapper(CellDataMapper cellDataMapper, WebUrlDecoder webUrlDecoder) {
        this.cellDataMapper = cellDataMapper;
        this.webUrlDecoder = webUrlDecoder;
        screenName = new ScreenSizeHelper(OSUtil.isTablet()).getName();
    }

    /**
     * Upper-cases the name before the lookup, so "header" and "HEADER" find the same entry. It
     * throws ComponentNotFoundException instead of returning null, and a null name fails with a
     * NullPointerException from toUpperCase.
     */
    static FamilyEntity.Component findComponent(String componentName, FamilyEntity familyEntity) {
        componentName = componentName.toUpperCase();
        FamilyEntity.Component component = familyEntity.getComponentList().get(componentName);
        if (component == null) {
            throw new ComponentNotFoundException(String.format(
                    "The %s was not found. Please check your XML", componentName));
        }
        return component;
    }

    /**
     * Linear scan that returns the first component, in the list's iteration order, that defines a
     * cell with the given style name. Unlike findComponent, it returns null when nothing matches
     * instead of throwing.
     */
    public static FamilyEntity.Component findComponentByCellStyle(String cellStyleName, FamilyEntity familyEntity) {
        for (FamilyEntity.Component component : familyEntity.getComponentList()) {
            if (component.getCell(cellStyleName) != null) {
                return component;
            }
        }
        return null;
    }

    /**
     * Builds the metadata for one configured component. The steps run in a fixed order: base rules
     * and tab settings, then data-source type and id, advertising, group repeat settings, optional
     * catalogue flags, the component type, and finally cell resolution and styling. Group
     * components and components without a cell style stop before cell resolution.
     */
    ComponentMetaData createMetadataForComponent(ZappScreen.ZappUiComponent zappComponent, FamilyEntity.Component componentReference){
        ComponentMetaData componentMetaData = new ComponentMetaData();
        ZappScreen.Styles zappStyle = zappComponent.styles;

        String cellStyle;
        // Only the first configured cell style is used; a missing or empty list yields the
        // sentinel, which later skips the cell lookup.
        if (zappStyle.cellStyles != null && !zappStyle.cellStyles.isEmpty()) {
            cellStyle = zappStyle.cellStyles.get(0);
        } else {
            cellStyle = UNDEFINED_CELL_STYLE;
        }

        DataSource zappDataSource = zappComponent.dataSource;
        ZappScreen.ComponentRules componentRules = zappComponent.rules;

        componentMetaData.setLayoutFamily(zappStyle.family);
        componentMetaData.setCelllayout(cellStyle);
        // An absent or empty limit becomes 0 and "20" gives 20, but a non-numeric value such as
        // "ten" makes Integer.valueOf throw NumberFormatException.
        componentMetaData.setMaxItemsNum(StringUtil.isNotEmpty(componentRules.itemsLimit) ? Integer.valueOf(componentRules.itemsLimit) : 0);
        componentMetaData.setCellPlaceholder(componentReference.getCellPlaceholder());
        componentMetaData.setTargetScreen(zappDataSource.targetScreen);
        // -1 marks that no default tab is set; any other value is shifted down by one, so a
        // configured 3 becomes index 2.
        if (zappComponent.styles.defaultTab != -1) {
            componentMetaData.setDefaultIndex(zappComponent.styles.defaultTab - 1);
        }
        componentMetaData.setTabStyle(zappComponent.styles.tabStyle);
        componentMetaData.setTabOverlay(zappComponent.styles.isTabOverlay);
        componentMetaData.setOffscreenPageLimit(zappComponent.styles.offscreenPageLimit);

        // HANDLE DATA SOURCE.

        DataSource.ZappDataSourceType zappDataSourceType = zappDataSource.getDataSourceType();

        // The type was captured above, before this branch clears it on the shared DataSource
        // object, so the WEB_URL check further down still sees the original type. Banners get no
        // source type at all.
        if (zappComponent.type == ZappScreen.ZappComponentType.BANNER) {
            zappDataSource.setDataSourceType(null);
        } else if (zappDataSource.getDataSourceType() != null) {
            // Example: a CATEGORY source of "1234" keeps CATEGORY through fromName, while a source
            // of "sports-news" is switched to ATOM_FEED.
            if ((zappDataSourceType == DataSource.ZappDataSourceType.CATEGORY
                    || zappDataSourceType == DataSource.ZappDataSourceType.COLLECTION)
                    && !TextUtils.isDigitsOnly(zappDataSource.source)) {
                // If this component is using a slug and not an id we need to fallback to ATOM_FEED
                // type and not CATEGORY OR COLLECTION which expect an id.
                componentMetaData.setSourceType(ComponentMetaData.DataSourceType.ATOM_FEED);
            } else {
                componentMetaData.setSourceType(ComponentMetaData.DataSourceType.fromName(zappDataSourceType.name()));
            }
        } else if (StringUtil.isNotEmpty(zappDataSource.source)){
            componentMetaData.setSourceType(ComponentMetaData.DataSourceType.ATOM_FEED);
        }

        // A source takes precedence over an ad provider on the data source; the data source's ad
        // fields are read only when the source is empty.
        if (StringUtil.isNotEmpty(zappDataSource.source)) {
            if(zappDataSourceType == DataSource.ZappDataSourceType.WEB_URL){
                // WEB_URL sources are stored after passing through the WebUrlDecoder; every other
                // type keeps the raw source string as its id.
                componentMetaData.setDataSourceId(webUrlDecoder.parseAndDecode(zappDataSource.source));
            }else {
                componentMetaData.setDataSourceId(zappDataSource.source);
            }
        } else if (StringUtil.isNotEmpty(zappDataSource.ad_provider)) {
            componentMetaData.setAdProvider(zappDataSource.ad_provider);
            componentMetaData.setAdUnitId(zappDataSource.ad_unit_id);
        }

        // Advertising is applied after the data source, so when insertBanner is true its provider
        // and unit id replace any that were set from the data source above.
        if (zappComponent.advertising != null) {
            componentMetaData.setInsertBanner(zappComponent.advertising.insertBanner);
            if (zappComponent.advertising.insertBanner) {
                componentMetaData.setAdProvider(zappComponent.advertising.ad_provider);
                componentMetaData.setAdUnitId(zappComponent.advertising.ad_unit_id);
            }
            if (StringUtil.isNotEmpty(zappComponent.advertising.adRepeatCount)) {
                // The repeat count goes through the lenient parser, so "3" gives 3 and an
                // unparsable value gives 0 rather than throwing.
                componentMetaData.setAdRepeatCount(getIntFromString(zappComponent.advertising.adRepeatCount));
            }
            // Only the first ad cell style is kept; createBannerFromComponentMetaData later
            // resolves it as a cell name on the banner component.
            if (zappComponent.advertising.adCellStyles != null && !zappComponent.advertising.adCellStyles.isEmpty()) {
                componentMetaData.setAdCellLayout(zappComponent.advertising.adCellStyles.get(0));
            }
        }

        // Group components carry only container data here. Forcing the sentinel makes the method
        // return before the cell lookup, and ScreenDataMapper fills in the group's children.
        if (ZappScreen.ZappComponentType.GROUP.equals(zappComponent.type)) {
            handleRepeatPattern(zappComponent, componentMetaData);
            cellStyle = UNDEFINED_CELL_STYLE;
        }

        // Each of these catalogue flags is copied only when it is defined, otherwise the
        // metadata's own default stays.
        if (componentReference.isVertical() != null) {
            componentMetaData.setIsVertical(componentReference.isVertical());
        }

        if(componentReference.isSetClipToPadding() != null){
            componentMetaData.setClipToPadding(componentReference.isSetClipToPadding());
        }

        if(componentReference.getImageJsonKey() != null){
            componentMetaData.setImageJsonKey(componentReference.getImageJsonKey());
        }

        // Uses the renamed type from getComponentType, so a SCREEN_PICKER entry is typed TAB_SWIPE
        // here.
        ComponentMetaData.ComponentType componentType = getComponentType(componentReference.getName());

        componentMetaData.setComponentType(componentType);


        // undefined_cell_style the case where the metadata object is about a parent data only.
        if (UNDEFINED_CELL_STYLE.equals(cellStyle)) {
            // Early return: no component style or component map is set on this metadata, so group
            // and style-less components come back without them.
            return componentMetaData;
        }
        // Any cell style with no matching cell, including an empty one, fails this check.
        FamilyEntity.Cell cell = componentReference.getCell(cellStyle);
        // A named cell style that the catalogue entry lacks aborts the whole mapping.
        if (cell == null) {
            throw new ComponentNotFoundException(String.format(
                    "The %s was not found. Please check your XML", cellStyle));
        }

        componentMetaData.setComponentStyle(createComponentStyle(zappComponent, componentReference, cell));
        componentMetaData.setComponentMap(zappComponent.componentMap);

        // The final object is whatever CellDataMapper returns after decorating this metadata with
        // the resolved cell.
        return cellDataMapper.decorateWithCellMetadata(componentMetaData, cell);
    }

    /**
     * Copies the group's repeat count and pattern from its rules; it is called only for GROUP
     * components.
     */
    private void handleRepeatPattern(ZappScreen.ZappUiComponent zappComponent, ComponentMetaData componentMetaData) {
        componentMetaData.setRepeatNum(zappComponent.rules.repeatNum);
        componentMetaData.setRepeatPattern(zappComponent.rules.repeatPatternType);
    }

    /**
     * Builds the visual style for a resolved cell: column count, layouts, bottom padding, banner
     * background and divider, all taken for the current device size.
     */
    private ComponentStyle createComponentStyle(ZappScreen.ZappUiComponent zappComponent, FamilyEntity.Component referencedComponent, FamilyEntity.Cell cell) {
        ComponentStyle componentStyle = new ComponentStyle();
        // The cell's per-size screen entry is chosen from the device's tablet flag.
        FamilyEntity.Screen screen = cell.getScreen(new ScreenSizeHelper(OSUtil.isTablet()).getName());

        // A cell-level column count of 0 means unset and falls back to the component's count. For
        // example, cell 0 and component 2 gives 2 columns, while cell 3 gives 3.
        componentStyle.setNumOfColumns(screen.getColumnsFromCell()!=0 ?
                screen.getColumnsFromCell() : referencedComponent.getColumnsFromComponent());
        componentStyle.setComponentLayout(cell.getLayoutComponent());
        componentStyle.setCellLayoutName(getCellLayoutName(cell));

        boolean shouldShowBottomPadding = referencedComponent.showBottomPadding();
        // Bottom padding is only ever switched on here; a false value leaves the style's default
        // untouched.
        if(shouldShowBottomPadding){
            componentStyle.setShowBottomPadding(referencedComponent.showBottomPadding());
        }

        // START background banner
        if (zappComponent.styles != null) {
            componentStyle.setBannerType(zappComponent.styles.bannerType);
            if (zappComponent.styles.backgroundBanner) {
                componentStyle.setBackgroundColor(zappComponent.styles.backgroundColor);
                // Font size is picked by device class: the tablet value on tablets and the phone
                // value otherwise.
                componentStyle.setBackgroundFontSize((OSUtil.isTablet())?
                        zappComponent.styles.backgroundTabletFontSize : zappComponent.styles.backgroundPhoneFontSize);
                componentStyle.setBackgroundLabelText(zappComponent.styles.backgroundLabelText);
                componentStyle.setBackgroundLabelColor(zappComponent.styles.backgroundLabelColor);
                componentStyle.setBackgroundLabelFont(zappComponent.styles.backgroundLabelFont);
            }
        }
        if (zappComponent.advertising != null) {
            if (StringUtil.isNotEmpty(zappComponent.advertising.ad_provider)) {
                componentStyle.setBannerType(zappComponent.advertising.bannerType);
                if (zappComponent.advertising.backgroundBanner) {
                    componentStyle.setBackgroundColor(zappComponent.advertising.backgroundColor);
                    componentStyle.setBackgroundFontSize((OSUtil.isTablet())?
                            zappComponent.advertising.backgroundTabletFontSize : zappComponent.advertising.backgroundPhoneFontSize);
                    componentStyle.setBackgroundLabelText(zappComponent.advertising.backgroundLabelText);
                    componentStyle.setBackgroundLabelColor(zappComponent.advertising.backgroundLabelColor);
                    componentStyle.setBackgroundLabelFont(zappComponent.advertising.backgroundLabelFont);
                }
            }
        }
        // END background banner

        componentStyle.setDividerHeight(screen.getDivider());
        return  componentStyle;
    }

    /**
     * Builds metadata for the component shown inside a section picker. It uses the first cell body
     * style rather than the cell styles, a fixed "image_base" placeholder, and the catalogue name
     * as the component type without the renaming done by getComponentType.
     */
    ComponentMetaData createMetadataForSectionPickerInnerComponent(
            ZappScreen.ZappUiComponent zappComponent, FamilyEntity.Component componentReference){

        ComponentMetaData componentMetaData = new ComponentMetaData();
        // Requires a non-empty cellBodyStyles list.
        FamilyEntity.Cell cell = componentReference.getCell(zappComponent.styles.cellBodyStyles.get(0));
        componentMetaData.setMaxItemsNum(StringUtil.isNotEmpty(zappComponent.rules.itemsLimit) ? Integer.valueOf(zappComponent.rules.itemsLimit) : 0);
        componentMetaData.setCellPlaceholder("image_base");
        componentMetaData.setTargetScreen(zappComponent.dataSource.targetScreen);
        componentMetaData.setComponentType(ComponentMetaData.ComponentType.valueOf(componentReference.getName()));

        ComponentStyle componentStyle = createComponentStyle(zappComponent, componentReference, cell);
        if (cell.getName().equals("SCREEN_PICKER")) {
            componentStyle.setCellLayoutName(getCellLayoutName(cell));
        }
        componentMetaData.setComponentStyle(componentStyle);

        return  cellDataMapper.decorateWithCellMetadata(componentMetaData, cell);
    }

    /**
     * Builds header metadata from the component's header settings and its resolved header cell. If
     * that cell names another layout component, a custom header entry is built from that
     * component's matching cell.
     */
    ComponentHeaderMetaData createMetadataForHeader(ZappScreen.ZappUiComponent zappComponent,FamilyEntity familyEntity,
                                                           FamilyEntity.Cell cell) {

        ZappScreen.ComponentHeader headerData = zappComponent.styles.header;
        ComponentHeaderMetaData componentHeaderMetaData;

        componentHeaderMetaData = new ComponentHeaderMetaData();
        // The background colour is a fixed key string, not a value from the configuration.
        componentHeaderMetaData.setBackgroundColor("header_content_background");
        componentHeaderMetaData.setShowTitle(headerData.isVisible);
        // The header is clickable if either the cell or the header configuration says so; the
        // header flag is consulted only when the cell is not clickable.
        componentHeaderMetaData.setClickable(cell.isClickable()?cell.isClickable():headerData.isClickable);

        if (headerData.headerDataSource  != null) {
            ZappScreen.HeaderDataSource zappDataSource = headerData.headerDataSource;
            componentHeaderMetaData.setTargetScreen(zappDataSource.targetScreen);
        }

        // Side padding comes from the cell's entry for the size name fixed at construction.
        componentHeaderMetaData.setSidePadding(cell.getScreen(screenName).getSidePadding());

        String layoutComponent = cell.getLayoutComponent();
        String layout = cell.getLayout();

        if(layoutComponent !=null){
            // findComponent throws when the name is unknown, so an invalid layout component aborts
            // header creation rather than just skipping the custom header.
            FamilyEntity.Component referencedComponent = findComponent(layoutComponent, familyEntity);
            if(referencedComponent != null){
                // The header cell is looked up by this cell's layout name on the referenced
                // component; without a match, no custom header is attached.
                FamilyEntity.Cell headerCell = referencedComponent.getCell(layout);
                if(headerCell != null){
                    ComponentMetaData.ComponentType componentType = ComponentMetaData.ComponentType.valueOf(referencedComponent.getName());
                    ComponentMetaData customHeader = new ComponentMetaData();
                    customHeader.setComponentType(componentType);

                    ComponentStyle componentStyle = new ComponentStyle();
                    componentStyle.setComponentLayout(headerCell.getLayoutComponent());
                    customHeader.setComponentStyle(componentStyle);

                    // The custom header gets a component map holding an empty "styles" map, so
                    // reading that key yields a map rather than nothing.
                    Map<String, Object> styles = new HashMap<>();
                    styles.put("styles", new HashMap<String, String>());
                    customHeader.setComponentMap(styles);

                    componentHeaderMetaData.setCustomHeaderMetaData(customHeader);
                }
            }
        }

        // The layout name is set whether or not a custom header was built.
        componentHeaderMetaData.setComponentLayout(layout);
        return componentHeaderMetaData;
    }

    /**
     * Prefers the cell's layout name and falls back to its layout id when the layout is empty.
     */
    private String getCellLayoutName(FamilyEntity.Cell cell) {
        return StringUtil.isNotEmpty(cell.getLayout()) ? cell.getLayout() : cell.getLayoutId();
    }

    /**
     * Three catalogue names are special-cased: SCREEN_PICKER becomes TAB_SWIPE, HTML_TICKER
     * becomes WEB_VIEW, and CONSUMPTION stays CONSUMPTION. Any other name must match a
     * ComponentType constant exactly, or valueOf throws IllegalArgumentException.
     */
    private ComponentMetaData.ComponentType getComponentType(String componentName) {
         return componentName.equals("SCREEN_PICKER") ?
                 ComponentMetaData.ComponentType.TAB_SWIPE :
                 componentName.equals("HTML_TICKER") ?
                         ComponentMetaData.ComponentType.WEB_VIEW : componentName.equals("CONSUMPTION") ?
                         ComponentMetaData.ComponentType.CONSUMPTION : ComponentMetaData.ComponentType.valueOf(componentName);
    }

    /**
     * Lenient parse: empty or non-numeric input gives 0. For example, "4" gives 4 and "4a" gives
     * 0.
     */
    private int getIntFromString(String numAsString) {
        if (StringUtil.isNotEmpty(numAsString)) {
            try {
                return Integer.parseInt(numAsString);
            } catch (NumberFormatException ignore) {
            }
        }
        return 0;
    }

    /**
     * Builds a BANNER entry from a parent component's ad settings. The ad cell style stored by
     * createMetadataForComponent is resolved on the given component, and the parent's style
     * supplies the background banner fields. The parent must carry a component style, which is set
     * only when a cell was resolved.
     */
    ComponentMetaData createBannerFromComponentMetaData(ComponentMetaData parentComponentMetaData, FamilyEntity.Component yogaComponent) {
        ComponentMetaData componentMetaData = new ComponentMetaData();

        ComponentStyle componentStyle = new ComponentStyle();
        ComponentStyle parentComponentStyle = parentComponentMetaData.getComponentStyle();
        componentStyle.setCellLayoutName(getCellLayoutName(yogaComponent.getCell(parentComponentMetaData.getAdCellLayout())));
        componentMetaData.setComponentStyle(componentStyle);

        componentStyle.setBannerType(parentComponentStyle.getBannerType());
        componentStyle.setBackgroundLabelColor(parentComponentStyle.getBackgroundLabelColor());
        componentStyle.setBackgroundLabelText(parentComponentStyle.getBackgroundLabelText());
        componentStyle.setBackgroundFontSize(parentComponentStyle.getBackgroundFontSize());
        componentStyle.setBackgroundColor(parentComponentStyle.getBackgroundColor());
        componentStyle.setBackgroundLabelFont(parentComponentStyle.getBackgroundLabelFont());

        componentMetaData.setAdUnitId(parentComponentMetaData.getAdUnitId());
        componentMetaData.setAdProvider(parentComponentMetaData.getAdProvider());
        componentMetaData.setComponentType(ComponentMetaData.ComponentType.BANNER);

        componentMetaData.setSidePadding(parentComponentMetaData.getSidePadding());
        // The banner's cell layout is the parent's cell layout name, not the ad cell resolved
        // above.
        componentMetaData.setCelllayout(parentComponentStyle.getCellLayoutName());

        componentMetaData.setLayoutFamily(parentComponentMetaData.getLayoutFamily());

        return componentMetaData;
    }
}
