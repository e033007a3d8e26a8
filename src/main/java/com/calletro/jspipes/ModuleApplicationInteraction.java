/*
 * Exposes a global getToken function to scripts. It returns the current login plugin's token, or
 * null when no login plugin is registered, and logs only whether a token was present.
 */
package com.calletro.jspipes;

import android.util.Log;

import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;

public class ModuleApplicationInteraction {
    static String TAG = ModuleApplicationInteraction.class.getSimpleName();

    /**
     * Registers the function as the context's getToken property.
     */
    public static void getApplicationInteraction(JSContext context) {
        context.property(JSProperties.GET_LOGIN_TOKEN, ModuleApplicationInteraction.getLoginToken(context));
    }

    /**
     * The token is read on each call, not at registration, so scripts see the plugin's current
     * token.
     */
    public static JSFunction getLoginToken(JSContext context) {

        JSFunction jsObject = new JSFunction(context, JSProperties.GET_LOGIN_TOKEN) {
            @SuppressWarnings("unused")
            public String getToken() {
                LoginContract login = LoginManager.getLoginPlugin();
                String loginToken = null;

                if (login != null) {
                    loginToken = login.getToken();
                }

                Log.d(TAG, "login token request, token " + (loginToken != null ? "present" : "missing"));
                return loginToken;
            }

        };

        return jsObject;
    }
}
