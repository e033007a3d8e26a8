package com.calletro.util.facebook.listeners;

/**
 * Outcome of a Facebook login / token update.
 */
public interface FBAuthoriziationListener {

    void onSuccess();

    void onCancel();

    void onError(Exception error);
}
