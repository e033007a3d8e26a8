/*
 * Holds a TV screen layout as parsed by Gson, where each @SerializedName gives the JSON key,
 * together with the nested rule, style, header and data-source types its components use. The
 * screen serves its ZappUiComponent list through the Screen interface: counting, fetching by
 * index, listing, inserting and removing. Each ZappUiComponent answers the Component interface
 * from its rules and styles and resolves its data source id from its own source or from an AppData
 * property named by its ui tag. Copies made by the copy constructors share rules and styles
 * objects with the original but get their own DataSource object.
 */
package com.calletro.genericapp.androidTv;

import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.zapp.model.DataSource.ZappDataSourceType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TvZappScreen implements Screen, Serializable {

    public static final String           HOME_SCREEN_NAME                = "home_screen";

    @SerializedName("ui_components")
    public List<ZappUiComponent> uiComponents                      = new ArrayList<>();
    @SerializedName("id")
    public String                screenId;
    @SerializedName("name")
    public String                screenName;
    @SerializedName("type")
    public ZappScreenType        screenType;
    @SerializedName("styles")
    public Styles                styles;
    @SerializedName("rules")
    public ComponentRules rules;

    public TvZappScreen() {

    }

    /**
     * Copies id, name and the rules reference, and gives each component its own ZappUiComponent
     * copy, so adding or removing components on the copy leaves the source list untouched; a null
     * argument yields an empty screen.
     */
    public TvZappScreen(TvZappScreen zappScreen) {
        if (zappScreen != null) {
            screenId = zappScreen.screenId;
            screenName = zappScreen.screenName;
            rules = zappScreen.rules;

            for (ZappUiComponent uiComponent : zappScreen.uiComponents) {
                ZappUiComponent component = new ZappUiComponent(uiComponent);
                uiComponents.add(component);
            }
        }
    }


    @Override
    public boolean isHomeScreen() {
        // Compares the id, not the name, with "home_screen"; a null id gives false because equals
        // is called on the constant.
        return HOME_SCREEN_NAME.equals(getId());
    }

    @Override
    public Screen clone(){
        // Through the copy constructor the clone gets its own component list and DataSource
        // objects but shares rules and styles with this screen.
        return new TvZappScreen(this);
    }

    @Override
    public HashMap<String, Object> getScreenMap() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public Serializable getDatasource() {
        return null;
    }

    @Override
    public String getId() {
        return screenId;
    }

    @Override
    public int countComponents() {
        // A null list counts as empty.
        return uiComponents == null ? 0 : uiComponents.size();
    }

    @Override
    public boolean willUseLeanbackGrid() {
        int componentSize = countComponents();

        // A leading detail view does not count when other components follow: [DETAIL_VIEW, GRID]
        // counts as 1 and gives true, [GRID, LIST] stays 2 and gives false, and a lone DETAIL_VIEW
        // is 1 and gives true.
        if (componentSize > 1 && uiComponents.get(0).type == ZappComponentType.DETAIL_VIEW) {
            componentSize --;
        }

        return componentSize == 1;
    }

    @Override
    public Component getComponentWithIndex(int index) {
        // Any index outside 0..count-1, including on an empty list, gives null instead of
        // throwing.
        return countComponents() > 0 && index >= 0 && index < countComponents() ?
                uiComponents.get(index) : null;
    }

    @Override
    public List<Component> getComponents() {
        // A List<ZappUiComponent> is not a List<Component>, so a new list is built; it holds the
        // same component objects, so edits to them reach the screen, but adding to or removing
        // from the returned list does not.
        List<Component> components = new ArrayList<>();

        for (ZappUiComponent component : uiComponents) {
            components.add(component);
        }

        return components;
    }

    @Override
    public Component removeComponentAtIndex(int index) {
        // No range check here: an out-of-range index makes List.remove throw
        // IndexOutOfBoundsException.
        return uiComponents.remove(index);
    }

    @Override
    public void addComponentAtIndex(int index, Component component) {
        // Other Component types are dropped without notice, since the list only holds
        // ZappUiComponent; an index above the size makes List.add throw.
        if (component instanceof ZappUiComponent) {
            uiComponents.add(index, (ZappUiComponent) component);
        }
    }

    @Override
    public Serializable getSerializable() {
        return this;
    }

    /**
     * Header configuration for UiComponent
     */
    public static class ComponentHeader implements Serializable {

        @SerializedName("visible")
        public boolean isVisible;

        @SerializedName("clickable")
        public boolean isClickable;

        @SerializedName("style")
        public String  style;
    }

    /**
     * Component kinds keyed by the JSON component_type value; the "hero" key maps to CAROUSEL.
     */
    public enum ZappComponentType {
        @SerializedName("list")
        LIST,

        @SerializedName("grid")
        GRID,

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

        @SerializedName("section_picker")
        SECTION_PICKER,

        @SerializedName("detail_view")
        DETAIL_VIEW
    }

    public static class ComponentStyleOverride implements Serializable {

        @SerializedName("font_size")
        public String fontSize;

        @SerializedName("color")
        public String color;

        @SerializedName("font")
        public String font;
    }

    /**
     * Style settings used at screen level and per component; the first entry of cellStyles names
     * the card layout in getCardLayoutId.
     */
    public static class Styles implements Serializable {

        @SerializedName("family")
        public String               family;

        @SerializedName("layout")
        public String               layout;

        @SerializedName("header")
        public ComponentHeader      header;

        @SerializedName("hide_tabs")
        public boolean              hideTabs;

        @SerializedName("cell_styles")
        public List<String>         cellStyles;

        @SerializedName("cell_body_styles")
        public List<String>         cellBodyStyles;

        @SerializedName("cell_body_component_type")
        public String               cellBodyComponentType;
    }

    public enum ZappScreenType implements Serializable {
        @SerializedName("general_content")
        GENERAL,

        @SerializedName("favorites")
        FAVORITES
    }

    public static class DataSource implements Serializable {


        @SerializedName("source")
        public String                source;

        @SerializedName("type")
        public ZappDataSourceType type;

        @SerializedName("ui_tag")
        public String                uiTag;
    }

    public enum ItemAction {
        @SerializedName("INTERNAL")
        INTERNAL,

        @SerializedName("NEW_SCREEN")
        NEW_SCREEN,

        @SerializedName("BROWSER")
        BROWSER
    }

    public enum ComponentRepeatCount {
        @SerializedName("FIRST")
        FIRST,
        @SerializedName("LAST")
        LAST
    }

    public static class ComponentRules implements Serializable {

        @SerializedName("columns_num")
        public int          numOfColumns;

        @SerializedName("rows_num")
        public int                  numOfRows;

        @SerializedName("item_limit")
        public String               itemsLimit;

        @SerializedName("item_dispatch_action")
        public ItemAction    onItemClickAction;

        @SerializedName("load_children")
        public boolean              loadChildren;

        @SerializedName("repeat_count")
        public int                  repeatCount;

        @SerializedName("repeat_pattern")
        public ComponentRepeatCount repeatPattern;
    }

    /**
     * Its data field starts as an empty DataSource, so reads of dataSource fields need no null
     * check unless parsing replaces it.
     */
    public static class ZappUiComponent implements Component, Serializable {

        @SerializedName("component_type")
        public ZappComponentType type;

        @SerializedName("rules")
        public ComponentRules    rules;

        @SerializedName("styles")
        public Styles            styles;

        @SerializedName("data")
        public DataSource        dataSource = new DataSource();

        public ZappUiComponent() {

        }

        /**
         * Copies the three data-source fields into this component's own DataSource, so clearing
         * them on the copy, as createChild does, leaves the original alone; rules and styles are
         * shared references. The argument and its dataSource must be non-null.
         */
        public ZappUiComponent(ZappUiComponent component) {
            dataSource.source = component.dataSource.source;
            dataSource.uiTag = component.dataSource.uiTag;
            dataSource.type = component.dataSource.type;

            type = component.type;
            rules = component.rules;
            styles = component.styles;
        }

        /**
         * Reads straight from rules, so rules must be set; the same holds for the row and child
         * getters below.
         */
        public int getNumberOfColumns() {
            return rules.numOfColumns;
        }

        public int getNumberOfRows() {
            return rules.numOfRows;
        }

        public boolean willLoadChildren() {
            return rules.loadChildren;
        }

        public boolean isHeaderVisible() {
            return styles.header.isVisible;
        }

        public int getCardLayoutId() {
            // Only the first cell style is used, so cellStyles must hold at least one entry; the
            // header layout below reuses this result.
            String style = styles.cellStyles.get(0);
            return OSUtil.getLayoutResourceIdentifier(style);
        }

        public int getHeaderLayoutId() {
            return getCardLayoutId();
        }

        public String getDataSourceId() {
            // Null only when both source and tag are empty; otherwise the mapping below picks one.
            if (StringUtil.isEmpty(dataSource.source) && StringUtil.isEmpty(dataSource.uiTag)) {
                return null;
            }

            return attemptMappingTheUiTagToSourceId();
        }

        private String attemptMappingTheUiTagToSourceId() {
            // A non-empty source wins; otherwise the tag is looked up as an AppData property, e.g.
            // an empty source with uiTag "news" gives AppData.getProperty("news").
            return StringUtil.isNotEmpty(dataSource.source) ? dataSource.source :
                    AppData.getProperty(dataSource.uiTag);
        }


        public void setDataSourceId(String dataSourceId) {
            if (dataSource != null) {
                dataSource.source = dataSourceId;
            }
        }

        /**
         * Create clone child component nullify data source, preserve other settings
         *
         * @return clone child component
         * @see Component#createChild()
         */
        @Override
        public Component createChild() {
            // The copy constructor gives the child its own DataSource, so the clearing below
            // leaves this component's source, tag and type in place.
            ZappUiComponent component = new ZappUiComponent(this);
            component.dataSource.source = null;
            component.dataSource.uiTag = null;
            component.dataSource.type = null;

            return component;
        }

        @Override
        public ZappDataSourceType getDataSourceType() {
            return dataSource.type;
        }

        @Override
        public void setDataSourceType(ZappDataSourceType type) {
            dataSource.type = type;
        }

        public boolean isDetailView() {
            return type == ZappComponentType.DETAIL_VIEW;
        }

        public boolean isGrid() {
            return type == ZappComponentType.GRID;
        }

        @Override
        public boolean willGiveWay(final String tag) {
            // Gives way when isChildWithTaglessParent from Component accepts the tag, otherwise
            // only on a tag match.
            if (isChildWithTaglessParent(tag)) return true;

            return doesMatchTag(tag);
        }

        private boolean doesMatchTag(String tag) {
            // Case-insensitive and false without a ui tag: "News" matches "news".
            return dataSource.uiTag != null && dataSource.uiTag.equalsIgnoreCase(tag);
        }

        @Override
        public String getTag() {
            return dataSource.uiTag;
        }

        @Override
        public String getTargetScreenId() {
            return null;
        }
    }
}
