package com.calletro.util.facebooksdk.loader;

import android.os.Bundle;

import com.calletro.di.component.ComponentProvider;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBProfilePic;
import com.calletro.util.serialization.SerializationUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.GraphRequest;

import javax.inject.Inject;

/**
 * Loads the signed-in Facebook user's profile (Graph "me") and hands it to the listener as an
 * FBProfilePic.
 */
public class APUserProfileRequest {

    /**
     * The Graph fields asked for; FBProfilePic is read from this JSON with Gson (picture is
     * {"data": {"url": ...}}).
     */
    static final String FIELDS = "id,name,first_name,last_name,email,picture.type(large)";

    /**
     * Package-private so APUserProfileRequest_MembersInjector can assign it directly.
     */
    @Inject
    AnalyticsStorage analyticsStorage;

    private final AsyncTaskListener listener;

    public APUserProfileRequest(AsyncTaskListener listener) {
        this.listener = listener;
        ComponentProvider.getInstance().getAnalyticsStorageComponent().inject(this);
    }

    /**
     * Runs the request asynchronously. Without a current access token, or on a Graph error, the
     * listener's handleException is called.
     */
    @SuppressWarnings("unchecked")
    public void doQuery() {
        AccessToken token;
        try {
            token = AccessToken.getCurrentAccessToken();
        } catch (FacebookSdkNotInitializedException e) {
            token = null;
        }
        if (token == null || token.isExpired()) {
            listener.handleException(new IllegalStateException("No valid Facebook access token"));
            return;
        }
        listener.onTaskStart();
        GraphRequest request = GraphRequest.newMeRequest(token, (object, response) -> {
            FacebookRequestError error = response == null ? null : response.getError();
            if (error != null || object == null) {
                listener.handleException(error != null && error.getException() != null
                        ? error.getException()
                        : new IllegalStateException("Empty Facebook profile response"));
                return;
            }
            try {
                listener.onTaskComplete(SerializationUtils.fromJson(object.toString(), FBProfilePic.class));
            } catch (RuntimeException e) {
                listener.handleException(e);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }
}
