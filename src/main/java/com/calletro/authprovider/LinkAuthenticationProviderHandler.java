/*
 * Signs a user in through a provider web page and reads the token from the redirect back to the
 * app. `startAuthorization` builds the provider link with a callback `redirect_uri` and a fresh
 * `uuid`. It opens the link in the external browser when the provider URL carries
 * `external_and=true`, and in an in-app portrait web view otherwise. The host must pass the
 * launched screen's result to `handleActivityResult`. That method reads a token or an error from
 * an intent extra or from the query of the returned URI, then calls the base success or error
 * callback.
 */
package com.calletro.authprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calletro.activities.OrientedWebView;
import com.calletro.app.CustomApplication;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LinkAuthenticationProviderHandler extends AuthenticationProviderBaseHandler {

    /**
     * Both launch paths use this request code, so the result comes back under one code whichever
     * screen was opened.
     */
    private static final int AUTH_REQUEST_CODE = 2002;

    private static final String ERROR_KEY = "error";
    private static final String TOKEN_SCHEME_KEY = "token";

    private final String mSchemeCallBack =
            CustomApplication.getAppContext().getResources()
                    .getString(OSUtil.getStringResourceIdentifier("scheme_url_prefix")) + "sso://auth";

    public LinkAuthenticationProviderHandler() {
        super();
    }

    public LinkAuthenticationProviderHandler(APAuthenticationProvider provider, Context context, APModel event) {
        super(provider, context, event);
    }

    @Override
    public void startAuthorization(Map<String, String> params) {

        // Only the generated uuid goes into the query string.
        Map<String, String> preparedParams = new HashMap<String, String>();

        final String uuid = UUIDUtil.getUUID();
        preparedParams.put("uuid", uuid);

        String url = getLinkUrl(preparedParams);

        // Defaults to the in-app web view. A missing query value parses to false, and any
        // exception while parsing the provider URL leaves it false.
        boolean externalAnd = false;

        try {

            Uri uri = Uri.parse(mProvider.getUrl());
            String ext = uri.getQueryParameter("external_and");

            externalAnd = Boolean.parseBoolean(ext);

        } catch (Throwable th) {
        }

        if (externalAnd) {
            OSUtil.launchBrowserForResult(mContext, url, AUTH_REQUEST_CODE);
        } else {

            // The web view is fixed to `getOrientation()`, and the callback scheme is passed so
            // the redirect can be caught.
            OrientedWebView.OrientedWebViewOptions options = new OrientedWebView.OrientedWebViewOptions( getOrientation(), false, -1, mSchemeCallBack );

            OrientedWebView.launchOrientedWebViewForResult( mContext, url, options, AUTH_REQUEST_CODE );
        }

        APLogger.debug(TAG, "Use Start authentication process, url= " + url);
    }

    /**
     * Appends "&" if the link already has a query and "?" otherwise. Then it adds the encoded
     * callback and each parameter, each followed by "&". A link L without a query and uuid U give
     * "L?redirect_uri=<encoded callback>&uuid=U&", ending with "&".
     */
    private String getLinkUrl(final Map<String, String> params) {

        String linkUrl = getLink();

        String url = linkUrl + (linkUrl.contains("?") ? "&" : "?");

        url += "redirect_uri=" + Uri.encode(mSchemeCallBack) + "&";

        Set<String> keys = null;

        if (params != null && !params.isEmpty()) {

            keys = params.keySet();

            for (String key : keys) {
                // Keys and values are appended as they are, without the encoding applied to
                // `redirect_uri`, so they must already be URL-safe.
                url += key + "=" + params.get(key) + "&";
            }

        }

        return url;
    }

    /**
     * Subclasses can override this to use a different link than the provider URL.
     */
    protected String getLink() {
        return getProvider().getUrl();
    }

    /**
     * Subclasses can override this to change the web view orientation.
     */
    protected OrientedWebView.Orientation getOrientation() {
        return OrientedWebView.Orientation.PORTRAIT;
    }


    @Override
    public boolean handleActivityResult(int resultcode, Intent data) {

        // With no intent this fires a broker notification carrying a VOD item built from fixed
        // values. It returns false, the only path that reports the result as not handled.
        if (data == null) {
            APLogger.error(TAG, "Null data in AUTHENTICATION activity result.");

            APMessageBroker.getInstance().fireNotificationsByType(268435464, new APVodItem("111148", "", ""));

            return false;
        }

        Uri responseUri = data.getData();
        String token = "";
        if (resultcode == Activity.RESULT_OK) {

            APLogger.debug(TAG, "Successful resultcode from authentication activity.");

            // A "token" extra takes priority over the "token" query parameter of the returned URI.
            // If neither exists, or the token is empty, neither callback is called.
            if (data.getStringExtra(TOKEN_SCHEME_KEY) == null)
                token = responseUri != null ? responseUri.getQueryParameter(TOKEN_SCHEME_KEY) : null;
            else
                token = data.getStringExtra(TOKEN_SCHEME_KEY);

            if (!StringUtil.isEmpty(token)) {
                onAuthenticationSuccess(token);
            }
        } else if (resultcode == Activity.RESULT_CANCELED) {
            // User cancel response. Nothing to do.
            APLogger.debug(TAG, "Authentication canceled - Response ");

        } else {
            APLogger.debug(TAG, "Authentication failed. Result code: " + Integer.toString(resultcode));

            // Without a returned URI, a failure result ends here and no error callback runs.
            if (responseUri == null)
                return true;

            String errorMessage = "";

            // An "error" extra takes priority over the "error" query parameter. A null or empty
            // message becomes the general error text inside `onAuthenticationError`.
            if (data.getStringExtra(ERROR_KEY) == null)
                errorMessage = responseUri.getQueryParameter(ERROR_KEY);
            else
                errorMessage = data.getStringExtra(ERROR_KEY);

            onAuthenticationError(errorMessage);

        }
        return true;
    }

}
