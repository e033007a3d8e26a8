/*
 * Picks a category id (the constructor's, else the selector's data source id), loads that category
 * once and passes the same object to the fragment as its show content and then as its sub
 * category.
 */
package com.calletro.genericapp.loaders;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.fragments.ShowBaseFragment;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Loads the category of a tab-selector screen that is not a show screen and hands it to the
 * fragment: onShowContentLoaded, then onSubCategoryLoaded. Without a category id the selector's
 * own data source id is used.
 */
public class TabFragmentLoader {

    private static final String TAG = TabFragmentLoader.class.getSimpleName();

    private final ShowBaseFragment fragment;
    private final String categoryId;

    public TabFragmentLoader(ShowBaseFragment fragment, String categoryId) {
        this.fragment = fragment;
        this.categoryId = categoryId;
    }

    public void load(ComponentMetaData selectorMetaData, ComponentMetaData categoryChildMetaData) {
        String id = categoryId;
        // The constructor's id wins; the selector, which may be null, is used only when that id is
        // empty.
        if (StringUtil.isEmpty(id) && selectorMetaData != null) {
            id = selectorMetaData.getDataSourceId();
        }
        if (StringUtil.isEmpty(id)) {
            // Without an id nothing is requested and the fragment gets no callback.
            APLogger.error(TAG, "no category to load");
            return;
        }
        new APCategoryLoader(new AsyncTaskListener<APCategory>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APCategory category) {
                // A null category, or a fragment no longer added, gets neither call; otherwise
                // both calls come in this order.
                if (category != null && fragment.isAdded()) {
                    fragment.onShowContentLoaded(category);
                    fragment.onSubCategoryLoaded(category);
                }
            }

            @Override
            public void handleException(Exception e) {
                // A failure is only logged; the fragment is not told and keeps what it showed.
                APLogger.error(TAG, "category not loaded: " + e.getMessage());
            }
        }, id, AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
    }
}
