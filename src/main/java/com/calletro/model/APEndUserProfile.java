package com.calletro.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The end user's profile on the content API for one account, with the VOD items the user marked
 * as favorites.
 */
public class APEndUserProfile extends APModel {

    protected String account_id;
    protected List<APVodItem> vod_items;
    /**
     * The user's vouchers (redeemed codes, verified purchases), each with id,
     * voucher_template_id, name, code, created_at and expires_at (ISO 8601).
     */
    protected List<Map<String, String>> vouchers;

    public List<Map<String, String>> getVouchers() {
        return vouchers != null ? vouchers : new ArrayList<Map<String, String>>();
    }

    public void setAccountId(String accountId) {
        this.account_id = accountId;
    }

    /**
     * Adds the item unless an item with the same id is already there.
     */
    public void addItem(APVodItem item) {
        if (item == null || indexOf(item.getId()) >= 0) {
            return;
        }
        if (vod_items == null) {
            vod_items = new ArrayList<>();
        }
        vod_items.add(item);
    }

    /**
     * Removes every item with the same id.
     */
    public void removeItem(APVodItem item) {
        if (item == null) {
            return;
        }
        int index;
        while ((index = indexOf(item.getId())) >= 0) {
            vod_items.remove(index);
        }
    }

    private int indexOf(String itemId) {
        if (vod_items != null && itemId != null) {
            for (int i = 0; i < vod_items.size(); i++) {
                if (itemId.equals(vod_items.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
