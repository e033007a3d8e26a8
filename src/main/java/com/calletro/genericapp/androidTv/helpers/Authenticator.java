/*
 * Decides whether a VOD item needs an authentication flow and starts it.
 * shouldStartAuthenticationFlow must run first. It stores the handler for the first relevant
 * provider, together with that handler's configuration, in fields that startAuthenticationFlow
 * then reads. An item needs authentication only when it is not free, lists at least one provider
 * id, and at least one of those ids resolves to a relevant provider.
 */
package com.calletro.genericapp.androidTv.helpers;

import android.app.Activity;

import com.calletro.authprovider.AuthenticationProviderBaseHandler;
import com.calletro.authprovider.AuthenticationProviderUtil;
import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APVodItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Authenticator {

    AuthenticationProviderBaseHandler authenticationHandler;
    Map pluginConfiguration;

    public boolean shouldStartAuthenticationFlow(APVodItem item, Activity activity) {
        if (doesVodNeedAuthentication(item)) {
            authenticationHandler = getAuthenticationHandler(item, activity);
            if (authenticationHandler != null) {
                // Kept for startAuthenticationFlow. A later check that returns false leaves both
                // fields as they were.
                pluginConfiguration = authenticationHandler.getConfigurationParams();
                return true;
            }
        }

        return false;
    }

    public void startAuthenticationFlow() {
        if (authenticationHandler != null) {

            // pass a copy of the configuration
            Map pluginConfig = pluginConfiguration != null ? new HashMap(pluginConfiguration) : null;
            authenticationHandler.startAuthorization(pluginConfig);
        }
    }

    private boolean doesVodNeedAuthentication(APVodItem item) {

        if(isVodFree(item)) {
            return false;
        }

        if(getNumberOfProviders(item) == 0) {
            return false;
        }

        if(getNumberOfRelevantProviders(item) == 0) {
            return false;
        }

        return true;
    }

    boolean isVodFree(APVodItem vodItem) {
        return vodItem.isFree();
    }

    int getNumberOfProviders(APVodItem vodItem) {
        // A null id array counts as zero providers.
        return vodItem.getAuthorization_providers_ids() == null ? 0 : vodItem.getAuthorization_providers_ids().length;
    }

    int getNumberOfRelevantProviders(APVodItem vodItem) {
        return getRelevantAuthenticationProviders(vodItem).size();
    }

    public AuthenticationProviderBaseHandler getAuthenticationHandler(APVodItem relevantVodItem, Activity activity){
        List<APAuthenticationProvider> providers = getRelevantAuthenticationProviders(relevantVodItem);

        // Only the first relevant provider is used. With none, null is returned and
        // shouldStartAuthenticationFlow returns false.
        return providers.size() > 0 ? AuthenticationProviderUtil.getAuthHandlerInstance(providers.get(0), activity, relevantVodItem) : null;
    }

    private List<APAuthenticationProvider> getRelevantAuthenticationProviders(APVodItem item) {
        List<APAuthenticationProvider> providers = AuthenticationProviderUtil.getRelavantProviders(item.getAuthorization_providers_ids());
        // A null lookup result becomes an empty list, so callers can take size() directly.
        providers = providers == null ? new ArrayList<APAuthenticationProvider>() : providers;

        return providers;
    }
}
