package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APModel;
import com.calletro.model.APVoucherTemplate;
import com.calletro.model.APvoucherTemplateListWrapper;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Voucher templates, in two roles:
 * <ul>
 * <li>an entry of the account's "voucher_templates" list, read by Gson from
 * {"voucher_template": {...}} inside the account JSON; getBean() gives the APVoucherTemplate;</li>
 * <li>built with a listener and an account id, a loader of all the account's templates:
 * GET v12/accounts/{accountId}/voucher_templates.json, answered as {"voucher_templates": [...]};
 * the listener gets an APvoucherTemplateListWrapper.</li>
 * </ul>
 */
public class APVoucherTemplateLoader extends APLoader implements Serializable {

    private static final String VOUCHER_TEMPLATES_JSON = "voucher_templates.json";

    public APVoucherTemplate voucher_template;

    protected transient String accountId;
    protected transient APvoucherTemplateListWrapper voucherTemplateList;

    public APVoucherTemplateLoader(AsyncTaskListener asyncTaskListener, String accountId) {
        super(asyncTaskListener);
        this.accountId = accountId;
    }

    public APVoucherTemplateLoader() {
        super();
    }

    @Override
    public void loadBean() {
        prepareQueryURL();
        super.loadBean();
    }

    protected void prepareQueryURL() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts")
                .appendPath(String.valueOf(accountId))
                .appendPath(VOUCHER_TEMPLATES_JSON);
        queryUrl = builder.build().toString();
        APLogger.debug(TAG, "Url " + queryUrl);

        queryUrl = super.prepareQueryURL(queryUrl, new HashMap<String, String>());
    }

    @Override
    protected APLoader fromJson(String json) {
        APVoucherTemplateLoader loader = new APVoucherTemplateLoader();
        loader.voucherTemplateList = SerializationUtils.fromJson(json, APvoucherTemplateListWrapper.class);
        return loader;
    }

    /**
     * The loaded list when this loader fetched one, otherwise the single template of an account
     * entry.
     */
    @Override
    public APModel getBean() {
        return voucherTemplateList != null ? voucherTemplateList : voucher_template;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        voucherTemplateList = (APvoucherTemplateListWrapper) loader.getBean();
    }
}
