/*
 * Turns URL scheme data into a generic set screen for an Atom feed. loadAtomCategory loads a
 * category asynchronously. On success it may fill the title from the category name, then continues
 * into loadAtomFeed with the category's link_url. loadAtomFeed can also be called directly with a
 * feed URL. The data map is shared between both steps and written to, and load failures are only
 * logged.
 */
package com.calletro.genericapp.configuration.urlscheme;

import android.content.Context;

import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlScheme.UrlSchemeAtomHandlerI;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.Map;

/**
 * Opens an Atom feed from a URL scheme as a generic set screen ("screenname" names its layout,
 * "atom_feed" by default; "title" its title). A category id is first loaded to find the feed in
 * its link_url.
 */
public class UrlSchemeAtomHandler implements UrlSchemeAtomHandlerI {

    private static final String TAG = UrlSchemeAtomHandler.class.getSimpleName();

    @Override
    public void loadAtomCategory(final Context context, final Map<String, String> data, String categoryId) {
        // The category is looked up with the account and broadcaster ids from AppData; the result
        // comes back on the listener after this method returns.
        new APCategoryLoader(new AsyncTaskListener<APCategory>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APCategory category) {
                if (category != null && StringUtil.isNotEmpty(category.getLink_url())) {
                    // A title from the URL is kept; the category name fills it only when it is
                    // missing or empty, and is written into the caller's map.
                    if (StringUtil.isEmpty(data.get(GenericURLSchemePolicy.TITLE_PARAM_KEY))) {
                        data.put(GenericURLSchemePolicy.TITLE_PARAM_KEY, category.getName());
                    }
                    // The category's link_url is used as the feed URL.
                    loadAtomFeed(context, data, category.getLink_url());
                } else {
                    APLogger.error(TAG, "category has no atom feed");
                }
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "atom category not loaded: " + e.getMessage());
            }
        }, categoryId, AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
    }

    @Override
    public void loadAtomFeed(Context context, Map<String, String> data, String feedUrl) {
        // The screen name selects the layout and is also stored in the data source holder.
        String screenName = data.get(GenericURLSchemePolicy.SCREEN_NAME_KEY);
        if (StringUtil.isEmpty(screenName)) {
            screenName = NavigationUtils.ATOM_FEED_JSON_KEY_NAME;
        }
        // The title may still be null when neither the URL nor a category provided one; it is
        // passed as given.
        String title = data.get(GenericURLSchemePolicy.TITLE_PARAM_KEY);
        GenericFragmentUtil.DataSourceHolder holder = new GenericFragmentUtil.DataSourceHolder(
                ComponentMetaData.DataSourceType.ATOM_FEED.name(), feedUrl, "", screenName);
        GenericSetActivity.launchGenericSetActivity(context, screenName, holder,
                new GenericSetActivity.GenericSetActivityOptions(title, "Generic", title));
    }
}
