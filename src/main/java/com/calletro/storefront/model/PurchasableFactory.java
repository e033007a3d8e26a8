package com.calletro.storefront.model;

import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.model.APModel;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AppData;

/**
 * Makes the store front's item from what a screen has: a model (VOD item, channel, category...),
 * a playable that is no model, or nothing or an id, which sells the subscription.
 */
public class PurchasableFactory {

    private PurchasableFactory() {
    }

    public static PurchasableI getPurchaseableItem(Object item) {
        if (item instanceof APModel) {
            return new PurchasableModel((APModel) item);
        }
        if (item instanceof Playable) {
            return new PurchasablePlayable((Playable) item);
        }
        return new PurchasableSubscription(item != null ? String.valueOf(item) : null);
    }

    /**
     * True when the user's end-user profile holds a running subscription.
     */
    static boolean hasSubscription() {
        return APBillingUtil.hasValidSubscription(AppData.getUserProfile());
    }
}
