/*
 * Runs SubscriptionChecker against the local content API, with a billing client chosen per test,
 * and records how it ends. The listener appends one string per callback to outcomes, and check()
 * waits for the first one. Each test asserts the whole list, so a second or different callback
 * fails it. The cases are: no subscription, a subscription the server already holds from a
 * voucher, a store subscription the server verifies, and one it cannot verify. tearDown uninstalls
 * the paid client before stopping the server.
 */
package com.calletro.billing.utils;

import static com.calletro.billing.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calletro.billing.PaidBillingClient;
import com.calletro.billing.StoreTestSupport;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.util.AppData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

/** The subscription check the account-loaded handling runs for a paid account. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckerTest {
    private ContentApiServer server;
    private Activity host;
    /**
     * Both callbacks only append here, so an empty list means the checker has not finished yet.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final PurchaseHandler.PurchaseHandlerI listener = new PurchaseHandler.PurchaseHandlerI() {
        @Override
        public void onError(String message) {
            outcomes.add("error: " + message);
        }

        @Override
        public void onInventoryEmpty() {
            outcomes.add("done");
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
        PaidBillingClient.uninstall();
        StoreTestSupport.stop(server);
    }

    private void check() {
        // start() finishes asynchronously; await runs the main looper until an outcome is recorded
        // or the 10 s limit passes.
        new SubscriptionChecker(host, listener).start();
        await(() -> !outcomes.isEmpty());
    }

    @Test
    public void withoutSubscriptionTheStoreHasNothingToRestore() {
        check();
        assertEquals(List.of("done"), outcomes);
        // Even with nothing to restore, the check leaves a user profile in AppData, here one
        // without a valid subscription.
        assertNotNull(AppData.getUserProfile());
        assertFalse(APBillingUtil.hasValidSubscription(AppData.getUserProfile()));
    }

    @Test
    public void aRedeemedSubscriptionPassesWithoutTheStore() {
        StoreTestSupport.redeem(host, "DEMO-MONTH-0002");
        // The cached profile is cleared, so the subscription asserted below must be on the profile
        // the check sets.
        AppData.setUserProfile(null);
        // a store asked now would fail the check: the server can't verify its subscription
        PaidBillingClient.install("subs", "com.calletro.demo.unknown");
        check();
        assertEquals(List.of("done"), outcomes);
        assertTrue(APBillingUtil.hasValidSubscription(AppData.getUserProfile()));
    }

    /** Test code makes the store answer paid: the server verifies the store's subscription. */
    @Test
    public void aStoreSubscriptionIsVerifiedAndRestored() {
        // Installed before check(), so the checker gets the paid client when it asks
        // GoogleBillingHelper for one.
        PaidBillingClient.install("subs", "com.calletro.demo.monthly");
        check();
        assertEquals(List.of("done"), outcomes);
        assertTrue(APBillingUtil.hasValidSubscription(AppData.getUserProfile()));
    }

    /** A store subscription of a product no voucher template sells can't be verified. */
    @Test
    public void aStoreSubscriptionTheServerCannotVerifyIsAnError() {
        PaidBillingClient.install("subs", "com.calletro.demo.unknown");
        check();
        // The error text is exactly the message passed to onError, and no "done" follows it.
        assertEquals(List.of("error: Can't verify subscription on server"), outcomes);
        // After a failed verification, the profile has no valid subscription.
        assertFalse(APBillingUtil.hasValidSubscription(AppData.getUserProfile()));
    }
}
