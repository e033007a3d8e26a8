/*
 * Reports a Google Play in-app purchase to the account's checkout-purchases endpoint. The purchase
 * JSON, signature and voucher template id are sent as URL parameters built in the constructor. The
 * caller's listener is wrapped in ForwardingTaskListener, which passes every callback on and also
 * logs an analytics event on failure. On success, handleLoadResult keeps the returned end-user
 * profile, tags it with the account id, stores it in AppData and refreshes user properties. It
 * then logs a success event and fires a broker notification, which carry order details when a
 * Purchase object was given.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.billing.v3.util.Purchase;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APModel;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.APLogger;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class APBillingLoader extends APLoader
{

    public APEndUserProfile end_user_profile;
    public String accountId;

    private final static String CHECKOUT_PURCHESES_JSON = "google_checkout_purchases.json";
    protected Purchase purchase;

    @Inject
    AnalyticsStorage analyticsStorage;

    AsyncTaskListener originalAsyncTaskListener;

    public APBillingLoader(AsyncTaskListener asyncTaskListener, String accountId, Purchase purchase, String voucherTemplateId)
    {
        // Delegates with the purchase's raw JSON and signature. purchase is set only afterwards,
        // so it is null throughout the delegated constructor and stays null for callers of the
        // string constructor.
        this(asyncTaskListener, accountId, purchase.getOriginalJson(), purchase.getSignature(), voucherTemplateId);
        this.purchase = purchase;
    }

    public APBillingLoader(AsyncTaskListener asyncTaskListener, String accountId, String inappData, String inappSignature, String voucherTemplateId)
    {
        super(asyncTaskListener, true);
        // Replaces the listener set by super with the wrapper; the caller's listener is kept in
        // originalAsyncTaskListener for forwarding.
        this.asyncTaskListener = new ForwardingTaskListener();

        this.originalAsyncTaskListener = asyncTaskListener;
        this.accountId = accountId;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(accountId)
                .appendPath(CHECKOUT_PURCHESES_JSON);

        queryUrl = builder.build().toString();

        Map<String, String> extendedProperties = new HashMap<String, String>();

        extendedProperties.put("google_checkout_purchase[inapp_data]", inappData);
        extendedProperties.put("google_checkout_purchase[inapp_signature]", inappSignature);
        extendedProperties.put("google_checkout_purchase[voucher_params]", voucherTemplateId);

        queryUrl = APLoader.prepareQueryURL("", queryUrl, extendedProperties , true, this);

        // analyticsStorage is injected only after this, at the end of the constructor; it is first
        // used in handleLoadResult.
        APLogger.debug(TAG, "Url " + queryUrl);

        ((CustomApplication) CustomApplication.getAppContext()).getAnalyticsStorageComponent().inject(this);
    }

    private class ForwardingTaskListener implements AsyncTaskListener {

        @Override
        public void onTaskStart() {
            originalAsyncTaskListener.onTaskStart();
        }

        @Override
        public void onTaskComplete(Object result) {
            originalAsyncTaskListener.onTaskComplete(result);
        }

        @Override
        public void handleException(Exception e) {
            // The caller is told first. The failure event then carries the exception's class name
            // and its message, which may be null.
            originalAsyncTaskListener.handleException(e);

            HashMap<String, String> exceptionProperties = new HashMap<String, String>(2);
            exceptionProperties.put("Type", e.getClass().getSimpleName());
            exceptionProperties.put("Message", e.getMessage());

            AnalyticsAgentUtil.logEvent("Purchase Process Voucher Creation Failed", exceptionProperties);
        }
    }

    @Override
    protected void handleLoadResult(APLoader loader) {


        end_user_profile = (APEndUserProfile) loader.getBean();
        end_user_profile.setAccountId(accountId);

        AppData.setUserProfile(end_user_profile);

        //Update the user properties.
        APBillingUtil.updateUserProperties(analyticsStorage);

        HashMap<String, String> params = new HashMap<String, String>();
        // Without a Purchase, both the event and the notification get an empty map.
        if(purchase != null) {
            params.put("Order ID", purchase.getOrderId());
            params.put("Product ID", purchase.getSku());
            // The developer payload is recorded as the voucher template id.
            params.put("Voucher Template ID", purchase.getDeveloperPayload());
        }
        //Log purchase process event.
        AnalyticsAgentUtil.logEvent("Purchase Process Voucher Created", params);
        APMessageBroker.getInstance().fireNotificationsByType(268435484, params);
    }


    @Override
    public APModel getBean() {
        return end_user_profile;
    }
}
