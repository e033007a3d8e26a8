package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;

/**
 * Loads the end user's profile on the account (favorites, vouchers) as a signed request, whose
 * api[uuid] names the user: GET v12/accounts/{accountId}/end_user_profile.json?api[...]&api[sig]=...,
 * answered as {"end_user_profile": {...}}. The listener gets the APEndUserProfile.
 */
public class APEndUserProfileLoader extends APLoader {

    private static final String END_USER_PROFILE_JSON = "end_user_profile.json";

    public APEndUserProfile end_user_profile;

    protected transient String accountId;

    public APEndUserProfileLoader(AsyncTaskListener asyncTaskListener, String accountId) {
        super(asyncTaskListener);
        this.accountId = accountId;
    }

    public APEndUserProfileLoader() {
        super();
    }

    @Override
    public void loadBean() {
        prepareQueryURL();
        super.loadBean();
    }

    protected void prepareQueryURL() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(String.valueOf(accountId))
                .appendPath(END_USER_PROFILE_JSON);
        String url = builder.build().toString();
        APLogger.debug(TAG, "Url " + url);

        queryUrl = APLoader.prepareQueryURL(TAG, url, new HashMap<String, String>(), true, this);
    }

    @Override
    public APModel getBean() {
        return end_user_profile;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        end_user_profile = (APEndUserProfile) loader.getBean();
        // Like APBillingLoader, the profile is tied to the account it was loaded for.
        if (end_user_profile != null && accountId != null) {
            end_user_profile.setAccountId(accountId);
        }
    }
}
