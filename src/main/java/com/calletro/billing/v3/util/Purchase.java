package com.calletro.billing.v3.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase as IabHelper reports it: the store's signed purchase JSON (sent to the content
 * API for verification), its signature, and the fields read from it.
 */
public class Purchase {

    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    /**
     * @param itemType IabHelper.ITEM_TYPE_INAPP or IabHelper.ITEM_TYPE_SUBS
     * @param jsonPurchaseInfo the store's purchase JSON
     * @param signature the store's signature of that JSON
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this(itemType, jsonPurchaseInfo, signature, null);
    }

    /**
     * @param payload the payload given when the purchase flow was launched; used when the store
     *                JSON carries none
     */
    Purchase(String itemType, String jsonPurchaseInfo, String signature, String payload) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.orderId = json.optString("orderId", null);
        this.sku = readSku(json);
        String jsonPayload = json.optString("developerPayload", "");
        this.developerPayload = jsonPayload.isEmpty() ? payload : jsonPayload;
        this.token = json.optString("token", json.optString("purchaseToken", null));
    }

    /**
     * Older store JSON names one "productId"; newer JSON lists "productIds".
     */
    private static String readSku(JSONObject json) {
        String productId = json.optString("productId", null);
        if (productId != null) {
            return productId;
        }
        JSONArray productIds = json.optJSONArray("productIds");
        return productIds != null && productIds.length() > 0 ? productIds.optString(0, null) : null;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
