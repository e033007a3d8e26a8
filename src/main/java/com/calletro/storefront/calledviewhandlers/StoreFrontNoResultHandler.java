/*
 * Launches the Storefront for a purchasable item under the same conditions as the default handler,
 * but leaves the host in place afterwards.
 */
package com.calletro.storefront.calledviewhandlers;

import android.content.Context;
import android.content.Intent;

import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.APStoreFrontActivity;

/**
 * Opens the Storefront without handling its result.
 */
public class StoreFrontNoResultHandler implements StoreFrontViewHandlerI {
    private Context context;

    public StoreFrontNoResultHandler(Context context) {
        this.context = context;
    }

    @Override
    public void openStoreFront(PurchasableI purchasableItem) {

        if ((purchasableItem != null) && (purchasableItem.shouldOpenStoreFront())) {
            if (context instanceof APBaseActivityStoreFrontI) {
                // A parent lock that has not been passed is sent as true to the Storefront launch.
                boolean parentLockPassed = ((APBaseActivityStoreFrontI) context).getParentLockPassed();
                APStoreFrontActivity.launchStoreFrontActivity(context, purchasableItem, !parentLockPassed);
            }
        }
    }

    /**
     * Always returns false, so every activity result, including the Storefront's, is left for the
     * caller to handle.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

}
