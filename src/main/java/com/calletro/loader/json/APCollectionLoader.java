/*
 * Loads the items of a broadcaster's collection from
 * accounts/<account>/broadcasters/<broadcaster>/collections/<collection>/items.json, one page per
 * request chosen by the page parameter. A positive page id fetches only that page for the caller's
 * listener. Otherwise page 1 is fetched through a PageListener. When the pagination reports more
 * pages, a separate loader is started for each remaining page, and a PageAggregator appends pages
 * 2..n to page 1 before a single onTaskComplete. fromJson parses with Gson, using
 * CollectionInterfaceAdapter for Collectable entries, and handleLoadResult keeps the collection
 * that getBean returns.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.model.APPagination;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.CollectionInterfaceAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APCollectionLoader extends APLoader
{
    private String mAccountId;
    private String mBroadcasterId;
    private String mCollectionId;
    private int mPageId;

    static final int DEFAULT_MAX_ITEMS_PER_PAGE = 20;
    private final static String ITEMS_JSON = "items.json";
    public static final String PAGE = "page";

    public APCollectionLoader(String accountId, String collectionId, AsyncTaskListener hander)
    {
        this(accountId, collectionId, -1, hander);
    }

    public APCollectionLoader(String accountId, String collectionId, int page_id, AsyncTaskListener hander)
    {
        // When no broadcaster id is given, it comes from AppData.
        this(accountId, AppData.getBroadcaster().getId(), collectionId, page_id, hander);
    }

    public APCollectionLoader(String accountId, String broadcasterId, String collectionId, AsyncTaskListener handler) {
        this(accountId, broadcasterId, collectionId, -1, handler);
    }

    public APCollectionLoader(String accountId, String broadcasterId, String collectionId, int pageId, final AsyncTaskListener listener) {
        super(listener);
        mAccountId = accountId;
        mBroadcasterId = broadcasterId;
        mCollectionId = collectionId;

        // Only a request for all pages (page id zero or less) gets the paging listener; loaders
        // for a single page pass results straight to the caller.
        if (pageId > 0) {
            this.mPageId = pageId;
        } else {
            mPageId = 1;
            asyncTaskListener = new PageListener(mPageId) {
                @Override
                public void onTaskStart() {
                    listener.onTaskStart();
                }

                @Override
                public void onCollectionLoaded(APCollection collection) {
                    String error = null;
                    // The null check is on this loader's stored collection from handleLoadResult,
                    // while pagination is read from the collection passed in.
                    if (APCollectionLoader.this.collection != null) {
                        APPagination pagination = collection.getPagination();
                        if (pagination != null) {
                            int numberOfPages = getNumberOfPages(pagination);
                            // A result of one page or none, for example zero items, goes to the
                            // caller unchanged.
                            if (numberOfPages <= 1) {
                                listener.onTaskComplete(collection);
                            } else {
                                // Page 1 is added first, then one loader is started per remaining
                                // page. With 3 pages, loaders for pages 2 and 3 start together and
                                // may finish in any order.
                                PageAggregator aggregator = new PageAggregator(numberOfPages, listener);
                                aggregator.addPage(getPageId(), collection);

                                for (int i = 2; i <= numberOfPages; i++) {
                                    // A positive page id keeps these loaders out of the paging
                                    // branch, so they never start further loaders. Their default
                                    // onTaskStart means the caller sees onTaskStart only once.
                                    new APCollectionLoader(accountId, broadcasterId, collectionId, i, new PageListener(i) {

                                        @Override
                                        public void onCollectionLoaded(APCollection collection) {
                                            aggregator.addPage(getPageId(), collection);
                                        }

                                        @Override
                                        public void handleException(Exception exception) {
                                            aggregator.fail(exception);
                                        }
                                    }).loadBean();
                                }

                            }
                        } else {
                            error = "Pagination was not found.";
                        }
                    } else {
                        error = "The returned collection was null.";
                    }
                    // A missing collection or pagination is logged and reported with the
                    // collection id and page id.
                    if (error != null) {
                        String errorMessage = error + " Collection id = " + mCollectionId  + ", pageID = " + getPageId();
                        APLogger.error(TAG, errorMessage);
                        listener.handleException(new Exception(errorMessage));
                    }
                }

                @Override
                public void handleException(Exception exception) {
                    listener.handleException(exception);
                }
            };
        }
    }

    public APCollectionLoader() {
        super();
    }

    @Override
    public void loadBean()
    {
        // The URL is rebuilt from mPageId on every load.
        rePrepareQueryURL(mPageId);
        super.loadBean();
    }

    @Override
    public APModel getBean() {
        return collection;
    }

    /**
     * loadBean rebuilds queryUrl, so a URL set here is replaced once loadBean runs.
     */
    public void setQueryUrl(String url){
        queryUrl = url;
    }

    protected APCollection collection;

    @Override
    protected void handleLoadResult(APLoader loader) {
        collection = (APCollection) loader.getBean();
    }

    @Override
    protected APLoader fromJson(String serializedObject) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Collectable.class, new CollectionInterfaceAdapter<Collectable>());

        Gson gson = gsonBuilder.create();
        APCollection collection = gson.fromJson(serializedObject, APCollection.class);

        // The parsed collection is returned inside a bare loader whose getBean yields it.
        final APCollectionLoader collectionLoader = new APCollectionLoader();
        collectionLoader.collection = collection;

        return collectionLoader;
    }

    //////////////////////
    // Helper functions //
    //////////////////////

    void rePrepareQueryURL(int pageId)
    {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(mAccountId)
                .appendPath("broadcasters")
                .appendPath(mBroadcasterId)
                .appendPath("collections")
                .appendPath(mCollectionId)
                .appendPath(ITEMS_JSON);
        queryUrl = builder.build().toString();

        APLogger.debug(TAG, "Url " + queryUrl);

        Map<String, String> extendedProperties = new HashMap<String, String>();

        extendedProperties.put(PAGE, "" + pageId);

        // The page number travels as a query parameter, merged in by the base class.
        queryUrl = super.prepareQueryURL(queryUrl, extendedProperties);
    }

    String getUriScheme() {
        return APLoaderRequestsHelper.getUriScheme();
    }

    /**
     * For example, 45 items at 20 per page give ceil(2.25) = 3 pages. A per-page value of 0 falls
     * back to 20, and 0 items give 0 pages.
     */
    int getNumberOfPages(APPagination pagination) {
        double total = pagination.getTotal_items();
        double itemsPerPage = pagination.getItems_per_page();

        if (itemsPerPage  == 0) {
            itemsPerPage = DEFAULT_MAX_ITEMS_PER_PAGE;
        }
        return (int) Math.ceil(total / itemsPerPage);
    }

    /**
     * Turns the untyped onTaskComplete into a typed onCollectionLoaded and carries the page id
     * that the aggregator keys results by. onTaskStart does nothing by default.
     */
    abstract static class PageListener implements AsyncTaskListener {
        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskComplete(Object o) {
            handleCollection((APCollection) o);
        }

        private int pageId;

        public PageListener(int pageId) {
            this.pageId = pageId;
        }

        public void handleCollection(APCollection loadedCollection) {
            onCollectionLoaded(loadedCollection);
        }

        public int getPageId() {
            return pageId;
        }

        public abstract void onCollectionLoaded(APCollection collection);
    }

    /**
     * Counts non-null pages as they arrive. When the count reaches the expected number, it
     * concatenates them in page order and completes once.
     */
    static class PageAggregator {
        private Map<Integer, APCollection> pages;

        private int expectedPages;
        private int receivedPages;

        boolean failed = false;

        private AsyncTaskListener<APCollection> listener;

        public PageAggregator(int expectedPages, AsyncTaskListener<APCollection> listener) {
            this.expectedPages = expectedPages;
            this.listener = listener;
            pages = new HashMap<Integer, APCollection>(expectedPages);
        }

        public void fail(Exception exception) {
            // Once failed, addPage ignores later pages. Only the first call to fail reaches the
            // listener.
            if (failed) {
                return;
            }
            failed = true;
            if (listener != null) {
                listener.handleException(exception);
            }
        }

        public void addPage(int pageId, APCollection collection) {
            if (!failed) {
                if (collection != null) {
                    receivedPages++;
                    pages.put(pageId, collection);

                    if (receivedPages == expectedPages) {
                        // Page 1's result list is extended in place, in page order 2, 3 and
                        // onward, whatever order the pages arrived in.
                        APCollection aggregationCollection = pages.get(1);

                        for (int i = 2; i <= pages.size(); i++) {
                            List<Collectable> list = pages.get(i).getResults();
                            aggregationCollection.getResults().addAll(list);
                        }
                        complete(aggregationCollection);
                    }
                } else {
                    // A null page fails the whole load. The message names page 1's id when page 1
                    // has already arrived.
                    APCollection firstPage = pages.get(1);
                    String collectionId = firstPage != null ? firstPage.getId() : null;

                    fail(new Exception("The returned collection was null. id = " + collectionId + ", Page id = " + pageId));
                }
            }
        }

        /**
         * With no listener, the aggregated result is dropped.
         */
        void complete(APCollection resultCollection) {
            if (listener != null) {
                listener.onTaskComplete(resultCollection);
            }
        }
    }
}
