/*
 * Fetches one category for an account and broadcaster. loadBean rebuilds the URL from the stored
 * ids, then the base loader performs the request. handleLoadResult copies the parsed APCategory
 * into the public field that getBean returns.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APCategory;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;

/**
 * Loads one category, with its children and VOD items:
 * GET v12/accounts/{accountId}/broadcasters/{broadcasterId}/categories/{categoryId}.json, answered
 * as {"category": {...}}. The listener gets the APCategory.
 */
public class APCategoryLoader extends APLoader {

    public APCategory category;

    /**
     * The ids are transient, so serialized forms of this loader carry only the category.
     */
    protected transient String categoryId;
    protected transient String accountId;
    protected transient String broadcasterId;

    public APCategoryLoader(AsyncTaskListener asyncTaskListener, String categoryId, String accountId, String broadcasterId) {
        super(asyncTaskListener);
        this.categoryId = categoryId;
        this.accountId = accountId;
        this.broadcasterId = broadcasterId;
    }

    public APCategoryLoader() {
        super();
    }

    @Override
    public void loadBean() {
        // Built at load time, so the URL follows the host setting in force then.
        prepareQueryURL();
        super.loadBean();
    }

    protected void prepareQueryURL() {
        Uri.Builder builder = new Uri.Builder();
        // appendPath encodes each segment, while encodedAuthority takes the host as given.
        // String.valueOf turns a null id into the segment null, and a null categoryId + ".json"
        // gives null.json.
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(String.valueOf(accountId))
                .appendPath("broadcasters")
                .appendPath(String.valueOf(broadcasterId))
                .appendPath("categories")
                .appendPath(categoryId + ".json");
        queryUrl = builder.build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);

        // The bare path URL goes through the base helper with no extra parameters.
        queryUrl = super.prepareQueryURL(queryUrl, new HashMap<String, String>());
    }

    @Override
    public APModel getBean() {
        return category;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        // A null bean from the parsed loader leaves category null.
        category = (APCategory) loader.getBean();
    }
}
