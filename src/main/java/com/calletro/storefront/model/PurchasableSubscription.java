package com.calletro.storefront.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's subscription, sold on its own (no item): opened for subscription links and screens
 * that give no model.
 */
public class PurchasableSubscription extends PurchasableAPModel {

    private static final String SUBSCRIPTION = "Subscription";

    /** What asked for the store front (an id), for analytics; may be null. */
    private final String trigger;

    public PurchasableSubscription(String trigger) {
        super(null);
        this.trigger = trigger;
    }

    @Override
    public boolean shouldOpenStoreFront() {
        return !PurchasableFactory.hasSubscription();
    }

    @Override
    public String getItemContentAnalytics() {
        return trigger != null ? trigger : SUBSCRIPTION;
    }

    @Override
    public Map<String, String> getItemDictionaryAnalytics() {
        Map<String, String> params = new HashMap<>();
        params.put("Voucher Template Type", SUBSCRIPTION);
        if (trigger != null) {
            params.put("Item ID", trigger);
        }
        return params;
    }
}
