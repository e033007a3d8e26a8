/*
 * Describes a screen as an indexed, mutable list of components plus its type, id, raw screen map
 * and data source. Implementations can be cloned, and preview, side bar and family name are
 * optional, defaulting to false, false and null.
 */
package com.calletro.genericapp.androidTv.interfaces;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface Screen {


    Screen clone();

    HashMap<String, Object> getScreenMap();

    String getType();

    List<Component> getComponents();

    void addComponentAtIndex(int index, Component component);


    Component getComponentWithIndex(int index);

    Component removeComponentAtIndex(int index);

    int countComponents();

    Serializable getDatasource();

    Serializable getSerializable();

    boolean isHomeScreen();

    boolean willUseLeanbackGrid();

    //No preview implementation by default
    default boolean willHavePreview(){
        return false;
    }

    default String getFamilyName() {
        return null;
    }

    String getId();
    //No side bar implementation by default
    default boolean willHaveSideBar(){
        return false;
    }
}
