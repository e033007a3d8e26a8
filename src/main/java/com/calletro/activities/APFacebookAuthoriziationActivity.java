package com.calletro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calletro.activities.base.interfaces.APBaseActivityFacebookI;
import com.calletro.util.FacebookUtil;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.permissions.APFBPermissions;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen without UI that logs in to Facebook for a permission set: first with its read
 * permissions (when the token is missing, expired or lacks them), then with its publish
 * permissions (when it has any the token lacks). It reports the outcome to the listener once and
 * finishes.
 */
public class APFacebookAuthoriziationActivity extends Activity implements APBaseActivityFacebookI {

    private static final String TAG = APFacebookAuthoriziationActivity.class.getSimpleName();

    static final String PERMISSIONS_TYPE_EXTRA = "permissions_type";
    static final String LISTENER_ID_EXTRA = "listener_id";
    private static final String PUBLISH_REQUESTED_KEY = "publish_requested";

    /**
     * Listeners of started logins by id; a listener can't travel in the Intent. Main thread only.
     */
    private static final Map<Integer, FBAuthoriziationListener> listeners = new HashMap<>();
    private static int nextListenerId;

    private CallbackManager callbackManager;
    private APFBPermissions permissions;
    private int listenerId;
    private boolean publishRequested;

    /**
     * A null type means the basic permissions.
     */
    public static void launchAPFacebookAutherization(Activity activity, FBAuthoriziationListener listener,
                                                     APPermissionsType permissionsType) {
        int id = ++nextListenerId;
        if (listener != null) {
            listeners.put(id, listener);
        }
        Intent intent = new Intent(activity, APFacebookAuthoriziationActivity.class);
        intent.putExtra(PERMISSIONS_TYPE_EXTRA,
                (permissionsType != null ? permissionsType : APPermissionsType.Basic).name());
        intent.putExtra(LISTENER_ID_EXTRA, id);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // For example ActivityNotFoundException when the activity is not in the manifest.
            listeners.remove(id);
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listenerId = getIntent().getIntExtra(LISTENER_ID_EXTRA, 0);
        permissions = FacebookUtil.getPermissionsByType(readType(getIntent()));
        publishRequested = savedInstanceState != null && savedInstanceState.getBoolean(PUBLISH_REQUESTED_KEY);
        try {
            LoginManager.getInstance().registerCallback(getFBCallBackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (publishRequested) {
                        finishLogin();
                    } else {
                        requestPublishPermissions();
                    }
                }

                @Override
                public void onCancel() {
                    report(null, true);
                }

                @Override
                public void onError(FacebookException error) {
                    report(error, false);
                }
            });
            // After a re-creation the login already started delivers its result here.
            if (savedInstanceState == null) {
                requestReadPermissions();
            }
        } catch (RuntimeException e) {
            // For example FacebookSdkNotInitializedException.
            report(e, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PUBLISH_REQUESTED_KEY, publishRequested);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getFBCallBackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (callbackManager != null) {
            try {
                LoginManager.getInstance().unregisterCallback(callbackManager);
            } catch (RuntimeException e) {
                Log.w(TAG, "unregisterCallback failed", e);
            }
        }
        // Closed before a result (for example by the system): counts as cancelled.
        if (isFinishing()) {
            report(null, true);
        }
        super.onDestroy();
    }

    @Override
    public CallbackManager getFBCallBackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    private void requestReadPermissions() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired() || !missing(permissions.getReadPermissions(), token).isEmpty()) {
            LoginManager.getInstance().logInWithReadPermissions(this, permissions.getReadPermissions());
        } else {
            requestPublishPermissions();
        }
    }

    private void requestPublishPermissions() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !missing(permissions.getPublishPermissions(), token).isEmpty()) {
            publishRequested = true;
            LoginManager.getInstance().logInWithPublishPermissions(this, permissions.getPublishPermissions());
        } else {
            finishLogin();
        }
    }

    /**
     * Success only when the token now grants the whole set (what FacebookUtil.isTokenValid asks).
     */
    private void finishLogin() {
        if (FacebookUtil.isTokenValid(permissions)) {
            report(null, false);
        } else {
            AccessToken token = AccessToken.getCurrentAccessToken();
            report(new FacebookException(token == null
                    ? "No Facebook access token after login"
                    : "Facebook permissions not granted: " + missing(permissions.getAllPermissions(), token)),
                    false);
        }
    }

    /**
     * Calls the listener at most once (success when error is null and not cancelled), then
     * finishes.
     */
    private void report(Exception error, boolean cancelled) {
        FBAuthoriziationListener listener = listeners.remove(listenerId);
        if (listener != null) {
            if (cancelled) {
                listener.onCancel();
            } else if (error != null) {
                Log.w(TAG, "Facebook login failed", error);
                listener.onError(error);
            } else {
                listener.onSuccess();
            }
        }
        if (!isFinishing()) {
            finish();
        }
    }

    private static List<String> missing(Collection<String> wanted, AccessToken token) {
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (!token.getPermissions().contains(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static APPermissionsType readType(Intent intent) {
        String name = intent.getStringExtra(PERMISSIONS_TYPE_EXTRA);
        try {
            return name != null ? APPermissionsType.valueOf(name) : APPermissionsType.Basic;
        } catch (IllegalArgumentException e) {
            return APPermissionsType.Basic;
        }
    }
}
