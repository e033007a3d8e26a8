package com.calletro.genericapp.components.styles;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.Locale;

/**
 * The look of a component: the layout that holds it (component layout), the layout of each of
 * its cells (cell layout), columns, divider, paddings, refresh style and banner label settings.
 * Layout names are Android layout resource names; they are looked up as given and then in lower
 * case, so "LIST_01" finds the layout "list_01".
 */
public class ComponentStyle implements Serializable {

    private String componentLayout;
    private String cellLayoutName;
    private int numOfColumns = 1;
    private int dividerHeight;
    private String dividerBackgroundImageKey;
    private boolean showTopPadding;
    private boolean showBottomPadding;
    private boolean hideTabs;
    private RefreshComponentStyle refreshStyle;

    // Inline banner label
    private String bannerType;
    private String backgroundColor;
    private String backgroundFontSize;
    private String backgroundLabelText;
    private String backgroundLabelColor;
    private String backgroundLabelFont;

    public ComponentStyle() {
    }

    public String getComponentLayout() {
        return componentLayout;
    }

    public void setComponentLayout(String componentLayout) {
        this.componentLayout = componentLayout;
    }

    /**
     * Layout of a UI-builder component, by its layout name. 0 when there is no such layout.
     */
    public int getComponentUiBuilderLayoutId(String layoutName) {
        return getLayoutId(layoutName);
    }

    /**
     * Layout of a component outside the UI builder: the named layout, or else
     * "component_<type>_<name>", or else "component_<type>_default".
     */
    public int getComponentLayoutId(ComponentMetaData.ComponentType componentType, String layoutName) {
        int layoutId = getLayoutId(layoutName);
        if (layoutId == 0 && componentType != null) {
            String typeName = componentType.name().toLowerCase(Locale.ENGLISH);
            if (StringUtil.isNotEmpty(layoutName)) {
                layoutId = getLayoutId("component_" + typeName + "_" + layoutName);
            }
            if (layoutId == 0) {
                layoutId = getLayoutId("component_" + typeName + "_default");
            }
        }
        return layoutId;
    }

    public String getCellLayoutName() {
        return cellLayoutName;
    }

    public void setCellLayoutName(String cellLayoutName) {
        this.cellLayoutName = cellLayoutName;
    }

    /**
     * The layout of one cell, 0 when the cell layout name is not set or names no layout.
     */
    public int getCellLayoutId() {
        return getLayoutId(cellLayoutName);
    }

    /**
     * At least 1, so rows can always be cut by it.
     */
    public int getNumOfColumns() {
        return Math.max(1, numOfColumns);
    }

    public void setNumOfColumns(int numOfColumns) {
        this.numOfColumns = numOfColumns;
    }

    /**
     * In dp.
     */
    public int getDividerHeight() {
        return dividerHeight;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    /**
     * Drawable name drawn between grid cells, or null.
     */
    public String getDividerBackgroundImageKey() {
        return dividerBackgroundImageKey;
    }

    public boolean showTopPadding() {
        return showTopPadding;
    }

    public boolean showBottomPadding() {
        return showBottomPadding;
    }

    public void setShowBottomPadding(boolean showBottomPadding) {
        this.showBottomPadding = showBottomPadding;
    }

    public boolean shouldHideTabs() {
        return hideTabs;
    }

    public void setHideTabs(boolean hideTabs) {
        this.hideTabs = hideTabs;
    }

    public RefreshComponentStyle getRefreshStyle() {
        return refreshStyle;
    }

    public void setRefreshStyle(RefreshComponentStyle refreshStyle) {
        this.refreshStyle = refreshStyle;
    }

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundFontSize() {
        return backgroundFontSize;
    }

    public void setBackgroundFontSize(String backgroundFontSize) {
        this.backgroundFontSize = backgroundFontSize;
    }

    public String getBackgroundLabelText() {
        return backgroundLabelText;
    }

    public void setBackgroundLabelText(String backgroundLabelText) {
        this.backgroundLabelText = backgroundLabelText;
    }

    public String getBackgroundLabelColor() {
        return backgroundLabelColor;
    }

    public void setBackgroundLabelColor(String backgroundLabelColor) {
        this.backgroundLabelColor = backgroundLabelColor;
    }

    public String getBackgroundLabelFont() {
        return backgroundLabelFont;
    }

    public void setBackgroundLabelFont(String backgroundLabelFont) {
        this.backgroundLabelFont = backgroundLabelFont;
    }

    private static int getLayoutId(String layoutName) {
        if (StringUtil.isEmpty(layoutName)) {
            return 0;
        }
        int layoutId = OSUtil.getLayoutResourceIdentifier(layoutName);
        if (layoutId == 0) {
            layoutId = OSUtil.getLayoutResourceIdentifier(layoutName.toLowerCase(Locale.ENGLISH));
        }
        return layoutId;
    }
}
