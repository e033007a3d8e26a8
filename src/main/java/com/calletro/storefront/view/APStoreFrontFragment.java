/*
 * Shows the store front for one purchasable item inside its host activity. newInstance stores the
 * item in the arguments, onCreateView reads it back, and onViewCreated hands it to the
 * APStorefrontView found in the inflated layout. When the billing util returns a non-empty
 * subscription expiration date, only a valid-until line is shown. Otherwise a StoreFrontPresenter
 * is created and calls back through the StoreFrontViewI methods to fill the titles and pass
 * vouchers, auth providers and redeem vouchers to the view. Activity results and new intents from
 * the host are delegated to the view.
 */
package com.calletro.storefront.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APVoucherTemplate;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.presenters.StoreFrontPresenter;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.List;
import java.util.Map;

public class    APStoreFrontFragment extends androidx.fragment.app.DialogFragment implements StoreFrontViewI {
    public static final String PURCHASABLE_ITEM = "purchasable_item";
    private static final String TAG = APStoreFrontFragment.class.getSimpleName();

    APStorefrontView storefrontView;
    PurchasableI purchasable;
    /**
     * Stays null when a subscription date is found, since no data is loaded in that case.
     */
    StoreFrontPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are null only when the fragment was built without newInstance; purchasable
        // then stays null.
        Bundle arguments = getArguments();

        if (arguments != null) {
            purchasable = (PurchasableI) arguments.getSerializable(PURCHASABLE_ITEM);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(OSUtil.getLayoutResourceIdentifier("ap_storefront_fragment"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setup view
        storefrontView = (APStorefrontView) view.findViewById(OSUtil.getResourceId("ap_storefront_view"));
        // The cancel button is wired before the branch below, so it works both in the subscribed
        // case and while the presenter loads data.
        setupCancelButton(storefrontView);

        // Set before the presenter starts, because the view passes the item to the PurchaseHandler
        // it builds once vouchers arrive.
        storefrontView.setPurchasableItem(purchasable);

        String expirationDate = APBillingUtil.getAppSubscriptionExpirationDate();

        // A non-empty date shows the valid-until line and skips the presenter entirely, so no
        // vouchers, providers or redeem entries are loaded.
        if (StringUtil.isNotEmpty(expirationDate)) {
            showSubscriptionValidUntil(expirationDate);

        } else {
            // get data and start!
            presenter = new StoreFrontPresenter(this, purchasable);
            presenter.init(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a purchase or redeem screen logs the store
        // front event again.
        StoreFrontUtil.onStoreFrontCreatedAnalytics(purchasable);
    }

    @Override
    public void showTitle(String title) {

        final TextView storefrontTitleTextView = (TextView) storefrontView.findViewById(
                OSUtil.getResourceId("storefront_title"));
        setTextOrHide(storefrontTitleTextView, title);
    }

    @Override
    public void showSubTitle(String subtitle) {
        final TextView storefrontSubtitleTextView = (TextView) storefrontView.findViewById(
                OSUtil.getResourceId("storefront_subtitle"));
        setTextOrHide(storefrontSubtitleTextView, subtitle);
    }

    @Override
    public void showDescription(String description) {
        final CustomTextView storefrontDescriptionTextView = (CustomTextView) storefrontView.findViewById(OSUtil.getResourceId("storefront_description"));
        setTextOrHide(storefrontDescriptionTextView, description);
    }

    private void showSubscriptionValidUntil(String date) {
        // The localized prefix and the date are joined by one space, as in prefix + " " + date.
        String fullTitle = StringUtil.getTextFromKey("subscription_valid_until") + " " + date;

        TextView storefrontSubscribedText = (TextView) storefrontView.findViewById(OSUtil.getResourceId("storefront_subscribed_title"));
        storefrontSubscribedText.setText(fullTitle);
        storefrontSubscribedText.setVisibility(View.VISIBLE);
    }

    /**
     * A missing view is ignored. Empty text, as StringUtil.isEmpty judges it, hides the field with
     * GONE so it takes no space. A field hidden this way is not made visible again by later
     * non-empty text.
     */
    private void setTextOrHide(TextView view, String text) {
        if (view != null) {
            if (!StringUtil.isEmpty(text)) {
                view.setText(text);
            } else {
                // hide the field if text is empty
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setVouchersAdapter(List<APVoucherTemplate> vouchers) {
        storefrontView.setVouchersData(vouchers);
    }

    @Override
    public void setAuthProvidersAdapter(List<APAuthenticationProvider> providers) {
        storefrontView.setAuthProvidersAdapter(providers);
    }

    @Override
    public void setRedeemVouchersAdapter(Map<String, String> redeemVouchers) {
        storefrontView.setRedeemVouchers(redeemVouchers);
    }

    /**
     * Returns whether the view consumed the result; on false the activity falls through to super.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return storefrontView.handleActivityResult(requestCode, resultCode, data);
    }

    private void setupCancelButton(View view) {
        View cancelButton = view.findViewById(OSUtil.getResourceId("storefront_cancel_button"));

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new CancelClickListener());
        }
    }

    public boolean handleNewIntent(Intent intent) {
        return storefrontView.handleNewIntent(intent);
    }

    /**
     * Mirrors the activity's back press with the same broker notification and result, but without
     * the cancel analytics event. The isFinishing guard keeps repeated taps from firing the
     * notification twice.
     */
    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!getActivity().isFinishing()) {
                // store front canceled
                APMessageBroker.getInstance().fireNotificationsByType(268435463, null);
                getActivity().setResult(268435463);
                getActivity().finish();
            }
        }
    }

    /**
     * The item goes into the arguments so the fragment manager can restore it when it recreates
     * the fragment.
     */
    public static APStoreFrontFragment newInstance(PurchasableI item) {

        Bundle bundle = new Bundle();

        bundle.putSerializable(PURCHASABLE_ITEM, item);

        APStoreFrontFragment fragment = new APStoreFrontFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

}
