/*
 * Drives the store front under Robolectric against a local content API server and a billing client
 * that a test can switch to report a paid purchase. setUp starts the server and then loads the
 * account through a plain host activity. Each test then opens the store front through
 * StoreFrontUtil.openStoreFront and builds the intent that call started into a live activity.
 * Reports reach the test through the shared outcomes list, which the listener fills. Rows are read
 * by laying out the recycler view by hand. tearDown undoes any installed paid client before
 * stopping the server.
 */
package com.calletro.storefront.view;

import static com.calletro.billing.StoreTestSupport.PAID_ITEM;
import static com.calletro.billing.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calletro.billing.APRedeem;
import com.calletro.billing.PaidBillingClient;
import com.calletro.billing.StoreTestSupport;
import com.calletro.billing.v3.model.APPurchaseHistoryEntry;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.model.APVodItem;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.database.APPurchaseHistoryDBHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.contentapi.ContentApiServer;

/** The store front opened for a paid item, with the billing stand-in (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class APStoreFrontActivityTest {
    /**
     * Replaced in the interrupted-verification test by a new server on the same port, so tearDown
     * stops whichever one is current.
     */
    private ContentApiServer server;
    private Activity host;
    /**
     * Callback names in call order. Tests compare it against an exact list, so a repeated callback
     * shows up as a second entry.
     */
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Passed to every openStoreFront call in this class. Each callback only appends its name, so
     * the order and count of reports are checked after the fact.
     */
    private final StoreFrontUtil.APStorefrontListener listener = new StoreFrontUtil.APStorefrontListener() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onError() {
            outcomes.add("error");
        }

        @Override
        public void onCanceled() {
            outcomes.add("canceled");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StoreTestSupport.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        StoreTestSupport.loadAccount(host);
    }

    @After
    public void tearDown() {
        // Uninstalled first, so a paid client installed by one test is not left in place for the
        // next.
        PaidBillingClient.uninstall();
        StoreTestSupport.stop(server);
    }

    /** StoreFrontUtil.openStoreFront for the item, then the store front it starts. */
    private APStoreFrontActivity open(Object item) {
        // openStoreFront does not build the activity. Robolectric only records the started intent,
        // which is read back as the next started activity.
        StoreFrontUtil.openStoreFront(host, item, listener);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Fails early if openStoreFront started some other screen.
        assertEquals(APStoreFrontActivity.class.getName(), started.getComponent().getClassName());
        // Built from the exact started intent so its extras, such as the item, reach the store
        // front. setup() runs create, start and resume.
        ActivityController<APStoreFrontActivity> controller = Robolectric.buildActivity(APStoreFrontActivity.class, started);
        return controller.setup().get();
    }

    private static List<String> rowTitles(APStoreFrontActivity storeFront) {
        // No layout pass happens on its own here. measure(0, 0) passes unspecified specs and
        // layout gives a 1080 by 1920 area, so only rows that fit that area become children and
        // are counted.
        RecyclerView list = storeFront.findViewById(OSUtil.getResourceId("storefront_recycler_view"));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        // Child order is the laid-out order, so each title's index matches the getChildAt position
        // that row uses.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(OSUtil.getResourceId("storefront_item_title"));
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View row(APStoreFrontActivity storeFront, String title) {
        RecyclerView list = storeFront.findViewById(OSUtil.getResourceId("storefront_recycler_view"));
        // rowTitles lays the list out again, so the index found here and getChildAt refer to the
        // same pass.
        int index = rowTitles(storeFront).indexOf(title);
        assertTrue(title + " not listed", index >= 0);
        return list.getChildAt(index);
    }

    @Test
    public void paidItemListsItsVouchersAndAPurchaseEndsUnpaid() {
        // With no paid client installed, the purchase fails. The test sees only the failure toast,
        // and the listener reports nothing.
        APVodItem item = StoreTestSupport.loadVodItem(host, PAID_ITEM);
        APStoreFrontActivity storeFront = open(item);
        // The rows arrive asynchronously from the server, so the test waits until all four are
        // laid out before comparing their order.
        await(() -> rowTitles(storeFront).size() == 4);
        assertEquals(List.of("Single episode", "Monthly pass", "Redeem a code", "Sign in with your TV provider"),
                rowTitles(storeFront));

        row(storeFront, "Single episode").performClick();
        // The toast is the only sign of failure in this case, since the listener stays silent.
        await(() -> "The purchase could not be completed.".equals(ShadowToast.getTextOfLatestToast()));

        // the row written when the purchase started is gone, and nothing was bought
        assertNull(APPurchaseHistoryDBHandler.init(storeFront).getUnfinishedPurchaseHistoryEntryByVoucherDomainId(PAID_ITEM));
        // 700 is the voucher the Single episode row grants, as the paid test below shows. Here it
        // must not be granted.
        assertFalse(APBillingUtil.hasValidVoucher(AppData.getUserProfile(), "700"));
        assertFalse(storeFront.isFinishing());
        assertEquals(List.of(), outcomes);
    }

    /** Test code makes the store answer paid: the content API stand-in verifies the purchase. */
    @Test
    public void aPaidPurchaseIsVerifiedGivesItsVoucherAndIsConsumed() {
        // Makes the billing client report a paid in-app purchase of this product id. The account
        // test passes "subs" for a subscription instead.
        PaidBillingClient.install("inapp", "com.calletro.demo.episode");
        APStoreFrontActivity storeFront = open(StoreTestSupport.loadVodItem(host, PAID_ITEM));
        await(() -> rowTitles(storeFront).contains("Single episode"));
        row(storeFront, "Single episode").performClick();
        // Waits for the first report. Only "success" is expected, together with the granted
        // voucher.
        await(() -> !outcomes.isEmpty());

        assertEquals(List.of("success"), outcomes);
        assertTrue(APBillingUtil.hasValidVoucher(AppData.getUserProfile(), "700"));
        // The unfinished history row may be cleared after the success report, so the test waits
        // for it rather than asserting at once.
        await(() -> APPurchaseHistoryDBHandler.init(storeFront).getUnfinishedPurchaseHistoryEntryByVoucherDomainId(PAID_ITEM) == null);
    }

    /**
     * A purchase whose verification failed (the server was down) stays recorded; the store front
     * opened again finds it in the store and verifies it.
     */
    @Test
    public void anInterruptedVerificationIsRetriedWhenTheStoreFrontOpensAgain() throws Exception {
        PaidBillingClient.install("inapp", "com.calletro.demo.episode");
        APVodItem item = StoreTestSupport.loadVodItem(host, PAID_ITEM);
        APStoreFrontActivity storeFront = open(item);
        await(() -> rowTitles(storeFront).contains("Single episode"));
        // Stopping the server after the rows have loaded makes only the verification call fail,
        // not the listing.
        server.stop();
        row(storeFront, "Single episode").performClick();
        await(() -> !outcomes.isEmpty());
        assertEquals(List.of("error"), outcomes);
        // The row survives with the store's order id, the product id and VERIFICATION_STARTED. The
        // reopened store front looks for exactly this row.
        APPurchaseHistoryEntry entry = APPurchaseHistoryDBHandler.init(storeFront)
                .getUnfinishedPurchaseHistoryEntryByVoucherDomainId(PAID_ITEM);
        assertEquals("GPA.0000-0001", entry.getOrderId());
        assertEquals("com.calletro.demo.episode", entry.getProductId());
        assertEquals(APPurchaseHistoryEntry.PurchaseStatus.VERIFICATION_STARTED, entry.getPurchaseStatus());

        // Restarted on the old port so the base URL the app already holds still reaches it.
        server = ContentApiServer.start(server.getPort());
        outcomes.clear();
        // No row is clicked this time, so the success report can only come from retrying the
        // recorded purchase.
        open(item);
        await(() -> !outcomes.isEmpty());
        assertEquals(List.of("success"), outcomes);
        assertTrue(APBillingUtil.hasValidVoucher(AppData.getUserProfile(), "700"));
    }

    @Test
    public void withASubscriptionTheStoreFrontShowsItsEndInsteadOfVouchers() {
        // Redeeming the code gives the profile a subscription, so the store front shows its end
        // date and lays out no voucher rows.
        StoreTestSupport.redeem(host, "DEMO-MONTH-0001");
        APStoreFrontActivity storeFront = open(StoreTestSupport.loadVodItem(host, PAID_ITEM));
        TextView subscribed = storeFront.findViewById(OSUtil.getResourceId("storefront_subscribed_title"));
        assertEquals(View.VISIBLE, subscribed.getVisibility());
        String end = APBillingUtil.getAppSubscriptionExpirationDate();
        // The label is built from the same expiration date the billing util returns. The non-empty
        // check keeps the text comparison from passing on a blank date.
        assertFalse(end.isEmpty());
        assertEquals("Your subscription is valid until " + end, subscribed.getText().toString());
        // Checked right after setup without waiting.
        assertEquals(List.of(), rowTitles(storeFront));
    }

    @Test
    public void closingTheStoreFrontReportsCancelAndNoItemReportsAnError() {
        APStoreFrontActivity storeFront = open(StoreTestSupport.loadVodItem(host, PAID_ITEM));
        // Back press must finish with the cancel result code and report "canceled" exactly once.
        storeFront.onBackPressed();
        assertEquals(268435463, shadowOf(storeFront).getResultCode());
        assertEquals(List.of("canceled"), outcomes);

        outcomes.clear();
        // Only the listener registration matters here. The store front is built from a bare intent
        // with no item, so it finishes at once with another result code and reports "error".
        StoreFrontUtil.openStoreFront(host, PAID_ITEM, listener);
        APStoreFrontActivity noItem = Robolectric.buildActivity(APStoreFrontActivity.class,
                new Intent(host, APStoreFrontActivity.class)).setup().get();
        assertTrue(noItem.isFinishing());
        assertEquals(268435464, shadowOf(noItem).getResultCode());
        assertEquals(List.of("error"), outcomes);
    }

    @Test
    public void redeemRowOpensTheRedeemScreenForTheAccountsRedeemPage() {
        APStoreFrontActivity storeFront = open(StoreTestSupport.loadVodItem(host, PAID_ITEM));
        await(() -> rowTitles(storeFront).contains("Redeem a code"));
        row(storeFront, "Redeem a code").performClick();
        Intent redeem = shadowOf(storeFront).getNextStartedActivity();
        assertEquals(APRedeem.class.getName(), redeem.getComponent().getClassName());
        // Only the prefix is checked: the account 1 redeem path on the same server, followed by
        // query parameters.
        assertTrue(redeem.getStringExtra("voucher_url"),
                redeem.getStringExtra("voucher_url").startsWith(server.getBaseUrl() + "v12/accounts/1/redeem?"));
    }
}
