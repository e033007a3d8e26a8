package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;

/**
 * Gives the address of the account's code redemption page, a signed URL whose api[uuid] names the
 * user the code is redeemed for: v12/accounts/{accountId}/redeem?api[...]&api[sig]=... The page is
 * shown in a web view and reports the result itself, so nothing is loaded here.
 */
public class APRedeemLoader {

    private static final String TAG = APRedeemLoader.class.getSimpleName();
    private static final String REDEEM_PATH = "redeem";

    private final String accountId;

    /**
     * @param asyncTaskListener not called: the page reports the result (callers pass null)
     */
    public APRedeemLoader(AsyncTaskListener asyncTaskListener, String accountId) {
        this.accountId = accountId;
    }

    /**
     * A new signature (timestamp) on every call.
     */
    public String getRedeemURl() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(String.valueOf(accountId))
                .appendPath(REDEEM_PATH);
        String url = APLoader.prepareQueryURL(TAG, builder.build().toString(), new HashMap<String, String>(), true, null);
        APLogger.debug(TAG, "Url " + url);
        return url;
    }
}
