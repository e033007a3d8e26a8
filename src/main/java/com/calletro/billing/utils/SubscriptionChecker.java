/*
 * Checks whether the signed-in user holds a valid subscription and, if not, tries to restore one
 * from the store's purchases. `start` loads the user profile for the current account and stores it
 * in `AppData`. A valid subscription reports `onInventoryEmpty` at once. A missing subscription or
 * a failed load starts a `PurchaseHandler` in subscription mode, which reports through the same
 * listener.
 */
package com.calletro.billing.utils;

import android.content.Context;

import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.loader.json.APEndUserProfileLoader;
import com.calletro.model.APEndUserProfile;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

public class SubscriptionChecker {

    private static final String TAG = SubscriptionChecker.class.getSimpleName();
    Context context;
    PurchaseHandler.PurchaseHandlerI listener;
    /**
     * Holds the handler created by `restorePurchases`; it stays null until a restore starts.
     */
    PurchaseHandler purchaseHandler;

    public SubscriptionChecker( Context context, PurchaseHandler.PurchaseHandlerI listener) {
        this.context = context;
        this.listener = listener;

    }

    public void start() {
        loadUserProfile();
    }

    private void loadUserProfile() {

        APEndUserProfileLoader profileLoader = new APEndUserProfileLoader( new AsyncTaskListener() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object data) {
                handleProfileLoaded((APEndUserProfile) data);
            }

            @Override
            public void handleException( Exception exception) {
                // A failed profile load is handled like a missing subscription, so a restore is
                // still attempted.
                restorePurchases();
            }

            public void handleProfileLoaded(final APEndUserProfile userProfile) {
                AppData.setUserProfile(userProfile);

                if (!APBillingUtil.hasValidSubscription(userProfile)) {
                    restorePurchases();
                } else {
                    listener.onInventoryEmpty();
                }
            }
        }, AppData.getAPAccount().getId());
        
        profileLoader.loadBean();
    }

    private void restorePurchases() {

        // Subscription mode reads neither the voucher list nor a required purchasable, so both are
        // passed as null.
        purchaseHandler = new PurchaseHandler(context, true, null, null, listener);
        purchaseHandler.startBilling(); 
    }
}
