/*
 * Tests the login contract under Robolectric against a local AuthApiServer started once for the
 * class. setUp configures the contract with that server's base URL and fixed parameters, then runs
 * executeOnStartup and waits for its hook, so each test begins with a configured plugin. logIn
 * opens the login screen through contract.login, fills in e-mail and password and taps the button.
 * close tears the screen down and waits for the callback, whose outcomes collect in results. Tests
 * cover a premium login with logout, three refused logins, a single-use coupon, and the in-app
 * product list.
 */
package com.calletro.plugin.login.funke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calletro.billing.StoreTestSupport;
import com.calletro.plugin.login.funke.data.storage.AccountDataProviderImpl;
import com.calletro.plugin.login.funke.data.storage.BillingDataProviderImpl;
import com.calletro.plugin.login.funke.data.storage.CouponDataProviderImpl;
import com.calletro.plugin_manager.login.LoginContract;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.authapi.AuthApiServer;
import stubs.contentapi.ContentApiServer;

/**
 * The login plugin as the plugin manager sets it up (configuration, start-up hook), its login
 * screen against the sign-in stand-in, coupons and logout.
 */
@RunWith(RobolectricTestRunner.class)
// The plugin keeps its services, with the API base URL they were built with, for the life of the
// process; this setting gives the class a sandbox of its own, so that no other class's plugin
// configuration (host_url) is the one these tests meet.
@Config(instrumentedPackages = "com.calletro.plugin.login.funke")
public class FunkeLoginContractTest {
    /**
     * The same value is passed as coupon_code; using it as the password with the e-mail "coupon"
     * is what activates premium.
     */
    private static final String COUPON = "CALLETRO-COUPON-1";
    /** The plugin builds its API client once per process, so one stand-in serves the whole class. */
    private static AuthApiServer authApi;

    /**
     * Each test gets its own contract and results list; only the server is shared across the
     * class.
     */
    private final FunkeLoginContract contract = new FunkeLoginContract();
    private Activity host;
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Records each login or logout outcome in order; tests compare the list with a single true or
     * a single false.
     */
    private final LoginContract.Callback callback = results::add;

    @BeforeClass
    public static void startAuthApi() throws Exception {
        // Port 0 lets the system choose a free port, which getBaseUrl then reports.
        authApi = AuthApiServer.start(0);
    }

    @AfterClass
    public static void stopAuthApi() {
        authApi.stop();
    }

    /**
     * Kept as a field so the product test can change IAP_support and reapply the same map.
     */
    private final Map<Object, Object> params = new HashMap<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        params.put("host_url", authApi.getBaseUrl());
        params.put("application", "ta");
        params.put("terms_url", "https://example.com/terms");
        params.put("privacy_url", "https://example.com/privacy");
        params.put("coupon_code", COUPON);
        // In-app purchases are off by default; only the product test switches them on.
        params.put("IAP_support", "false");
        params.put("subscription_products", "com.calletro.demo.monthly");
        contract.setPluginConfigurationParams(params);
        List<Boolean> hook = new ArrayList<>();
        contract.executeOnStartup(host, () -> hook.add(true));
        // Waiting on the hook ensures the start-up work has finished before any test logs in.
        StoreTestSupport.await(() -> !hook.isEmpty());
    }

    /** contract.login opens the login screen; the user enters e-mail and password and logs in. */
    private ActivityController<FunkeLoginActivity> logIn(String email, String password) {
        // login starts the login screen by intent, so the screen is built from the intent recorded
        // on the host.
        contract.login(host, null, callback);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<FunkeLoginActivity> controller = Robolectric.buildActivity(FunkeLoginActivity.class, started).setup();
        FunkeLoginActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.login_email_edit)).setText(email);
        ((EditText) screen.findViewById(R.id.login_password_edit)).setText(password);
        // Advances the main looper by one second of virtual time so work posted while typing runs
        // before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Button enter = screen.findViewById(R.id.login_enter_button);
        assertTrue("login button enabled", enter.isEnabled());
        enter.performClick();
        // Returns after a successful login finishes the screen or after a refusal sets the
        // password field's error; the caller tells the two apart.
        StoreTestSupport.await(() -> screen.isFinishing() || passwordError(screen) != null);
        return controller;
    }

    private static CharSequence passwordError(FunkeLoginActivity screen) {
        return ((TextInputLayout) screen.findViewById(R.id.login_password_edit_layout)).getError();
    }

    private void close(ActivityController<FunkeLoginActivity> controller) {
        controller.pause().stop().destroy();
        // The callback is delivered once the screen is torn down, so close waits until a result
        // arrives.
        StoreTestSupport.await(() -> !results.isEmpty());
    }

    @Test
    public void rightPasswordLogsInAndLogoutForgetsTheUser() {
        ActivityController<FunkeLoginActivity> screen = logIn("reader@calletro.example", "reader-pass-1");
        assertTrue(screen.get().isFinishing());
        close(screen);
        assertEquals(List.of(true), results);
        // Fresh AccountDataProviderImpl instances read what was stored, so the login must have
        // persisted the account.
        assertEquals("reader@calletro.example", new AccountDataProviderImpl().getCredentials().getEmail());
        assertTrue(new AccountDataProviderImpl().getHasPremiumAccess());

        // Cleared first so only the logout's outcome is counted.
        results.clear();
        contract.logout(host, null, callback);
        StoreTestSupport.await(() -> !results.isEmpty());
        assertEquals(List.of(true), results);
        assertNull(new AccountDataProviderImpl().getCredentials());
        assertFalse(new AccountDataProviderImpl().getHasPremiumAccess());
    }

    @Test
    public void wrongPasswordUnknownUserAndNoPremiumAreRefused() {
        // A wrong password, an unknown e-mail and a valid user without premium must all be
        // refused.
        String[][] refused = {
                {"reader@calletro.example", "wrong-pass"},
                {"nobody@calletro.example", "reader-pass-1"},
                {"basic@calletro.example", "basic-pass-1"},
        };
        for (String[] attempt : refused) {
            ActivityController<FunkeLoginActivity> screen = logIn(attempt[0], attempt[1]);
            assertFalse(attempt[0], screen.get().isFinishing());
            // All three refusals show the same message, so the screen does not reveal which check
            // failed.
            assertEquals("Login failed. Please check your e-mail and password.", passwordError(screen.get()).toString());
            close(screen);
            assertEquals(List.of(false), results);
            // Cleared so each attempt is judged by its own single result.
            results.clear();
        }
        // No refused attempt may leave premium access stored.
        assertFalse(new AccountDataProviderImpl().getHasPremiumAccess());
    }

    @Test
    public void aCouponActivatesOnceAndAWrongOneIsRefused() {
        ActivityController<FunkeLoginActivity> wrong = logIn("coupon", "NOT-THE-COUPON");
        assertFalse(wrong.get().isFinishing());
        close(wrong);
        // A wrong coupon stores no premium access.
        assertFalse(new CouponDataProviderImpl().getHasPremiumAccess());

        results.clear();
        ActivityController<FunkeLoginActivity> first = logIn("coupon", COUPON);
        assertTrue(first.get().isFinishing());
        close(first);
        assertEquals(List.of(true), results);
        assertTrue(new CouponDataProviderImpl().getHasPremiumAccess());

        results.clear();
        // Logging in a second time with the same coupon is refused, so activation is single use.
        ActivityController<FunkeLoginActivity> second = logIn("coupon", COUPON);
        assertFalse(second.get().isFinishing());
        close(second);
        assertEquals(List.of(false), results);
    }

    /** The store's products for the login screen come from the billing stand-in, which sells nothing. */
    @Test
    public void inAppProductsAreListedAndAPurchaseEndsUnpaid() throws Exception {
        ContentApiServer content = StoreTestSupport.start();
        try {
            StoreTestSupport.loadAccount(host);
            // The same map is reapplied with only IAP_support switched on.
            params.put("IAP_support", "true");
            contract.setPluginConfigurationParams(params);
            contract.login(host, null, callback);
            ActivityController<FunkeLoginActivity> controller =
                    Robolectric.buildActivity(FunkeLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            RecyclerView products = controller.get().findViewById(R.id.login_iap_rv);
            // A RecyclerView lays out no children without measure and layout, so each poll lays it
            // out at 1080 by 1920 before counting; exactly one product is expected.
            StoreTestSupport.await(() -> {
                products.measure(0, 0);
                products.layout(0, 0, 1080, 1920);
                return products.getChildCount() == 1;
            });
            TextView title = products.getChildAt(0).findViewById(R.id.purchase_product_title);
            assertEquals("All paid content for a month", title.getText().toString());

            products.getChildAt(0).performClick();
            // Waits 1,500 ms of wall-clock time for the purchase flow to settle; the screen must
            // still be open afterwards.
            long end = System.currentTimeMillis() + 1500;
            StoreTestSupport.await(() -> System.currentTimeMillis() > end);
            assertFalse(controller.get().isFinishing());
            // No purchase is stored because the billing server sells nothing.
            assertNull(new BillingDataProviderImpl().getPurchase());
            close(controller);
            assertEquals(List.of(false), results);
        } finally {
            // Stopped in finally so a failed assert does not leave the content server running.
            StoreTestSupport.stop(content);
        }
    }
}
