/*
 * Fetches a broadcaster's collection list. loadBean builds the URL from the two ids and the base
 * loader requests it. fromJson parses the body into a fresh loader whose collectionList holds an
 * APCollectionListWrapper. handleLoadResult then copies that wrapper back into this loader for
 * getBean.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APCollectionListWrapper;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;

import java.util.HashMap;

/**
 * Loads the broadcaster's list of collections (without their items):
 * GET v12/accounts/{accountId}/broadcasters/{broadcasterId}/collections.json, answered as
 * {"collections": [...]}. The listener gets an APCollectionListWrapper.
 */
public class APCollectionListLoader extends APLoader {

    private static final String COLLECTIONS_JSON = "collections.json";

    protected transient String accountId;
    protected transient String broadcasterId;
    /**
     * Transient like the ids, unlike the public result fields of the other loaders, since the
     * wrapper is filled by fromJson rather than from a field of this class.
     */
    protected transient APCollectionListWrapper collectionList;

    public APCollectionListLoader(String accountId, String broadcasterId, AsyncTaskListener asyncTaskListener) {
        super(asyncTaskListener);
        this.accountId = accountId;
        this.broadcasterId = broadcasterId;
    }

    /**
     * Used by fromJson for the parsed copy, which needs no ids.
     */
    public APCollectionListLoader() {
        super();
    }

    @Override
    public void loadBean() {
        prepareQueryURL();
        super.loadBean();
    }

    protected void prepareQueryURL() {
        Uri.Builder builder = new Uri.Builder();
        // Ids 3 and 5 give .../v12/accounts/3/broadcasters/5/collections.json, which then passes
        // through the base helper with no extra parameters.
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(String.valueOf(accountId))
                .appendPath("broadcasters")
                .appendPath(String.valueOf(broadcasterId))
                .appendPath(COLLECTIONS_JSON);
        queryUrl = builder.build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);

        queryUrl = super.prepareQueryURL(queryUrl, new HashMap<String, String>());
    }

    @Override
    protected APLoader fromJson(String json) {
        // The body is the wrapper itself, so it is read into the wrapper rather than this loader.
        APCollectionListLoader loader = new APCollectionListLoader();
        loader.collectionList = SerializationUtils.fromJson(json, APCollectionListWrapper.class);
        return loader;
    }

    @Override
    public APModel getBean() {
        return collectionList;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        // Reads the wrapper through the other loader's getBean, so a body that parsed to null
        // leaves collectionList null.
        collectionList = (APCollectionListWrapper) loader.getBean();
    }
}
