package com.calletro.billing.v3.model;

import android.database.Cursor;

import com.calletro.util.database.APDBHandler;
import com.calletro.util.database.APPurchaseHistoryDBHandler;

/**
 * One row of the purchase-history table: a store purchase and how far it got (started, sent for
 * verification, verified by the content API, consumed at the store).
 */
public class APPurchaseHistoryEntry {

    public enum PurchaseStatus {
        PURCHASE_STARTED,
        VERIFICATION_STARTED,
        VERIFIED,
        CONSUMED;

        /**
         * Null or an unknown text gives PURCHASE_STARTED, so such a row is verified again.
         */
        public static PurchaseStatus fromString(String status) {
            if (status != null) {
                for (PurchaseStatus value : values()) {
                    if (value.name().equals(status.trim())) {
                        return value;
                    }
                }
            }
            return PURCHASE_STARTED;
        }
    }

    private String rowId;
    private String orderId;
    private String productId;
    private PurchaseStatus purchaseStatus;
    private String voucherParams;
    private String voucherDomainId;
    private String signature;
    private long timeStamp;

    private APPurchaseHistoryEntry() {
    }

    /**
     * A new entry, not yet stored (no row id).
     *
     * @param timeStamp the voucher params' timestamp; when it is missing or not a number the
     *                  current time is used
     */
    public static APPurchaseHistoryEntry createPurchaseHistoryEntry(String orderId, String productId, String status,
                                                                    String signature, String timeStamp,
                                                                    String voucherDomainId, String voucherParams) {
        APPurchaseHistoryEntry entry = new APPurchaseHistoryEntry();
        entry.orderId = orderId;
        entry.productId = productId;
        entry.purchaseStatus = PurchaseStatus.fromString(status);
        entry.signature = signature;
        entry.timeStamp = parseTimeStamp(timeStamp);
        entry.voucherDomainId = voucherDomainId;
        entry.voucherParams = voucherParams;
        return entry;
    }

    private static long parseTimeStamp(String timeStamp) {
        if (timeStamp != null) {
            try {
                return Long.parseLong(timeStamp.trim());
            } catch (NumberFormatException ignored) {
                // falls back to now
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * Reads the cursor's current row and closes the cursor. Null when there is no cursor or it is
     * not on a row (an empty result).
     */
    public static APPurchaseHistoryEntry getPurchaseHistoryEntryFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.getCount() == 0 || cursor.isBeforeFirst() || cursor.isAfterLast()) {
                return null;
            }
            APPurchaseHistoryEntry entry = new APPurchaseHistoryEntry();
            entry.rowId = string(cursor, APDBHandler._ID);
            entry.orderId = string(cursor, APPurchaseHistoryDBHandler.ORDER_ID);
            entry.productId = string(cursor, APPurchaseHistoryDBHandler.PRODUCT_ID);
            entry.purchaseStatus = PurchaseStatus.fromString(string(cursor, APPurchaseHistoryDBHandler.PURCHASE_STATUS));
            entry.voucherParams = string(cursor, APPurchaseHistoryDBHandler.VOUCHER_PARAMS);
            entry.voucherDomainId = string(cursor, APPurchaseHistoryDBHandler.VOUCHER_DOMAIN_ID);
            entry.signature = string(cursor, APPurchaseHistoryDBHandler.SIGNATURE);
            int timeIndex = cursor.getColumnIndex(APPurchaseHistoryDBHandler.TIME_STAMP);
            entry.timeStamp = timeIndex >= 0 && !cursor.isNull(timeIndex) ? cursor.getLong(timeIndex) : 0;
            return entry;
        } finally {
            cursor.close();
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getString(index) : null;
    }

    public String getRowId() {
        return rowId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseStatus getPurchaseStatus() {
        return purchaseStatus;
    }

    public String getPurchaseStatusString() {
        return purchaseStatus.toString();
    }

    public String getVoucherParams() {
        return voucherParams;
    }

    public String getVoucherDomainId() {
        return voucherDomainId;
    }

    public String getSignature() {
        return signature;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
