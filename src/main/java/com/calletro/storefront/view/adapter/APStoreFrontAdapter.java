/*
 * Builds one flat RecyclerView list out of three sections that are set separately. Each setter
 * copies the incoming items into its own list, so later changes to the caller's collection do not
 * show until that setter runs again. onBindViewHolder subtracts the section sizes in turn to find
 * which list and index a position means. Every row uses the same layout and RowHolder, and it
 * binds a click listener that holds its item.
 */
package com.calletro.storefront.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calletro.model.APAuthenticationProvider;
import com.calletro.model.APVoucherTemplate;
import com.calletro.storefront.view.StoreFrontViewPurchaseI;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The store front's rows, in this order: vouchers to buy, redeem links, authentication
 * providers. A tap goes to the matching StoreFrontViewPurchaseI call.
 */
public class APStoreFrontAdapter extends RecyclerView.Adapter<APStoreFrontAdapter.RowHolder> {

    /**
     * Receives the item of the tapped row; it is called from the click lambdas set in
     * onBindViewHolder.
     */
    private final StoreFrontViewPurchaseI listener;

    private final List<APVoucherTemplate> vouchers = new ArrayList<>();
    /**
     * Holds the map entries in the order the map iterates them: the key is the URL and the value
     * is the shown title.
     */
    private final List<Map.Entry<String, String>> redeemLinks = new ArrayList<>();
    private final List<APAuthenticationProvider> providers = new ArrayList<>();

    public APStoreFrontAdapter(StoreFrontViewPurchaseI listener) {
        this.listener = listener;
    }

    /**
     * Each setter replaces its own section only.
     */
    public void setVouchersData(List<APVoucherTemplate> data) {
        // A null argument leaves the section empty instead of failing.
        vouchers.clear();
        if (data != null) {
            vouchers.addAll(data);
        }
        // A full refresh is needed because resizing one section shifts the positions of every row
        // in the later sections.
        notifyDataSetChanged();
    }

    /**
     * @param data redeem page URL to its title
     */
    public void setRedeemVoucherData(Map<String, String> data) {
        redeemLinks.clear();
        if (data != null) {
            redeemLinks.addAll(data.entrySet());
        }
        notifyDataSetChanged();
    }

    public void setAuthProvidersData(List<APAuthenticationProvider> data) {
        providers.clear();
        if (data != null) {
            providers.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 2 vouchers, 1 link and 3 providers give 6 rows: positions 0–1, 2 and 3–5.
        return vouchers.size() + redeemLinks.size() + providers.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(OSUtil.getLayoutResourceIdentifier("ap_storefront_item"), parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        if (position < vouchers.size()) {
            final APVoucherTemplate voucher = vouchers.get(position);
            holder.bind(voucher.getName(), voucherDetails(voucher), v -> listener.onPurchaseItemClicked(voucher));
            return;
        }
        // Trace with 2 vouchers and 1 link: position 4 becomes 2, which is not below 1, so it
        // drops to 1 below and picks providers.get(1).
        position -= vouchers.size();
        if (position < redeemLinks.size()) {
            final Map.Entry<String, String> link = redeemLinks.get(position);
            // Redeem rows pass a null subtitle, so it is hidden, and a tap hands over the URL key
            // instead of the title.
            holder.bind(link.getValue(), null, v -> listener.onRedeemItemClicked(link.getKey()));
            return;
        }
        position -= redeemLinks.size();
        // No bounds check is made here because getItemCount limits positions to the three sections
        // combined.
        final APAuthenticationProvider provider = providers.get(position);
        // Falls back to the provider name when the store front title is null or empty.
        String title = StringUtil.isNotEmpty(provider.getStorefrontTitle()) ? provider.getStorefrontTitle() : provider.getName();
        holder.bind(title, null, v -> listener.onAuthenticationItemClicked(provider));
    }

    /**
     * The price, and the trial days of a subscription that has a trial.
     */
    private static String voucherDetails(APVoucherTemplate voucher) {
        // Example: price "4.99", is_ars "true" and trial " 7 " give "4.99 · 7 " plus the localized
        // trial-days text. An empty result hides the subtitle.
        StringBuilder details = new StringBuilder();
        if (StringUtil.isNotEmpty(voucher.getPrice())) {
            details.append(voucher.getPrice());
        }
        String trial = voucher.getTrial();
        // The flag must equal "true" exactly, with the same case. A trial of "0", even with spaces
        // around it, adds nothing.
        if ("true".equals(voucher.getIs_ars()) && StringUtil.isNotEmpty(trial) && !"0".equals(trial.trim())) {
            if (details.length() > 0) {
                // The separator is added only when a price was already written.
                details.append(" · ");
            }
            details.append(trial.trim()).append(' ').append(StringUtil.getTextFromKey("storefront_trial_days"));
        }
        return details.toString();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;

        RowHolder(View itemView) {
            super(itemView);
            // The views are looked up by resource name once per holder, then reused across binds.
            title = itemView.findViewById(OSUtil.getResourceId("storefront_item_title"));
            subtitle = itemView.findViewById(OSUtil.getResourceId("storefront_item_subtitle"));
        }

        void bind(String titleText, String subtitleText, View.OnClickListener onClick) {
            title.setText(titleText);
            subtitle.setText(subtitleText);
            // The visibility is set again on every bind because a recycled holder may still be
            // hidden or shown from its previous row.
            subtitle.setVisibility(StringUtil.isEmpty(subtitleText) ? View.GONE : View.VISIBLE);
            // Replacing the listener on each bind keeps a recycled row from reporting its earlier
            // item.
            itemView.setOnClickListener(onClick);
        }
    }
}
