package com.calletro.storefront.model;

import com.calletro.authprovider.AuthenticationProviderUtil;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APModel;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A paid model: a VOD item or channel, or another model that names voucher templates or
 * authentication providers. Its vouchers are its item, season and show voucher templates, plus
 * the subscriptions.
 */
public class PurchasableModel extends PurchasableAPModel {

    public PurchasableModel(APModel model) {
        super(model);
    }

    /**
     * A playable opens the store front when it is not free; another model when it names a voucher
     * template or provider. Either way not when the user already has access: a running
     * subscription, an unexpired voucher of one of its templates, or a token of one of its
     * providers.
     */
    @Override
    public boolean shouldOpenStoreFront() {
        if (mApModel instanceof Playable) {
            if (((Playable) mApModel).isFree()) {
                return false;
            }
        } else if (!namesPurchaseOptions()) {
            return false;
        }
        return !hasAccess();
    }

    private boolean namesPurchaseOptions() {
        String[] providers = mApModel.getAuthorization_providers_ids();
        return StringUtil.isNotEmpty(mApModel.getItem_voucher_template_id())
                || StringUtil.isNotEmpty(mApModel.getSeason_voucher_template_id())
                || StringUtil.isNotEmpty(mApModel.getShow_voucher_template_id())
                || (providers != null && providers.length > 0);
    }

    private boolean hasAccess() {
        if (PurchasableFactory.hasSubscription()) {
            return true;
        }
        APEndUserProfile profile = AppData.getUserProfile();
        if (APBillingUtil.hasValidVoucher(profile, mApModel.getItem_voucher_template_id())
                || APBillingUtil.hasValidVoucher(profile, mApModel.getSeason_voucher_template_id())
                || APBillingUtil.hasValidVoucher(profile, mApModel.getShow_voucher_template_id())) {
            return true;
        }
        String[] providers = mApModel.getAuthorization_providers_ids();
        if (providers != null) {
            for (String providerId : providers) {
                if (StringUtil.isNotEmpty(AuthenticationProviderUtil.getToken(providerId))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getItemContentAnalytics() {
        if (mApModel instanceof Playable) {
            return ((Playable) mApModel).getPlayableName();
        }
        return mApModel.getName();
    }

    @Override
    public Map<String, String> getItemDictionaryAnalytics() {
        if (mApModel instanceof Playable) {
            Map<String, String> params = ((Playable) mApModel).getAnalyticsParams();
            return params != null ? new HashMap<>(params) : new HashMap<String, String>();
        }
        Map<String, String> params = new HashMap<>();
        params.put("Item ID", mApModel.getId());
        params.put("Item Name", mApModel.getName());
        return params;
    }

    @Override
    public String getStoreFrontSubTitle() {
        return getItemContentAnalytics();
    }
}
