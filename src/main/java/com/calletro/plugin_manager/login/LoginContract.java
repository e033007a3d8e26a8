package com.calletro.plugin_manager.login;

import android.content.Context;

import com.calletro.listeners.results.BooleanListener;
import com.calletro.plugin_manager.PluginSchemeI;
import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI;
import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.Map;

public interface LoginContract extends PluginSchemeI, ApplicationLoaderHookUpI {
    String ZP_LOGIN_PROVIDER_LOGGED_OUT = "ZPLoginProviderLoggedOut";

    interface Callback extends BooleanListener {
    }

    void login(Context context, Map params, Callback callback);

    /**
     * login to authentication API with item.
     */
    void login(Context context, Playable playable, Map params, Callback callback);

    void logout(final Context context, final Map params, final Callback callback);

    /**
     * Sets an authentication token for the user
     */
    void setToken(String token);

    /**
     * Get an authentication token for the user
     */
    String getToken();

    /**
     * Check if authentication token is still valid
     */
    boolean isTokenValid();

    /**
     * Check if the given item can be viewed safely
     */
    boolean isItemLocked(final Object data);

    /**
     * The default reports success immediately and synchronously, without checking any token.
     */
    default void getToken(final Context context, final Callback callback) {
        callback.onResult(true);
    }

    /**
     * The default reports the item as not locked, so it is viewable.
     */
    default void isItemLocked(final Context context, final Object data, final Callback callback) {
        callback.onResult(false);
    }

    default void setUserData(Map userData) {
    }

    /**
     * The default returns null rather than an empty map, so callers must handle null.
     */
    default Map getUserData() {
        return null;
    }
}
