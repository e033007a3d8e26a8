/*
 * Runs the handler on the Robolectric application's database. Row ids come back from insert as
 * numbers and are passed on as strings to every update, lookup and delete. The unfinished lookup
 * by voucher domain id is checked on both sides of the CONSUMED status.
 */
package com.calletro.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calletro.billing.v3.model.APPurchaseHistoryEntry;
import com.calletro.billing.v3.model.APPurchaseHistoryEntry.PurchaseStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase-history table: a purchase row from start to consumption, and its removal. */
@RunWith(RobolectricTestRunner.class)
public class APPurchaseHistoryDBHandlerTest {

    @Test
    public void aPurchaseStaysUnfinishedUntilConsumedAndCanBeDeleted() {
        APPurchaseHistoryDBHandler db = APPurchaseHistoryDBHandler.init(RuntimeEnvironment.getApplication());
        String params = "{\"voucher_domain_id\":\"502\",\"timestamp\":\"1700000000\"}";
        // insert returns the new row id as a number. The update, lookup and delete calls take it
        // as a string.
        String row = String.valueOf(db.insert(APPurchaseHistoryEntry.createPurchaseHistoryEntry(null,
                "com.calletro.demo.episode", PurchaseStatus.PURCHASE_STARTED.toString(), null, "1700000000", "502", params)));

        db.updatePurchaseOrderId(row, "GPA.1");
        db.updatePurchaseStatus(row, PurchaseStatus.VERIFIED);
        // VERIFIED still counts as unfinished, so the lookup by voucher domain id 502 finds the
        // row.
        APPurchaseHistoryEntry verified = db.getUnfinishedPurchaseHistoryEntryByVoucherDomainId("502");
        assertEquals(row, verified.getRowId());
        assertEquals("GPA.1", verified.getOrderId());
        assertEquals(PurchaseStatus.VERIFIED, verified.getPurchaseStatus());
        assertEquals(params, verified.getVoucherParams());
        // The timestamp stored as the string "1700000000" is read back as the long 1700000000.
        assertEquals(1700000000L, verified.getTimeStamp());

        db.updatePurchaseStatus(row, PurchaseStatus.CONSUMED);
        // Once the row is CONSUMED, the unfinished lookup returns null, but the lookup by id still
        // finds it.
        assertNull(db.getUnfinishedPurchaseHistoryEntryByVoucherDomainId("502"));
        assertEquals(PurchaseStatus.CONSUMED, db.getPurchaseHistoryEntryById(row).getPurchaseStatus());

        // deletePurchaseEntry returns the number of rows removed, 1 here, after which the id
        // lookup gives null.
        assertEquals(1, db.deletePurchaseEntry(row));
        assertNull(db.getPurchaseHistoryEntryById(row));
    }
}
