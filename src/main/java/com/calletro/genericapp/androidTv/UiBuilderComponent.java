/*
 * Adapts a ZappScreen.ZappUiComponent to the Component interface for the TV UI. Style names from
 * the component are turned into layout ids by a StyleMapper, paired with a family that starts as
 * "FAMILY_1" until setFamily replaces it; whether children load comes from setLoadChildren, not
 * from the component's rules. Missing rules or styles fall back to defaults instead of failing,
 * and createChild builds an independent child through a JSON round trip before clearing its data
 * source.
 */
package com.calletro.genericapp.androidTv;

import com.calletro.genericapp.androidTv.helpers.StyleMapper;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.model.ZappScreen.ZappUiComponent;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapp.model.DataSource;

public class UiBuilderComponent implements Component {

    /**
     * Column count used when the component has no rules.
     */
    private static final int DEFAULT_NUMBER_OF_COLUMNS = 1;
    private ZappUiComponent component;
    private StyleMapper     styleMapper      = new StyleMapper();
    private boolean willLoadChildren = false;
    private String family = "FAMILY_1";

    public UiBuilderComponent(ZappUiComponent component) {
        this.component = component;
    }


    /**
     * Clears source and type; since the source doubles as the tag, a reset component's tag becomes
     * null.
     */
    void resetDataSource() {
        if (component.dataSource != null) {
            component.dataSource.source = null;
            component.dataSource.setDataSourceType(null);
        }
    }

    ZappUiComponent getZappComponent() {
        return component;
    }


    public void setLoadChildren(boolean loadChildren) {
        willLoadChildren = loadChildren;
    }

    public void setFamily(String family) {
        this.family=family;
    }

    @Override
    public int getNumberOfColumns() {
        return component.rules != null ? mapNumberOfColumns() : DEFAULT_NUMBER_OF_COLUMNS;
    }

    /**
     * itemsLimit wins when it parses as an integer; a null or non-numeric value throws
     * NumberFormatException and falls back to numOfColumns. Example: "4" gives 4, "all" gives
     * numOfColumns.
     */
    private int mapNumberOfColumns() {
        int numberOfColumns;
        try {
            numberOfColumns = Integer.parseInt(component.rules.itemsLimit);
        } catch (NumberFormatException e) {
            numberOfColumns = component.rules.numOfColumns;
        }
        return numberOfColumns;
    }

    @Override
    public int getNumberOfRows() {
        return 0;   // Unsupported
    }

    @Override
    public boolean willLoadChildren() {
        return willLoadChildren;
    }

    @Override
    public boolean isHeaderVisible() {
        // The header shows unless both styles and header exist and say otherwise.
        return component.styles != null && component.styles.header != null ?
                component.styles.header.isVisible : true;
    }

    @Override
    public int getCardLayoutId() {
        // Missing or empty cell styles pass "" to the mapper, which then gives the default layout.
        String style = component.styles != null && component.styles.cellStyles != null
                && component.styles.cellStyles.size() > 0 ? component.styles.cellStyles.get(0) : "";
        return styleMapper.mapStyle(style, family);
    }

    @Override
    public int getHeaderLayoutId() {
        String style = getHeaderStyleName();
        return styleMapper.mapStyle(style, family);
    }

    /**
     *
     * @return Header Style
     */
    private String getHeaderStyleName() {
        // Missing styles, header or header style all become "" before the mapper sees them.
        String style = component.styles != null && component.styles.header != null ?
                component.styles.header.style : null;

        return style == null ? "" : style;
    }

    @Override
    public boolean isGrid() {
        return true;
    }

    @Override
    public String getDataSourceId() {
        return component.dataSource != null ? component.dataSource.source : null;
    }

    @Override
    public void setDataSourceId(String dataSourceId) {
        if (component.dataSource != null) {
            component.dataSource.source = dataSourceId;
        }
    }

    @Override
    public Component createChild() {
        // The JSON round trip means the child shares no rules, styles or data-source objects with
        // this component, so only the copy is reset.
        UiBuilderComponent clone = new UiBuilderComponent(deepCopy(component));
        clone.resetDataSource();

        return clone;
    }

    private ZappUiComponent deepCopy(ZappUiComponent component) {
        String json = SerializationUtils.toJson(component);
        return SerializationUtils.fromJson(json, ZappUiComponent.class);
    }

    @Override
    public DataSource.ZappDataSourceType getDataSourceType() {
        return component.dataSource != null ? component.dataSource.getDataSourceType() : null;
    }

    @Override
    public void setDataSourceType(DataSource.ZappDataSourceType type) {
        if (component.dataSource != null) {
            // The type is stored by its name, so type must be non-null.
            component.dataSource.setDataSourceType(type.name());
        }
    }

    @Override
    public String getTargetScreenId() {
        return component.dataSource != null ? component.dataSource.targetScreen : null;
    }

    @Override
    public boolean isDetailView() {
        // Here a detail view means the header style is one the mapper knows for this family and
        // the header is shown, not a component type.
        return styleMapper.hasStyle(getHeaderStyleName(), family) && isHeaderVisible();
    }

    @Override
    public boolean isPreview() {
        return component.type == ZappScreen.ZappComponentType.PREVIEW;
    }

    @Override
    public boolean isScreenPicker() {
        return component.type == ZappScreen.ZappComponentType.SCREEN_PICKER;
    }

    @Override
    public boolean willGiveWay(final String tag) {
        // Gives way to a tag accepted by isChildWithTaglessParent, else to one equal to the data
        // source id ignoring case.
        if (isChildWithTaglessParent(tag)) return true;

        return doesMatchTag(tag);
    }

    private boolean doesMatchTag(String tag) {
        return getDataSourceId() != null && getDataSourceId().equalsIgnoreCase(tag);
    }

    @Override
    public String getTag() {
        // The data source id doubles as the tag.
        return getDataSourceId();
    }

    /**
     * @return family
     * @see ZappScreen.Styles
     */
    @Override
    public String getFamilyName() {
        return family;
    }
}
