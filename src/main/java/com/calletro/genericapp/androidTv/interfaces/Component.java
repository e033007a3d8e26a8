/*
 * Describes one screen component: its settable data source id and type, its row or grid layout
 * with card and header layouts, and the screen it leads to. Preview, screen picker and family name
 * default to false, false and null.
 */
package com.calletro.genericapp.androidTv.interfaces;

import com.calletro.util.StringUtil;
import com.calletro.zapp.model.DataSource;

public interface Component {

    String getTag();

    String getDataSourceId();
    void setDataSourceId(String dataSourceId);

    DataSource.ZappDataSourceType getDataSourceType();
    void setDataSourceType(DataSource.ZappDataSourceType dataSourceType);


    boolean isGrid();

    int getNumberOfColumns();

    int getNumberOfRows();

    int getCardLayoutId();

    int getHeaderLayoutId();

    String getTargetScreenId();

    boolean isHeaderVisible();

    boolean isDetailView();

    boolean willGiveWay(String screenId);

    boolean willLoadChildren();

    /**
     * True only when the given tag is empty, a data source id is set and the component loads
     * children.
     */
    default boolean isChildWithTaglessParent(String myTag){

        return (
                StringUtil.isEmpty(myTag) &&
                    StringUtil.isNotEmpty(getDataSourceId()) &&
                        willLoadChildren()

                );
    }


    default boolean isPreview() {
        return false;
    }

    default boolean isScreenPicker() {
        return false;
    }

    default String getFamilyName() {
        return null;
    }

    Component createChild();
}
