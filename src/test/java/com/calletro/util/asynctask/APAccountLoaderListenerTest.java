/*
 * Checks that loading a paid account through StoreTestSupport also restores a store subscription
 * into the user profile. The test installs a billing client that reports a "subs" purchase and
 * registers a resolvable billing service on the package manager. It then loads the account through
 * a host activity. setUp and tearDown start and stop the server and uninstall the client, so the
 * installed client does not carry into other tests.
 */
package com.calletro.util.asynctask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.calletro.billing.PaidBillingClient;
import com.calletro.billing.StoreTestSupport;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.model.APAccount;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

/** The account-loaded handling of the start: a paid account checks the store's subscription first. */
@RunWith(RobolectricTestRunner.class)
public class APAccountLoaderListenerTest {
    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreTestSupport.start();
    }

    @After
    public void tearDown() {
        PaidBillingClient.uninstall();
        StoreTestSupport.stop(server);
    }

    /** Test code makes the store answer paid. */
    @Test
    public void aPaidAccountRestoresTheStoresSubscriptionBeforeItIsHandedOn() {
        // "subs" makes the client report a subscription product rather than an in-app purchase of
        // the monthly product.
        PaidBillingClient.install("subs", "com.calletro.demo.monthly");
        // the device has the store's billing service, as a phone with the Play Store has
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Registers a service that resolves for the store's billing bind intent, set to the
        // store's package, so a package-manager lookup of that intent finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), service);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        APAccount account = StoreTestSupport.loadAccount(host);
        // The account loaded from the server is paid, so the subscription check applies to it.
        assertFalse(account.isFree());
        // Checked without waiting, so the subscription must already be in the profile when
        // loadAccount returns.
        assertTrue(APBillingUtil.hasValidSubscription(AppData.getUserProfile()));
    }
}
