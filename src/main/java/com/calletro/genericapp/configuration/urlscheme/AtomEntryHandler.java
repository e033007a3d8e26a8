/*
 * Opens one Atom feed entry from a URL scheme. launchAtomEntryScreen passes a null screen id to
 * the screen-id variant. That variant checks its inputs, starts an APAtomFeedLoader and returns at
 * once. When the feed arrives, the listener finds the entry, gives it the feed title, picks a
 * display title and passes it to open(). A registered screen id sends the entry to a plugin or
 * generic set screen; otherwise a click on a throwaway view is handed to CellClickListener.
 */
package com.calletro.genericapp.configuration.urlscheme;

import android.content.Context;
import android.view.View;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.CellClickListener;
import com.calletro.genericapp.pluginScreen.PluginScreenUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Opens one entry of an Atom feed from a URL scheme ("present" with data_source and entry_id): the
 * feed is loaded, the entry found by id, and then opened as a cell of it would be (article,
 * gallery, video, link...), or in the given UI-builder screen.
 */
public class AtomEntryHandler {

    private static final String TAG = AtomEntryHandler.class.getSimpleName();

    /**
     * @return false when the feed or the entry id is missing; loading is asynchronous, so a
     * missing entry in a loaded feed is only logged
     */
    public boolean launchAtomEntryScreen(Context context, String dataSource, String entryId, SpecialUrlScheme urlScheme) {
        // With a null screen id, open() skips the screen branch and always takes the cell-click
        // path.
        return launchAtomEntryScreenWithScreenId(context, dataSource, entryId, urlScheme, null);
    }

    public boolean launchAtomEntryScreenWithScreenId(final Context context, final String dataSource, final String entryId,
                                                     final SpecialUrlScheme urlScheme, final String screenId) {
        // These checks run before any loading, so false means nothing was started; entryId being
        // non-empty here is what lets findEntry call entryId.equals safely.
        if (context == null || StringUtil.isEmpty(dataSource) || StringUtil.isEmpty(entryId)) {
            return false;
        }
        // The listener runs after this method has already returned true, using the captured
        // context, urlScheme, entryId and screenId.
        new APAtomFeedLoader(new AsyncTaskListener<APAtomFeed>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APAtomFeed feed) {
                // findEntry returns null for a null feed or entry list, so an empty load is logged
                // the same way as an absent entry.
                APAtomEntry entry = findEntry(feed, entryId);
                if (entry == null) {
                    APLogger.error(TAG, "entry " + entryId + " is not in " + dataSource);
                    return;
                }
                entry.setAtomFeedName(feed.getTitle());
                // A URL "title" parameter wins, so title=News gives "News"; a missing or empty one
                // falls back to the entry's own title.
                String title = urlScheme != null ? urlScheme.data.get(GenericURLSchemePolicy.TITLE_PARAM_KEY) : null;
                if (StringUtil.isEmpty(title)) {
                    title = entry.getTitle();
                }
                open(context, dataSource, entry, title, screenId);
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "feed " + dataSource + " not loaded: " + e.getMessage());
            }
        }, dataSource).loadBean();
        // True only means the load was started; whether the entry exists is known later and only
        // logged.
        return true;
    }

    /**
     * Linear scan that returns the first entry whose id equals entryId exactly; null entries are
     * skipped.
     */
    private static APAtomEntry findEntry(APAtomFeed feed, String entryId) {
        if (feed != null && feed.getEntries() != null) {
            for (APAtomEntry entry : feed.getEntries()) {
                if (entry != null && entryId.equals(entry.getId())) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static void open(Context context, String dataSource, APAtomEntry entry, String title, String screenId) {
        // The screen id must be non-empty and known to ScreensManager; an unknown id silently
        // falls through to the cell path.
        if (StringUtil.isNotEmpty(screenId) && ScreensManager.getInstance().hasScreen(screenId)) {
            if (PluginScreenUtil.isPluginScreenTypeById(screenId)) {
                PluginScreenUtil.processPluginScreen(context, ScreensManager.getInstance().getScreenForID(screenId), entry, title, 1);
            } else {
                // The generic screen receives the feed's data source rather than the entry, so it
                // reloads and shows the whole feed in that screen's layout.
                GenericFragmentUtil.DataSourceHolder holder = new GenericFragmentUtil.DataSourceHolder(
                        ComponentMetaData.DataSourceType.ATOM_FEED.name(), dataSource, "", screenId);
                GenericSetActivity.launchGenericSetActivityWithScreenId(context, holder,
                        new GenericSetActivity.GenericSetActivityOptions(title, "Generic", title), screenId);
            }
            // Returning here keeps the cell path below from also opening the entry.
            return;
        }
        // Builds the same image holder a cell of this entry would have, then calls onClick
        // directly on a detached view so the entry opens through the tapped-cell dispatch.
        ImageHolder holder = ImageHoldersUtil.createAtomEntryImageHolder(entry, null);
        View anchor = new View(context);
        new CellClickListener(context, anchor, holder, null).onClick(anchor);
    }
}
