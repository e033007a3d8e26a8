package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APCategory;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;

/**
 * Loads an item list: the VOD items of a category, without its children. The source is an item
 * list (category) id, giving
 * GET v12/accounts/{accountId}/broadcasters/{broadcasterId}/categories/{id}/items.json, or a full
 * http(s) URL of such a list, used as is. Answered as {"category": {...}}; the listener gets the
 * APCategory, whose getVod_items() holds the list.
 */
public class APItemListLoader extends APLoader {

    private static final String ITEMS_JSON = "items.json";

    public APCategory category;

    protected transient String itemListSource;
    protected transient String accountId;
    protected transient String broadcasterId;

    public APItemListLoader(AsyncTaskListener asyncTaskListener, String itemListSource, String accountId, String broadcasterId) {
        super(asyncTaskListener);
        this.itemListSource = itemListSource;
        this.accountId = accountId;
        this.broadcasterId = broadcasterId;
    }

    public APItemListLoader() {
        super();
    }

    @Override
    public void loadBean() {
        prepareQueryURL();
        super.loadBean();
    }

    protected void prepareQueryURL() {
        String url;
        if (isFullUrl(itemListSource)) {
            url = itemListSource.trim();
        } else {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(APLoaderRequestsHelper.getUriScheme())
                    .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                    .appendPath("v12")
                    .appendPath("accounts")
                    .appendPath(String.valueOf(accountId))
                    .appendPath("broadcasters")
                    .appendPath(String.valueOf(broadcasterId))
                    .appendPath("categories")
                    .appendPath(String.valueOf(itemListSource))
                    .appendPath(ITEMS_JSON);
            url = builder.build().toString();
        }
        APLogger.debug(TAG, "Url " + url);

        if (url.contains("?")) {
            // A URL given with its own query is requested as it is.
            queryUrl = url;
        } else {
            queryUrl = super.prepareQueryURL(url, new HashMap<String, String>());
        }
    }

    private static boolean isFullUrl(String source) {
        if (source == null) {
            return false;
        }
        String lower = source.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    @Override
    public APModel getBean() {
        return category;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        category = (APCategory) loader.getBean();
    }
}
