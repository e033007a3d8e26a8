/*
 * Adapts callback-style login calls for plugins that finish their work later. Each public method
 * registers a one-shot local broadcast receiver that wraps the caller's callback for one request
 * type, then hands off to an abstract method. The subclass later calls notifyEvent with that type,
 * and its broadcast delivers the success flag to the callback and unregisters the receiver.
 */
package com.calletro.plugin_manager.login;

import android.content.Context;

import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.Map;

public abstract class AsyncLoginContract implements LoginContract {

    @Override
    public void login(final Context context, final Map params, final LoginContract.Callback callback) {
        LoginManager.LoginContractBroadcasterReceiver broadcastReceiver =
                new LoginManager.LoginContractBroadcasterReceiver(callback);
        // Registering before the abstract login runs lets a subclass that notifies from inside
        // login still reach this receiver.
        LoginManager.registerToEvent(context, LoginManager.RequestType.LOGIN, broadcastReceiver);

        // Each call adds its own receiver, so two logins pending at once both get the first LOGIN
        // notification.
        login(context, params);
    }

    @Override
    public void login(final Context context, final Playable playable, final Map params, final LoginContract.Callback callback) {
        LoginManager.LoginContractBroadcasterReceiver broadcastReceiver =
                new LoginManager.LoginContractBroadcasterReceiver(callback);
        LoginManager.registerToEvent(context, LoginManager.RequestType.LOGIN, broadcastReceiver);

        login(context, playable, params);
    }

    @Override
    public void logout(final Context context, final Map params, final LoginContract.Callback callback) {
        LoginManager.LoginContractBroadcasterReceiver broadcastReceiver =
                new LoginManager.LoginContractBroadcasterReceiver(callback);
        LoginManager.registerToEvent(context, LoginManager.RequestType.LOGOUT, broadcastReceiver);

        logout(context, params);
    }

    @Override
    public void getToken(final Context context, final LoginContract.Callback callback) {
        LoginManager.LoginContractBroadcasterReceiver broadcastReceiver =
                new LoginManager.LoginContractBroadcasterReceiver(callback);
        // No abstract method is invoked here, so the callback fires only when some other code
        // posts a GET_TOKEN event.
        LoginManager.registerToEvent(context, LoginManager.RequestType.GET_TOKEN, broadcastReceiver);
    }

    @Override
    public void isItemLocked(Context context, Object data, LoginContract.Callback callback) {
        LoginManager.LoginContractBroadcasterReceiver broadcastReceiver =
                new LoginManager.LoginContractBroadcasterReceiver(callback);
        // The data argument is not passed anywhere; the callback waits for a LOCKED event posted
        // elsewhere.
        LoginManager.registerToEvent(context, LoginManager.RequestType.LOCKED, broadcastReceiver);
    }

    /**
     * Subclasses call this to finish an operation; every receiver registered for that request type
     * at that moment gets the same result.
     */
    protected void notifyEvent(final Context context,
                               final LoginManager.RequestType requestType,
                               final boolean isSuccess) {
        LoginManager.notifyEvent(context, requestType, isSuccess);
    }

    protected abstract void login(Context context, Map params);

    protected abstract void login(Context context, Playable playable, Map params);

    protected abstract void logout(Context context, Map params);
}
