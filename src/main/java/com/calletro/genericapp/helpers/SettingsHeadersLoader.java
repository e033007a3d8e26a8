package com.calletro.genericapp.helpers;

import com.calletro.genericapp.fragments.SettingsHeaderFragment;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.model.APCollection;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Loads the settings collection (all pages; its id is the "settings_collection" property) and
 * hands it to the settings header list. Without a settings collection, or when it fails to load,
 * the list gets an empty collection.
 */
public class SettingsHeadersLoader {

    private static final String TAG = SettingsHeadersLoader.class.getSimpleName();

    public void loadHeadersList(final SettingsHeaderFragment fragment) {
        String collectionId = AppData.getProperty("settings_collection");
        if (StringUtil.isEmpty(collectionId)) {
            APLogger.warn(TAG, "no settings collection");
            fragment.OnSettingsDataLoaded(new APCollection());
            return;
        }
        new APCollectionLoader(AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"), collectionId,
                new AsyncTaskListener<APCollection>() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskComplete(APCollection collection) {
                        fragment.OnSettingsDataLoaded(collection != null ? collection : new APCollection());
                    }

                    @Override
                    public void handleException(Exception e) {
                        APLogger.error(TAG, "settings collection not loaded: " + e.getMessage());
                        fragment.OnSettingsDataLoaded(new APCollection());
                    }
                }).loadBean();
    }
}
