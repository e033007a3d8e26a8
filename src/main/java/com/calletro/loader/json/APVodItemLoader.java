/*
 * Fetches one VOD item. loadBean builds a signed URL from the account, broadcaster and item ids
 * just before the base loader runs the request. handleLoadResult then copies the parsed APVodItem
 * into the field that getBean returns.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;

/**
 * Loads one VOD item, with its stream URL, as a signed request:
 * GET v12/accounts/{accountId}/broadcasters/{broadcasterId}/vod_items/{id}.json?api[...]&api[sig]=...,
 * answered as {"vod_item": {...}}. The listener gets the APVodItem. APLoaderRequestsHelper marks
 * this loader's os_version when MP4 streams are forced.
 */
public class APVodItemLoader extends APLoader {

    /**
     * Public and not transient: this is the field the {"vod_item": ...} body fills.
     */
    public APVodItem vod_item;

    protected transient String vodItemId;
    protected transient String accountId;
    protected transient String broadcasterId;

    public APVodItemLoader(AsyncTaskListener asyncTaskListener, String vodItemId, String accountId, String broadcasterId) {
        super(asyncTaskListener);
        this.vodItemId = vodItemId;
        this.accountId = accountId;
        this.broadcasterId = broadcasterId;
    }

    /**
     * Leaves the ids null; loadBean on such a loader would request
     * .../accounts/null/.../null.json.
     */
    public APVodItemLoader() {
        super();
    }

    @Override
    public void loadBean() {
        prepareQueryURL();
        super.loadBean();
    }

    protected void prepareQueryURL() {
        Uri.Builder builder = new Uri.Builder();
        // Item 9 of broadcaster 5 under account 3 gives
        // .../v12/accounts/3/broadcasters/5/vod_items/9.json. The item id is joined with .json
        // before appendPath encodes it, so the suffix is part of one segment.
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(String.valueOf(accountId))
                .appendPath("broadcasters")
                .appendPath(String.valueOf(broadcasterId))
                .appendPath("vod_items")
                .appendPath(vodItemId + ".json");
        String url = builder.build().toString();
        APLogger.debug(TAG, "Url " + url);

        // Signed like APChannelLoader, as the answer carries the stream URL, with this loader
        // passed in as the last argument.
        queryUrl = APLoader.prepareQueryURL(TAG, url, new HashMap<String, String>(), true, this);
    }

    @Override
    public APModel getBean() {
        return vod_item;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        vod_item = (APVodItem) loader.getBean();
    }
}
