package com.calletro.storefront.model;

import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.HashMap;
import java.util.Map;

/**
 * A paid playable that is no model (e.g. an atom entry's stream): no vouchers of its own, so the
 * store front offers the subscriptions.
 */
public class PurchasablePlayable extends PurchasableAPModel {

    private final Playable playable;

    public PurchasablePlayable(Playable playable) {
        super(null);
        this.playable = playable;
    }

    @Override
    public boolean shouldOpenStoreFront() {
        return !playable.isFree() && !PurchasableFactory.hasSubscription();
    }

    @Override
    public String getItemContentAnalytics() {
        return playable.getPlayableName();
    }

    @Override
    public Map<String, String> getItemDictionaryAnalytics() {
        Map<String, String> params = playable.getAnalyticsParams();
        return params != null ? new HashMap<>(params) : new HashMap<String, String>();
    }

    @Override
    public String getStoreFrontSubTitle() {
        return playable.getPlayableName();
    }
}
