/*
 * Base implementation of PurchasableI around an APModel, supplying the Storefront presenter with
 * the item's authentication providers, voucher templates and redeem link. getRelevantVouchers
 * answers through the presenter callback: immediately when AppData already holds the templates,
 * otherwise after APVoucherTemplateLoader finishes and its listener stores them in AppData. Item
 * vouchers are chosen by matching the model's item, season and show template ids against the
 * account's templates. Subscription vouchers come from the account's subscription template ids.
 * Subclasses provide the remaining PurchasableI methods.
 */
package com.calletro.storefront.model;

import android.content.Context;

import com.calletro.authprovider.AuthenticationProviderUtil;
import com.calletro.loader.json.APVoucherTemplateLoader;
import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APModel;
import com.calletro.model.APVoucherTemplate;
import com.calletro.model.APvoucherTemplateListWrapper;
import com.calletro.storefront.presenters.PurchasablePresenterModelI;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.APModelLoaderTaskListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PurchasableAPModel implements PurchasableI {

    /**
     * May be null; auth providers and item vouchers then come back empty, while subscription
     * vouchers do not depend on it.
     */
    protected APModel mApModel;


    protected PurchasableAPModel(APModel model) {
        mApModel = model;
    }


    @Override
    public String getStoreFrontSubTitle() {
        // No subtitle by default; subclasses may override.
        return null;
    }

    @Override
    public List<APAuthenticationProvider> getRelevantAuthProviders() {
        List<APAuthenticationProvider> providers = new ArrayList<>();
        if (mApModel != null) {
            providers = AuthenticationProviderUtil.getRelavantProviders(mApModel.getAuthorization_providers_ids());
        }
        return providers;
    }

    @Override
    public void getRelevantVouchers(final Context context, final PurchasablePresenterModelI presenter) {

        // Either branch ends in notifyVouchersLoaded, but only the loader branch is asynchronous,
        // so the presenter may be called back before this method returns or later.
        if (AppData.isVoucherTemplatesLoaded()) {
            notifyVouchersLoaded(presenter);
        } else {
            loadVoucherTemplates(context, presenter);
        }

    }

    private void notifyVouchersLoaded(PurchasablePresenterModelI presenter) {
        List<APVoucherTemplate> voucherTemplateList = buildVoucherList();
        List<APVoucherTemplate> subscrptionList = buildSubscriptionVouchers();
        presenter.onRelevantVouchersLoaded(voucherTemplateList, subscrptionList);
    }


    private List<APVoucherTemplate> buildVoucherList() {
        List<APVoucherTemplate> filteredvoucherTemplateList = new ArrayList<>();

        List<APVoucherTemplate> allVoucherTemplateList = AppData.getAPAccount().getVoucherTemplates();
        if (allVoucherTemplateList.size() > 0) {
            for (Map.Entry<String, HashMap<String, String>> entry : buildVoucherParamsMap().entrySet()) {
                if (entry.getValue() != null) {
                    for (APVoucherTemplate apVoucherTemplate : allVoucherTemplateList) {
                        // The match is a substring test on the map key, so a key of 1234 would
                        // match a template id of 12, 23 or 34, whichever comes first in the
                        // account list.
                        if (entry.getKey() != null && entry.getKey().contains(apVoucherTemplate.getId())) {
                            apVoucherTemplate.setVoucherParams(new Gson().toJson(entry.getValue()));
                            filteredvoucherTemplateList.add(apVoucherTemplate);
                            // only the first matching template is taken per entry
                            break;
                        }
                    }
                }
            }
        }
        return filteredvoucherTemplateList;
    }

    private List<APVoucherTemplate> buildSubscriptionVouchers() {
        List<APVoucherTemplate> subscrptionTemplates = new ArrayList<>();
        List<String> subscriptionVoucherCodes = AppData.getAPAccount().getSubscription_voucher_template_ids();
        if (subscriptionVoucherCodes != null) {
            for (String subscriptionVoucherCode : subscriptionVoucherCodes) {
                APVoucherTemplate voucher = AppData.getVoucherTemplate(subscriptionVoucherCode);
                if (voucher != null) {
                    // Every subscription template gets the same account-wide parameter JSON.
                    voucher.setVoucherParams(AppData.getAPAccount().getSubscription_voucher_paramsJson());
                    subscrptionTemplates.add(voucher);
                }
            }
        }
        return subscrptionTemplates;
    }

    @Override
    public APModel getPurchasableItem() {
        return mApModel;
    }

    @Override
    public void getRedeemVouchers(final Context context, final PurchasablePresenterModelI presenter) {

        // Maps a full URL to its display title; stays empty when the account has no redeem code or
        // its URL is empty, and the presenter is still called.
        Map<String, String> templateList = new HashMap<>();

        String redeemCodeUrl = null;

        if (AppData.getAPAccount().hasReedemCode()) {
            redeemCodeUrl = AppData.getAPAccount().getRedeemUrl();
        }

        String redeemCodeUrlComplete = redeemCodeUrl;
        if (!StringUtil.isEmpty(redeemCodeUrlComplete)) {

            if (redeemCodeUrlComplete != null && !redeemCodeUrlComplete.startsWith("http://") && !redeemCodeUrlComplete.startsWith("https://")) {
                redeemCodeUrlComplete = "http://" + redeemCodeUrlComplete;
            }

            templateList.put(redeemCodeUrlComplete, StringUtil.getTextFromKey("storefront_redeem_code_title"));
        }
        presenter.onRedeemVoucherTemplatesLoaded(templateList);
    }

    @Override
    public String getStoreFrontTitle() {
        return StringUtil.getTextFromKey("subscription_purchase_title");
    }

    /**
     * Keys are template ids and values the parameters for them. When two levels share an id the
     * later put wins, so show beats season and season beats item. A null id becomes the single
     * null key, which buildVoucherList skips.
     */
    private HashMap<String, HashMap<String, String>> buildVoucherParamsMap() {
        HashMap<String, HashMap<String, String>> voucherTemplateParamsMap = new HashMap<>();
        if (mApModel != null) {
            voucherTemplateParamsMap.put(mApModel.getItem_voucher_template_id(), mApModel.getItem_voucher_params());
            voucherTemplateParamsMap.put(mApModel.getSeason_voucher_template_id(), mApModel.getSeason_voucher_params());
            voucherTemplateParamsMap.put(mApModel.getShow_voucher_template_id(), mApModel.getShow_voucher_params());
        }
        return voucherTemplateParamsMap;
    }

    private void loadVoucherTemplates(final Context currentContext, final PurchasablePresenterModelI presenter) {
        // The listener holds the presenter so the loaded list can be passed on once the task
        // completes.
        APVoucherTemplateLoader apModelLoader = new APVoucherTemplateLoader(new VoucherLoaderListener(currentContext, presenter), AppData.getProperty("accountId"));
        apModelLoader.loadBean();
    }

    private class VoucherLoaderListener extends APModelLoaderTaskListener {
        PurchasablePresenterModelI presenter;

        public VoucherLoaderListener(Context context, PurchasablePresenterModelI presenter) {
            super(context);
            this.presenter = presenter;
        }

        @Override
        public void onTaskStart() {
            super.onTaskStart();
        }

        @Override
        public void handleException(Exception ex) {
            super.handleException(ex);
        }

        @Override
        public void onTaskComplete(APModel apModel) {
            List<APVoucherTemplate> voucherTemplateList;
            // The cast needs the loader to deliver an APvoucherTemplateListWrapper. The list is
            // saved to AppData before the presenter is notified, because the voucher builders read
            // templates from AppData rather than from this result.
            voucherTemplateList = ((APvoucherTemplateListWrapper) apModel).getVoucherTemplateList();
            AppData.setVoucherTemplates(voucherTemplateList);
            notifyVouchersLoaded(presenter);
        }

    }
}
