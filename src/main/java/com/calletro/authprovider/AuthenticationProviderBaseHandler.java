/*
 * Base class for authentication handlers that sign a user in with a content provider and then
 * resume what the user was trying to open. `init` stores the provider, the calling context and the
 * item that started the login, then logs a launch event. Subclasses start authorization and decode
 * the returned screen result in `handleActivityResult`. On success they call the shared
 * `onAuthenticationSuccess`, which stores the token, opens the player, notifies listeners and
 * closes the calling activity. The provider must be set before any callback, because every
 * analytics event reads its name, type and URL.
 */
package com.calletro.authprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APChannel;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.PluginI;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.Toaster;

import java.util.HashMap;
import java.util.Map;

public abstract class AuthenticationProviderBaseHandler implements
        AuthenticationProviderHandlerI, PluginI {

    /**
     * Shared log tag, also used by subclasses for their own messages.
     */
    public static String TAG = "AuthenticationProvider";

    protected APAuthenticationProvider mProvider;
    protected Context mContext;
    /**
     * The item whose playback needed authentication. On success its runtime type picks the player
     * call, and null means nothing is played.
     */
    protected APModel mEventParam; // could be VOD or Channel

    protected Map<String, String> configurationParams;

    /**
     * Leaves every field unset, so `init` must run before any callback;
     * `getBasicAuthAnalyticsParams` dereferences `mProvider`.
     */
    public AuthenticationProviderBaseHandler() {

    }

    public AuthenticationProviderBaseHandler(APAuthenticationProvider provider, Context context, APModel event) {
        super();
        init(provider, context, event);

    }

    /**
     * The provider is assigned first because the analytics map built below reads it. The context
     * must be non-null, since its class name becomes the "trigger" value: a login started from an
     * activity class named Foo logs trigger "Foo".
     */
    public void init(APAuthenticationProvider provider, Context context, APModel event) {
        setProvider(provider);
        this.mContext = context;
        this.mEventParam = event;

        Map<String, String> authAnalyticsParams = getBasicAuthAnalyticsParams();
        authAnalyticsParams.put("trigger", mContext.getClass().getSimpleName());
        AnalyticsAgentUtil.logEvent("Launch Authentication", authAnalyticsParams);
    }

    @Override
    public void setPluginConfigurationParams(Map configurationParams) {
        this.configurationParams = configurationParams;
    }

    public Map getConfigurationParams() {
        return configurationParams;
    }

    @Override
	public void onAuthenticationCancel() {
        APLogger.error(TAG, "Use Cancel authentication process");
    }

    @Override
	public void onAuthenticationError(String errorMessage) {

        // A null or empty message is replaced by the localized general error text, so the log, the
        // analytics event and the toast always carry a message.
        if (!StringUtil.isNotEmpty(errorMessage))
            errorMessage = StringUtil.getTextFromKey("authentication_provider_general_error_msg");

        Map<String, String> authAnalyticsParams = getBasicAuthAnalyticsParams();
        authAnalyticsParams.put("valdiation_error", errorMessage);
        AnalyticsAgentUtil.logEvent("Authentication Failure", authAnalyticsParams);

        APLogger.error(TAG, "Failed to authenticate the user due to " + errorMessage);
        Toaster.makeToast(mContext, errorMessage);
    }

    @Override
	public void onAuthenticationSuccess(String token) {
        // The token is stored only when non-empty, keyed by the provider id.
        if (!StringUtil.isEmpty(token)) {
            AuthenticationProviderUtil.addToken(getProvider().getId(), token);
        }

        if (mEventParam != null) {
            // Only channels and VOD items start playback; any other model type is ignored here.
            if (mEventParam instanceof APChannel) {
				APChannel event = (APChannel) mEventParam;
                VideoAdsUtil.launchPlayerActivity(this.mContext, event);

            } else if (mEventParam instanceof APVodItem) {
				APVodItem event = (APVodItem) mEventParam;
                VideoAdsUtil.launchPlayerActivity(this.mContext, event);
            }
        }

        // Fires a broker notification with no payload so other screens can react to the completed
        // login.
        APMessageBroker.getInstance().fireNotificationsByType(268435739, null);

        // Closes the screen that hosted the login when the context is an activity; other contexts
        // are left as they are.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }

        AnalyticsAgentUtil.logEvent("Authentication Success", getBasicAuthAnalyticsParams());

        APLogger.info(TAG, "onAuthenticationSuccess");
    }

    /**
     * Builds a new map on each call, so callers can add keys without changing the data of other
     * events.
     */
    private Map<String, String> getBasicAuthAnalyticsParams() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("provider", mProvider.getName());
        params.put("provider_type", mProvider.getClient_type());
        params.put("url", mProvider.getUrl());

        return params;
    }


	/**
	 * Subclasses decode the result of the screen they launched and return whether they handled it.
	 */
	public abstract boolean handleActivityResult(int requestCode, Intent data);

	public APAuthenticationProvider getProvider() {
		return mProvider;
	}

	public void setProvider(APAuthenticationProvider provider) {
		this.mProvider = provider;
	}


}
