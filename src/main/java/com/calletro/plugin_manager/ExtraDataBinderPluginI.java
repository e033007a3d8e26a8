package com.calletro.plugin_manager;

import android.view.View;

import com.calletro.atom.model.APAtomEntry;

import java.util.Map;

/**
 * A plugin that binds extra data of an atom entry to optional views of a cell.
 */
public interface ExtraDataBinderPluginI extends GenericPluginI {

    /**
     * Finds the optional views of a cell layout, keyed by the name the binder knows them by.
     */
    Map<String, View> getExtraViews(View view, String layoutType);

    /**
     * Fills the views found by getExtraViews from the entry.
     */
    void populateExtraViews(Map<String, View> extraViews, APAtomEntry entry);
}
