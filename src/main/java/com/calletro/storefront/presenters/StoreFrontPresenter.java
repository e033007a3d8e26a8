/*
 * Fills the store front view for one purchasable item. init first pushes the titles, description
 * and authentication providers to the view, then asks the item for vouchers and redeem links,
 * passing this presenter as the callback. Those answers may arrive at once or later, so the
 * vouchers and redeem adapters can be set after init returns. The item's vouchers are merged
 * before the subscriptions, and a template whose id is already listed is dropped.
 */
package com.calletro.storefront.presenters;

import android.app.Activity;

import com.calletro.model.APModel;
import com.calletro.model.APVoucherTemplate;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.StoreFrontViewI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills the store front view from its item: titles, the item's description, the authentication
 * providers, then the vouchers and redeem links as the item delivers them.
 */
public class StoreFrontPresenter implements PurchasablePresenterModelI {

    private final StoreFrontViewI view;
    private final PurchasableI purchasable;

    public StoreFrontPresenter(StoreFrontViewI view, PurchasableI purchasable) {
        this.view = view;
        this.purchasable = purchasable;
    }

    public void init(Activity activity) {
        view.showTitle(purchasable.getStoreFrontTitle());
        view.showSubTitle(purchasable.getStoreFrontSubTitle());
        APModel model = purchasable.getPurchasableItem();
        // An item not tied to a model, such as a subscription, gives null here, so the view gets a
        // null description.
        view.showDescription(model != null ? model.getDescription() : null);
        view.setAuthProvidersAdapter(purchasable.getRelevantAuthProviders());
        purchasable.getRelevantVouchers(activity, this);
        purchasable.getRedeemVouchers(activity, this);
    }

    /**
     * The item's vouchers first, then the subscriptions; a template in both lists is shown once.
     */
    @Override
    public void onRelevantVouchersLoaded(List<APVoucherTemplate> vouchers, List<APVoucherTemplate> subscriptions) {
        List<APVoucherTemplate> all = new ArrayList<>();
        addNew(all, vouchers);
        addNew(all, subscriptions);
        view.setVouchersAdapter(all);
    }

    private static void addNew(List<APVoucherTemplate> target, List<APVoucherTemplate> templates) {
        if (templates == null) {
            return;
        }
        // Each template is checked against everything already in target, including earlier
        // templates from the same list. For example, vouchers [A, B] and subscriptions [B, C] give
        // [A, B, C].
        for (APVoucherTemplate template : templates) {
            boolean known = false;
            for (APVoucherTemplate present : target) {
                // Only ids are compared. A template with a null id never matches, so every null-id
                // template is added.
                if (present.getId() != null && present.getId().equals(template.getId())) {
                    known = true;
                }
            }
            if (!known) {
                target.add(template);
            }
        }
    }

    @Override
    public void onRedeemVoucherTemplatesLoaded(Map<String, String> redeemVouchers) {
        view.setRedeemVouchersAdapter(redeemVouchers);
    }
}
