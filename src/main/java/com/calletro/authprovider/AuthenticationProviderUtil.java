package com.calletro.authprovider;

import android.content.Context;
import android.content.SharedPreferences;

import com.calletro.model.APAccount;
import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The account's authentication providers: which apply to an item, which handler signs in with a
 * provider, and the tokens they gave (kept per provider id).
 */
public class AuthenticationProviderUtil {

    private static final String TAG = AuthenticationProviderUtil.class.getSimpleName();
    private static final String TOKENS_PREFERENCES = "authentication_provider_tokens";

    private AuthenticationProviderUtil() {
    }

    /**
     * The account's providers with these ids, in the order given; unknown ids are skipped.
     */
    public static List<APAuthenticationProvider> getRelavantProviders(String[] ids) {
        List<APAuthenticationProvider> providers = new ArrayList<>();
        APAccount account = AppData.getAPAccount();
        if (ids == null || account == null) {
            return providers;
        }
        for (String id : ids) {
            APAuthenticationProvider provider = id != null ? account.getAuthenticationProvider(id.trim()) : null;
            if (provider != null && !providers.contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * The handler for the provider: the handler class its client type names, if it is one;
     * otherwise the link handler, which signs in through the provider's URL. Null without a
     * provider or when the named class can't be made.
     *
     * @param model the VOD item or channel to play after signing in; may be null
     */
    public static AuthenticationProviderBaseHandler getAuthHandlerInstance(APAuthenticationProvider provider, Context context, APModel model) {
        if (provider == null) {
            return null;
        }
        String clientType = provider.getClient_type();
        if (clientType != null && clientType.contains(".")) {
            try {
                AuthenticationProviderBaseHandler handler = (AuthenticationProviderBaseHandler)
                        Class.forName(clientType.trim()).getDeclaredConstructor().newInstance();
                handler.init(provider, context, model);
                return handler;
            } catch (ReflectiveOperationException | ClassCastException e) {
                APLogger.error(TAG, "no authentication handler " + clientType, e);
                return null;
            }
        }
        return new LinkAuthenticationProviderHandler(provider, context, model);
    }

    public static void addToken(String providerId, String token) {
        if (providerId == null) {
            return;
        }
        tokens().edit().putString(providerId, token).apply();
    }

    /**
     * The provider's stored token, or null.
     */
    public static String getToken(String providerId) {
        if (providerId == null || AppContext.get() == null) {
            return null;
        }
        return tokens().getString(providerId.trim(), null);
    }

    /**
     * Forgets the tokens of providers that are no longer in the list (the account's providers).
     */
    public static void deleteUnUsedTokens(List<APAuthenticationProvider> providers) {
        Set<String> used = new HashSet<>();
        if (providers != null) {
            for (APAuthenticationProvider provider : providers) {
                if (provider != null && StringUtil.isNotEmpty(provider.getId())) {
                    used.add(provider.getId());
                }
            }
        }
        SharedPreferences tokens = tokens();
        SharedPreferences.Editor editor = tokens.edit();
        for (String providerId : tokens.getAll().keySet()) {
            if (!used.contains(providerId)) {
                editor.remove(providerId);
            }
        }
        editor.apply();
    }

    private static SharedPreferences tokens() {
        Context context = AppContext.get();
        if (context == null) {
            throw new IllegalStateException("AppContext is not set");
        }
        return context.getSharedPreferences(TOKENS_PREFERENCES, Context.MODE_PRIVATE);
    }
}
