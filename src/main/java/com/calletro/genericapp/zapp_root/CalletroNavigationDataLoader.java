/*
 * Feeds the root manager's menus from the content API in two steps. loadNavigationMenuItems looks
 * up a collection id in AppData under the request's UI tag, loads that collection and keeps only
 * its categories. loadChildNavigationMenuItems loads the children of one category item. Both build
 * items through toMenuItem and pass the account id from AppData and the broadcaster id from
 * getBroadcasterId to the loaders. Results and failures reach the caller's Listener from the
 * loader callbacks, while missing input answers at once with an empty list.
 */
package com.calletro.genericapp.zapp_root;

import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.model.APBroadcaster;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads menu items from the content API. A parent request's UI tag names a collection (its id was
 * stored in AppData under the tag when the collection list loaded); each category of the
 * collection becomes an item. The children of a category item are the category's children.
 */
public class CalletroNavigationDataLoader implements NavigationDataLoader {

    /**
     * A tag with no collection gives an empty list.
     */
    @Override
    public void loadNavigationMenuItems(ParentRequest request, final Listener listener) {
        // A null request is handled like a tag with no stored collection id, so it also ends in
        // the empty-list answer below.
        String collectionId = request != null ? AppData.getProperty(request.uiTag) : null;
        if (StringUtil.isEmpty(collectionId)) {
            listener.onNavigationMenuItemsLoaded(new ArrayList<>());
            return;
        }
        // Results come back through the AsyncTaskListener callbacks after loadBean; either id
        // passed here may be null.
        new APCollectionLoader(AppData.getProperty("accountId"), getBroadcasterId(), collectionId,
                new AsyncTaskListener<APCollection>() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskComplete(APCollection collection) {
                        List<NavigationMenuItem> items = new ArrayList<>();
                        if (collection != null && collection.getResults() != null) {
                            for (Collectable result : collection.getResults()) {
                                // Results that are not categories are skipped, and positions count
                                // categories only. For results [category A, other, category B], A
                                // gets position 0 and B gets 1, because items.size() is read just
                                // before each add.
                                if (result instanceof APCategory) {
                                    items.add(toMenuItem((APCategory) result, items.size()));
                                }
                            }
                        }
                        // A null collection or null result list still reports success, with an
                        // empty list rather than a failure.
                        listener.onNavigationMenuItemsLoaded(items);
                    }

                    @Override
                    public void handleException(Exception exception) {
                        listener.onNavigationMenuItemsLoadingFailed(exception);
                    }
                }).loadBean();
    }

    /**
     * Only category items have children to load; any other item gives an empty list.
     */
    @Override
    public void loadChildNavigationMenuItems(NavigationMenuItem parent, final Listener listener) {
        if (parent == null || !parent.isAPCategory()) {
            listener.onNavigationMenuItemsLoaded(new ArrayList<>());
            return;
        }
        // This relies on parent.getCategory() being set for category items; its id picks the
        // category whose children are loaded.
        new APCategoryLoader(new AsyncTaskListener<APCategory>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APCategory category) {
                List<NavigationMenuItem> items = new ArrayList<>();
                if (category != null && category.getChildren() != null) {
                    for (APCategory child : category.getChildren()) {
                        // Every child is kept, positioned 0, 1, 2 and so on in the order the
                        // category lists them.
                        items.add(toMenuItem(child, items.size()));
                    }
                }
                listener.onNavigationMenuItemsLoaded(items);
            }

            @Override
            public void handleException(Exception exception) {
                listener.onNavigationMenuItemsLoadingFailed(exception);
            }
        }, parent.getCategory().getId(), AppData.getProperty("accountId"), getBroadcasterId()).loadBean();
    }

    private static NavigationMenuItem toMenuItem(APCategory category, int position) {
        // The position is the item's index in the list being built, not a value stored on the
        // category; the id is copied onto the item as well.
        NavigationMenuItem item = new NavigationMenuItem(category, position, category.getUi_tag());
        item.id = category.getId();
        return item;
    }

    /**
     * The selected broadcaster, else the account's current one.
     */
    private static String getBroadcasterId() {
        // A non-empty broadcasterId property wins. An empty string counts as missing and falls
        // back to AppData's broadcaster, and the result is null when neither exists.
        String broadcasterId = AppData.getProperty("broadcasterId");
        if (StringUtil.isEmpty(broadcasterId)) {
            APBroadcaster broadcaster = AppData.getBroadcaster();
            broadcasterId = broadcaster != null ? broadcaster.getId() : null;
        }
        return broadcasterId;
    }
}
