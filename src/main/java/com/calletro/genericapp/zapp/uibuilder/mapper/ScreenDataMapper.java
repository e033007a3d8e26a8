/*
 * Builds the root metadata for a whole screen: a composite list entry carrying refresh settings
 * and the padding and spacing for the current device size, with one child per configured UI
 * component. Each child comes from ComponentDataMapper.createMetadataForComponent and is then
 * adjusted by type. Headers are attached, groups gain their inner components, and section pickers
 * gain their inner body component. Screen-picker, search and consumption children copy their type,
 * layout and data source up onto the root. Components are resolved against the FamilyEntity
 * catalogue, so an unknown type name stops the mapping with ComponentNotFoundException.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import android.util.Log;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.components.styles.RefreshComponentStyle;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.calletro.util.CollectionsUtil;

import java.util.ArrayList;

public class ScreenDataMapper {
    private final ComponentDataMapper componentDataMapper;
    private final ScreenSizeHelper screenSizeHelper;

    public ScreenDataMapper(ComponentDataMapper componentDataMapper, ScreenSizeHelper screenSizeHelper) {
        this.componentDataMapper = componentDataMapper;
        this.screenSizeHelper = screenSizeHelper;
    }

    public ComponentMetaData transform(ZappScreen zappScreen, FamilyEntity familyEntity) {
        return createMetadataForScreen(zappScreen, familyEntity);
    }

    /**
     * Resolves the named component in the catalogue, throwing if it is absent, and builds a banner
     * entry from the parent's ad settings.
     */
    public ComponentMetaData createComponentMetaData(String componentName, ComponentMetaData parentComponentMetaData,
                                                     FamilyEntity familyEntity) {
        FamilyEntity.Component yogaComponent = ComponentDataMapper.findComponent(componentName, familyEntity);
        return componentDataMapper.createBannerFromComponentMetaData(parentComponentMetaData, yogaComponent);
    }

    /**
     * The root starts as a COMPOSITE_COMPONENT_LIST with a COLLECTION source and default composite
     * layouts; a screen-picker, search or consumption child can overwrite these defaults.
     */
    public ComponentMetaData createMetadataForScreen(ZappScreen zappScreen, FamilyEntity familyEntity) {
        ComponentMetaData componentMetaData = new ComponentMetaData();
        ComponentStyle componentStyle = new ComponentStyle();
        FamilyEntity.Screen screen = null;
        String screenName = screenSizeHelper.getName();

        // Without a catalogue there is no per-size screen entry and no children are built further
        // down, but the root metadata is still returned.
        if (familyEntity != null) {
            screen = familyEntity.getScreen(screenName);
        }

        componentMetaData.setLayoutFamily(zappScreen.styles.family);

        if (zappScreen.rules != null) {
            ZappScreen.ScreenRules zappScreenRules = zappScreen.rules;
            // An unparsable rate is stored as -1.
            componentMetaData.setRefreshRate(parseRefreshRate(zappScreenRules));
            // The refresh bubble shows only for the AUTO and AUTO_AND_PULL refresh types; any
            // other type, or none, leaves it off.
            componentMetaData.setShowRefreshBubble(ZappScreen.RefreshType.AUTO.equals(zappScreenRules.refreshType) || ZappScreen.RefreshType.AUTO_AND_PULL.equals(zappScreenRules.refreshType));

            RefreshComponentStyle refreshComponentStyle = new RefreshComponentStyle();

            refreshComponentStyle.setLoaderColor(zappScreenRules.loaderColor);
            refreshComponentStyle.setRefreshTextColor(zappScreenRules.refreshTextColor);
            refreshComponentStyle.setRefreshImageUrl(zappScreenRules.refreshImageUrl);
            refreshComponentStyle.setRefreshTextSize(zappScreenRules.refreshTextSize);
            refreshComponentStyle.setRefreshTextFont(zappScreenRules.refreshTextFont);
            refreshComponentStyle.setRefreshBackgroundColor(zappScreenRules.refreshBackgroundColor);
            refreshComponentStyle.setRefreshType(zappScreenRules.refreshType);

            componentStyle.setRefreshStyle(refreshComponentStyle);
        }

        if (screen != null) {
            componentMetaData.setTopBottomPadding(screen.getTopBottomPadding());
            componentMetaData.setInnerSpacing(screen.getInnerSpacing());
        }

        componentMetaData.setCelllayout("COMPOSITE_01");
        componentMetaData.setComponentType(ComponentMetaData.ComponentType.COMPOSITE_COMPONENT_LIST);
        componentMetaData.setSourceType(ComponentMetaData.DataSourceType.COLLECTION);

        if (familyEntity != null) {
            if (screen != null) {
                componentStyle.setDividerHeight(screen.getDivider());
            }
            // Bottom padding here comes from the catalogue as a whole, whereas child components
            // take it from their own component entries.
            componentStyle.setShowBottomPadding(familyEntity.showBottomPadding());
        }

        componentStyle.setComponentLayout("component_composite_list_default");

        // Children are built only when the screen lists components and a catalogue is present;
        // otherwise no component list is set on the root.
        if (zappScreen.uiComponents.size() > 0 && familyEntity != null) {

            ArrayList<ComponentMetaData> componentMetaDataList = new ArrayList<>(zappScreen.uiComponents.size());

            for (ZappScreen.ZappUiComponent zappUiComponent : zappScreen.uiComponents) {

                // Components with no type or no styles are skipped silently, whereas an unknown
                // type name throws from findComponent.
                if (zappUiComponent.type != null) {

                    FamilyEntity.Component yogaComponent = ComponentDataMapper.findComponent(zappUiComponent.type.name(), familyEntity);
                    if (zappUiComponent.styles != null) {
                        // CREATE METADATA OBJECT
                        ComponentMetaData componentMetadata = componentDataMapper.createMetadataForComponent(zappUiComponent, yogaComponent);
                        // A header is attached only when it is visible and the HEADER catalogue
                        // entry defines a cell for the header style; a missing HEADER component
                        // itself throws from findComponent.
                        if (zappUiComponent.styles.header != null && zappUiComponent.styles.header.isVisible) {
                            FamilyEntity.Cell cell = ComponentDataMapper.findComponent("HEADER", familyEntity).
                                    getCell(zappUiComponent.styles.header.style);
                            if (cell != null) {
                                componentMetadata.setHeader(componentDataMapper.createMetadataForHeader(
                                        zappUiComponent, familyEntity, cell
                                ));
                            }
                        }

                        // Dispatch uses the catalogue component name, not the configured type;
                        // components matching none of these names keep only the generic metadata.
                        if ("GROUP".equals(yogaComponent.getName())) {
                            handleGroupComponent(familyEntity, screenName, zappUiComponent, componentMetadata);
                        } else if (yogaComponent.getName().equals("SCREEN_PICKER")) {
                            // Promotes this child onto the root: the root type becomes TAB_SWIPE,
                            // and the root's layouts, data source and tab settings come from the
                            // child, so with several such children the last one processed wins.
                            // This needs the child to have a component style, which
                            // createMetadataForComponent sets only once a cell is resolved.
                            componentMetaData.setComponentType(ComponentMetaData.ComponentType.TAB_SWIPE);
                            componentMetaData.setCelllayout(componentMetadata.getComponentStyle().getComponentLayout());
                            componentStyle.setComponentLayout(componentMetadata.getComponentStyle().getComponentLayout());
                            componentStyle.setCellLayoutName(componentMetadata.getComponentStyle().getCellLayoutName());
                            componentMetaData.setDataSourceId(zappUiComponent.dataSource.source);
                            componentMetaData.setSourceType(ComponentMetaData.DataSourceType.fromName(zappUiComponent.dataSource.getDataSourceType().name()));
                            componentStyle.setHideTabs(zappUiComponent.styles.hideTabs);
                            componentMetaData.setDefaultIndex(componentMetadata.getDefaultIndex());
                            componentMetaData.setTabOverlay(componentMetadata.isTabOverlay());
                            componentMetaData.setTabStyle(componentMetadata.getTabStyle());

                        } else if (yogaComponent.getName().equals("SEARCH_COMPONENT")) {
                            // Same promotion as the screen picker, but without the tab settings
                            // and hideTabs.
                            componentMetaData.setComponentType(ComponentMetaData.ComponentType.SEARCH_COMPONENT);
                            componentMetaData.setCelllayout(componentMetadata.getComponentStyle().getComponentLayout());
                            componentStyle.setComponentLayout(componentMetadata.getComponentStyle().getComponentLayout());
                            componentStyle.setCellLayoutName(componentMetadata.getComponentStyle().getCellLayoutName());
                            componentMetaData.setDataSourceId(zappUiComponent.dataSource.source);
                            componentMetaData.setSourceType(ComponentMetaData.DataSourceType.fromName(zappUiComponent.dataSource.getDataSourceType().name()));
                        } else if (yogaComponent.getName().equals("SECTION_PICKER")) {
                            // A section picker holds its inner body component as a child of its
                            // own metadata, not of the root.
                            ComponentMetaData innerComponentMetaData = extractSectionPickerInnerComponent(
                                    familyEntity, screenName, zappUiComponent, yogaComponent);
                            componentMetadata.addComponent(innerComponentMetaData);
                        } else if (yogaComponent.getName().equals("CONSUMPTION")) {
                            // Same promotion as the screen picker, but the root type is
                            // CONSUMPTION.
                            componentMetaData.setComponentType(ComponentMetaData.ComponentType.CONSUMPTION);
                            componentMetaData.setCelllayout(componentMetadata.getComponentStyle().getComponentLayout());
                            componentStyle.setComponentLayout(componentMetadata.getComponentStyle().getComponentLayout());
                            componentStyle.setCellLayoutName(componentMetadata.getComponentStyle().getCellLayoutName());
                            componentMetaData.setDataSourceId(zappUiComponent.dataSource.source);
                            componentMetaData.setSourceType(ComponentMetaData.DataSourceType.fromName(zappUiComponent.dataSource.getDataSourceType().name()));
                            componentStyle.setHideTabs(zappUiComponent.styles.hideTabs);
                            componentMetaData.setDefaultIndex(componentMetadata.getDefaultIndex());
                            componentMetaData.setTabOverlay(componentMetadata.isTabOverlay());
                            componentMetaData.setTabStyle(componentMetadata.getTabStyle());
                        }

                        // On favorites screens each top-level child reads preloaded data,
                        // overriding the source type chosen during mapping.
                        if("favorites".equals(zappScreen.screenType)){
                            componentMetadata.setSourceType(ComponentMetaData.DataSourceType.PRELOADED_DATA);
                        }

                        componentMetaDataList.add(componentMetadata);
                    }
                }
            }

            componentMetaData.setComponents(componentMetaDataList);
        }
        componentMetaData.setComponentStyle(componentStyle);

        return componentMetaData;
    }

    /**
     * Returns -1 when the rate string cannot be parsed, including a null string, since
     * Integer.parseInt throws NumberFormatException in both cases. For example, "30" gives 30 and
     * "30s" gives -1.
     */
    private int parseRefreshRate(ZappScreen.ScreenRules zappScreenRules) {
        int refreshRate = -1;
        try {
            refreshRate = Integer.parseInt(zappScreenRules.refreshRate);
        } catch (NumberFormatException e) {
            Log.e(getClass().getName(), "Failed to parse " + zappScreenRules + " to Integer.");
        }
        return refreshRate;
    }

    /**
     * Maps each inner component of a group and adds it to the group's metadata. GROUP_INFO
     * children take the group's own data source id and source type and are flagged as using parent
     * data, and section-picker children also get their inner body component.
     */
    private void handleGroupComponent(FamilyEntity familyEntity, String screenName,
                                      ZappScreen.ZappUiComponent zappUiComponent, ComponentMetaData componentMetadata) {
        for (ZappScreen.ZappUiComponent zappUiGroupInnerComponent : CollectionsUtil.getIterationSafeList(zappUiComponent.uiComponents)) {
            FamilyEntity.Component yogaGroupInnerComponent = getGroupInnerComponent(familyEntity, zappUiGroupInnerComponent);
            ComponentMetaData internalComponentMetadata = componentDataMapper.createMetadataForComponent(
                    zappUiGroupInnerComponent, yogaGroupInnerComponent);

            // handle the case where the group has a data source, and we need to use the parent dataSource
            // instead of the child's dataSource
            if (ZappScreen.ZappComponentType.GROUP_INFO.equals(zappUiGroupInnerComponent.type)) {
                // This overwrites whatever source the child resolved for itself, so the child and
                // the group read from the same source.
                internalComponentMetadata.setUsingParentData(true);
                internalComponentMetadata.setDataSourceId(componentMetadata.getDataSourceId());
                internalComponentMetadata.setSourceType(componentMetadata.getSourceType());
            }

            componentMetadata.addComponent(internalComponentMetadata);

            // The inner section-picker entry is attached to the child after the child is already
            // in the group; since it is the same object, the group sees the addition.
            if (yogaGroupInnerComponent.getName().equals("SECTION_PICKER")) {
                ComponentMetaData sectionInnerComponentMetaData = extractSectionPickerInnerComponent(
                        familyEntity, screenName, zappUiGroupInnerComponent, yogaGroupInnerComponent);
                internalComponentMetadata.addComponent(sectionInnerComponentMetaData);
            }
        }
    }

    /**
     * GROUP_INFO children are found by their first cell style, which yields null when no component
     * defines that cell; every other child is found by its type name, which throws when unknown.
     */
    private FamilyEntity.Component getGroupInnerComponent(FamilyEntity familyEntity, ZappScreen.ZappUiComponent zappUiGroupInnerComponent) {
        return ZappScreen.ZappComponentType.GROUP_INFO.equals(zappUiGroupInnerComponent.type) ?
                ComponentDataMapper.findComponentByCellStyle(zappUiGroupInnerComponent.styles.cellStyles.get(0), familyEntity)
                : ComponentDataMapper.findComponent(zappUiGroupInnerComponent.type.name(), familyEntity);
    }

    /**
     * Builds the body component of a section picker, named by cellBodyComponentType, with the
     * refresh bubble turned off. Its top and bottom padding come from the picker's own first cell
     * for the current size name.
     */
    private ComponentMetaData extractSectionPickerInnerComponent(FamilyEntity familyEntity, String screenName,
                                                                 ZappScreen.ZappUiComponent zappUiComponent, FamilyEntity.Component yogaComponent) {
        String componentName = zappUiComponent.styles.cellBodyComponentType;
        FamilyEntity.Component yogaInnerComponent = ComponentDataMapper.findComponent(componentName, familyEntity);
        ComponentMetaData componentMetaData = componentDataMapper.createMetadataForSectionPickerInnerComponent(zappUiComponent, yogaInnerComponent);
        componentMetaData.setShowRefreshBubble(false);
        FamilyEntity.Screen screen = yogaComponent.getCell(zappUiComponent.styles.cellStyles.get(0)).getScreen(screenName);
        componentMetaData.setTopBottomPadding(screen.getTopBottomPadding());
        return componentMetaData;
    }
}
