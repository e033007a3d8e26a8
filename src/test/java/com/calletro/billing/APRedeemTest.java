/*
 * Drives the voucher redeem screen end to end against a local content API server. setUp starts the
 * server, builds a host activity and loads the account, so StoreTestSupport.redeem can open the
 * account's redeem page. Each test redeems a code through that helper. It then checks both the
 * profile cached in AppData and the profile reloaded from the server, so a granted subscription
 * must show on both sides. tearDown stops the server and clears its base URL property.
 */
package com.calletro.billing;

import static com.calletro.billing.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.loader.json.APEndUserProfileLoader;
import com.calletro.model.APEndUserProfile;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

/** Redeeming a voucher code against the content API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class APRedeemTest {
    private ContentApiServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // start must run before loadAccount, since it points the app's server base URL at the
        // local server and sets the account ids the loader reads.
        server = StoreTestSupport.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The loaded account supplies the redeem URL that redeem() opens through
        // AppData.getAPAccount().
        StoreTestSupport.loadAccount(host);
    }

    @After
    public void tearDown() {
        StoreTestSupport.stop(server);
    }

    private static String message(APRedeem redeem) {
        // redeem() waits until this view is visible or the screen finishes, so on a refusal the
        // text is already set when read here.
        return ((TextView) redeem.findViewById(OSUtil.getResourceId("redeem_message"))).getText().toString();
    }

    /** The user's profile as the content API now holds it. */
    private static APEndUserProfile serverProfile() {
        // Holds either the loaded profile or the exception, so await also ends on a failed load.
        AtomicReference<Object> profile = new AtomicReference<>();
        new APEndUserProfileLoader(new AsyncTaskListener<Object>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object result) {
                profile.set(result);
            }

            @Override
            public void handleException(Exception exception) {
                profile.set(exception);
            }
        }, StoreTestSupport.ACCOUNT).loadBean();
        await(() -> profile.get() != null);
        return (APEndUserProfile) profile.get();
    }

    @Test
    public void aCodeGivesTheUserItsSubscriptionOnce() {
        // Starts from an account without a subscription, so the true results below can only come
        // from the redeem.
        assertFalse(APBillingUtil.hasValidSubscription(serverProfile()));

        APRedeem redeemed = StoreTestSupport.redeem(host, "DEMO-MONTH-0001");
        assertTrue(redeemed.isFinishing());
        // The success result code is compared as a raw number, and a refused redeem leaves a
        // different one.
        assertEquals(268435461, shadowOf(redeemed).getResultCode());
        assertTrue(APBillingUtil.hasValidSubscription(AppData.getUserProfile()));
        assertTrue(APBillingUtil.hasValidSubscription(serverProfile()));

        // Redeeming the same code again is refused and the screen stays open, so a code works only
        // once on the server.
        APRedeem again = StoreTestSupport.redeem(host, "DEMO-MONTH-0001");
        assertFalse(again.isFinishing());
        assertEquals("This code has already been used.", message(again));
        assertEquals(268435460, shadowOf(again).getResultCode());
    }

    @Test
    public void emptyAndUnknownCodesAreRefused() {
        // A code of only spaces gets the empty-code message, not the invalid-code one.
        APRedeem empty = StoreTestSupport.redeem(host, "   ");
        assertFalse(empty.isFinishing());
        assertEquals("Please enter a code.", message(empty));

        APRedeem unknown = StoreTestSupport.redeem(host, "NO-SUCH-CODE");
        assertFalse(unknown.isFinishing());
        assertEquals("This code is not valid.", message(unknown));
        // Checked on the server after both refusals: neither of them granted a subscription.
        assertFalse(APBillingUtil.hasValidSubscription(serverProfile()));
    }
}
