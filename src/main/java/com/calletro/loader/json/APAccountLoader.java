/*
 * Fetches the account JSON for one account id. loadBean first makes sure the analytics storage has
 * a user id, then creates a UUID if none exists, builds the account URL, runs the base loader and
 * marks the app as running. handleLoadResult keeps the parsed APAccount, which getBean returns.
 * Both constructors inject analyticsStorage, which loadBean needs before anything else.
 * createMetaData separately builds app metadata from the bundle id, store, version and language.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.app.CustomApplication;
import com.calletro.di.component.ComponentProvider;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APAccount;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.zapp.model.APAppMetaData;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class APAccountLoader extends APLoader {

    protected String accountId;

    public APAccount account;
    @Inject
    AnalyticsStorage analyticsStorage;

    public APAccountLoader(AsyncTaskListener asyncTaskListener, String accountId) {
        super(asyncTaskListener);
        this.accountId = accountId;
        ComponentProvider.getInstance().getAnalyticsStorageComponent().inject(this);
    }

    /**
     * Injection still runs here so that loadBean can use analyticsStorage; accountId is left
     * unset.
     */
    public APAccountLoader() {
        super();
        ComponentProvider.getInstance().getAnalyticsStorageComponent().inject(this);
    }

    protected void prepareQueryURL() {
        Uri.Builder builder = new Uri.Builder();
        // The path is v12/accounts/<accountId>.json.
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(accountId + ".json");
        queryUrl = builder.build().toString();

        APLogger.debug(TAG, "Url " + queryUrl);

        Map<String, String> extendedProperties = new HashMap<String, String>(1);

        // Concatenation turns the boolean into the text "true" or "false".
        extendedProperties.put("include_voucher_templates", AppData.getBooleanProperty("loadAccountWithVoucherParams") + "");


        queryUrl = super.prepareQueryURL(queryUrl,extendedProperties);
    }

    @Override
    public void loadBean() {
        setAnalyticUserId();
        processUUID();
    }

    @Override
    public APModel getBean() {
        return account;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        account = (APAccount) loader.getBean();
    }

    ///////////////////// Private method ////////////////////////////

    private void setAnalyticUserId() {
        // The id is set only once. Because loadBean calls this before processUUID, a first run
        // with no UUID yet stores the device identifier, and that value is kept on later runs.
        if (!analyticsStorage.hasID()) {
            // Set the user id
            if (UUIDUtil.hasUUID(CustomApplication.getAppContext())) {
                analyticsStorage.setID(UUIDUtil.getUUID());
            } else {
                analyticsStorage.setID(OSUtil.getDeviceIdentifier(CustomApplication.getAppContext()));
            }
        }
    }

    private void processUUID() {
        if (!UUIDUtil.hasUUID(CustomApplication.getAppContext())) {
            UUIDUtil.setUUID();
        }

        // The URL is built right before the base load, so it uses the current accountId.
        prepareQueryURL();

        super.loadBean();

        AppData.setAppRunning();

    }

    public static APAppMetaData createMetaData() {

        // Get the version
        String version = OSUtil.getZappAppVersion();
        APAppMetaData appMetaData = new APAppMetaData();
        appMetaData.setBundle_identifier(OSUtil.getBundleId());
        appMetaData.setStore(AppData.getApplicationStore().getZappStore());
        appMetaData.setVersion(version);

        String language;
        // Falls back to "en" when AppData has no locale.
        if (AppData.getLocale() != null) {
            language = OSUtil.reverseJavaLocale();
        } else {
            language = "en";
        }
        appMetaData.setLanguage(language);

        return appMetaData;
    }
}
