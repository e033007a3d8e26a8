/*
 * Fetches one channel. loadBean builds a signed URL from the account and channel ids just before
 * the base loader runs the request. handleLoadResult then copies the parsed APChannel into the
 * field that getBean returns.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APChannel;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;

/**
 * Loads one channel of the account, with its stream URLs, as a signed request:
 * GET v12/accounts/{accountId}/channels/{channelId}.json?api[...]&api[sig]=..., answered as
 * {"channel": {...}}. The listener gets the APChannel.
 */
public class APChannelLoader extends APLoader {

    public APChannel channel;

    /**
     * Transient request inputs, kept out of the serialized loader.
     */
    protected transient String channelId;
    protected transient String accountId;

    public APChannelLoader(AsyncTaskListener asyncTaskListener, String channelId, String accountId) {
        super(asyncTaskListener);
        this.channelId = channelId;
        this.accountId = accountId;
    }

    public APChannelLoader() {
        super();
    }

    @Override
    public void loadBean() {
        prepareQueryURL();
        super.loadBean();
    }

    protected void prepareQueryURL() {
        Uri.Builder builder = new Uri.Builder();
        // A channel id of 7 under account 3 gives .../v12/accounts/3/channels/7.json before
        // signing; a null channelId gives null.json.
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(String.valueOf(accountId))
                .appendPath("channels")
                .appendPath(channelId + ".json");
        // Kept local rather than in queryUrl, so queryUrl only ever holds the signed form.
        String url = builder.build().toString();
        APLogger.debug(TAG, "Url " + url);

        // Signed, as the answer carries the channel's stream URLs.
        queryUrl = APLoader.prepareQueryURL(TAG, url, new HashMap<String, String>(), true, this);
    }

    @Override
    public APModel getBean() {
        return channel;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        // The cast expects the given loader's bean to be an APChannel; a null bean leaves channel
        // null.
        channel = (APChannel) loader.getBean();
    }
}
