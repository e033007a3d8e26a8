package com.calletro.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.calletro.di.component.ComponentProvider;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.FacebookUtil;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.permissions.APFBPermissions;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.javascript.JSInterface;
import com.facebook.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Runs the commands a web page sends through JSInterface. Most become a message (a JSInterface
 * code with a payload built from the options) for the host's handler; the Facebook token
 * commands answer the page's callback directly.
 */
public class BridgeCommands {
    private static final String TAG = BridgeCommands.class.getSimpleName();

    private static BridgeCommands instance;

    /**
     * Package-private so BridgeCommands_MembersInjector can assign it directly.
     */
    @Inject
    AnalyticsStorage analyticsStorage;

    private BridgeCommands() {
        ComponentProvider.getInstance().getAnalyticsStorageComponent().inject(this);
    }

    public static synchronized BridgeCommands getInstance() {
        if (instance == null) {
            instance = new BridgeCommands();
        }
        return instance;
    }

    /**
     * @param cmd     the command name; case, '_' and '-' are ignored, so "open_facebook" and
     *                "openFacebook" are the same command
     * @param options the command's JSON options (the field names of JSIntefaceMessage, or their
     *                snake_case forms)
     */
    public void handleCommand(String cmd, NativeToExternalBridge bridge, JSONObject options, Context context) {
        if (options == null) {
            options = new JSONObject();
        }
        switch (normalize(cmd)) {
            case "tellafriend":
                bridge.invokeInternalHandler(JSInterface.TELL_A_FRIEND, toMessage(options));
                break;
            case "setepgframe":
                bridge.invokeInternalHandler(JSInterface.SET_EPG_FRAME, toMessage(options));
                break;
            case "openfacebook":
                bridge.invokeInternalHandler(JSInterface.OPEN_FACEBOOK, toMessage(options));
                break;
            case "togglefavorites":
                bridge.invokeInternalHandler(JSInterface.TOGGLE_FAVORITES, toMessage(options));
                break;
            case "clickthrough":
                bridge.invokeInternalHandler(JSInterface.CLICK_THROUGH, toMessage(options));
                break;
            case "getfbtoken":
                bridge.invokeInternalHandler(JSInterface.GET_FB_TOKEN, toMessage(options));
                break;
            case "isfbtokenvalid":
                bridge.invokeExternalCallback(String.valueOf(FacebookUtil.isTokenValid()));
                break;
            case "tweet":
                bridge.invokeInternalHandler(JSInterface.TWEET, toMessage(options));
                break;
            case "screenon":
                bridge.invokeInternalHandler(JSInterface.SCREEN_ON, null);
                break;
            case "screenoff":
                bridge.invokeInternalHandler(JSInterface.SCREEN_OFF, null);
                break;
            case "launchwebview":
                bridge.invokeInternalHandler(JSInterface.LAUNCH_WEBVIEW, toOpenWebViewObject(options));
                break;
            case "dismisswebview":
                bridge.invokeInternalHandler(JSInterface.DISMISS_WEBVIEW, null);
                break;
            case "closereactparentactivity":
                bridge.invokeInternalHandler(JSInterface.CLOSE_REACT_PARENT_ACTIVITY, null);
                break;
            case "reloadapp":
                bridge.invokeInternalHandler(JSInterface.RELOAD_APP, null);
                break;
            default:
                Log.w(TAG, "Unknown command: " + cmd);
                bridge.invokeExternalErrorHandler(new IllegalArgumentException("Unknown command: " + cmd));
                break;
        }
    }

    /**
     * Answers the page with the current Facebook token as JSON (access_token, user_id, expires in
     * seconds). When the token is missing, expired or lacks the requested permissions, the user is
     * asked to log in first (needs an Activity context); a cancelled login answers with no value.
     *
     * @param reason          what the token is asked for (the callers pass the Facebook app id);
     *                        only logged
     * @param readPermissions true when the read permissions suffice, false when all requested
     *                        permissions (publish included) are needed
     */
    public void handleFBTokenRequest(String reason, final NativeToExternalBridge bridge, boolean readPermissions,
                                     APFBPermissions requestedPermissions, Context context) {
        Log.d(TAG, "Facebook token requested: " + reason);
        if (hasValidToken(readPermissions, requestedPermissions)) {
            bridge.invokeExternalCallback(tokenJson(AccessToken.getCurrentAccessToken()));
            return;
        }
        APPermissionsType permissionsType = typeOf(requestedPermissions);
        if (!(context instanceof Activity) || permissionsType == null) {
            bridge.invokeExternalErrorHandler(new IllegalStateException("Facebook login is not possible here"));
            return;
        }
        FacebookUtil.updateTokenIfNeeded((Activity) context, permissionsType, new FBAuthoriziationListener() {
            @Override
            public void onSuccess() {
                bridge.invokeExternalCallback(tokenJson(AccessToken.getCurrentAccessToken()));
            }

            @Override
            public void onError(Exception error) {
                bridge.invokeExternalErrorHandler(error);
            }

            @Override
            public void onCancel() {
                bridge.invokeExternalCallback(null);
            }
        });
    }

    private static boolean hasValidToken(boolean readPermissions, APFBPermissions permissions) {
        if (!readPermissions) {
            return FacebookUtil.isTokenValid(permissions);
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired() && !FacebookUtil.readPermissionRequestHasChanged(permissions);
    }

    /**
     * The permissions type whose permission set is the given one, or null.
     */
    private static APPermissionsType typeOf(APFBPermissions permissions) {
        for (APPermissionsType type : APPermissionsType.values()) {
            if (FacebookUtil.getPermissionsByType(type) == permissions) {
                return type;
            }
        }
        return null;
    }

    private static String tokenJson(AccessToken token) {
        if (token == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("access_token", token.getToken());
            json.put("user_id", token.getUserId());
            json.put("expires", token.getExpires().getTime() / 1000);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static String normalize(String cmd) {
        return cmd == null ? "" : cmd.replace("_", "").replace("-", "").toLowerCase(Locale.US);
    }

    private static JSInterface.JSIntefaceMessage toMessage(JSONObject options) {
        JSInterface.JSIntefaceMessage message = new JSInterface.JSIntefaceMessage();
        message.body = string(options, "body");
        message.caption = string(options, "caption");
        message.name = string(options, "name");
        message.description = string(options, "description");
        message.subject = string(options, "subject");
        message.picture = string(options, "picture");
        message.link = string(options, "link");
        message.objectId = string(options, "objectId", "object_id");
        message.forced = bool(options, "forced");
        message.isAdded = bool(options, "isAdded", "is_added");
        message.callback = string(options, "callback", "callback_name");
        message.originalTweet = string(options, "originalTweet", "original_tweet");
        message.animate = bool(options, "animate");
        message.duration = options.optInt("duration");
        message.left = options.optInt("left");
        message.top = options.optInt("top");
        return message;
    }

    private static JSInterface.JSIntefaceOpenWebViewObject toOpenWebViewObject(JSONObject options) {
        JSInterface.JSIntefaceOpenWebViewObject webViewObject = new JSInterface.JSIntefaceOpenWebViewObject();
        webViewObject.url = string(options, "url");
        webViewObject.isPortrait = bool(options, "isPortrait", "is_portrait")
                || "portrait".equalsIgnoreCase(options.optString("orientation"));
        return webViewObject;
    }

    /**
     * The first of the keys that is present; null when none is.
     */
    private static String string(JSONObject options, String... keys) {
        for (String key : keys) {
            if (options.has(key) && !options.isNull(key)) {
                return options.optString(key);
            }
        }
        return null;
    }

    private static boolean bool(JSONObject options, String... keys) {
        for (String key : keys) {
            if (options.has(key)) {
                return options.optBoolean(key);
            }
        }
        return false;
    }
}
