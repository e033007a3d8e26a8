/*
 * Tests FunkeGuardedViewerScreen for a paid feed entry under Robolectric. setUp starts a content
 * server, loads the plugin configuration into PluginManager and runs the login plugin's start-up
 * hook. It then loads the news feed and keeps entry n3, which must not be free. present() taps the
 * entry and returns the intent the screen starts, and logInWithCoupon completes that login screen
 * with a coupon as the password. The test checks three cases: a refused login opens nothing, a
 * coupon login opens the entry's web page, and afterwards the page opens directly.
 */
package com.calletro.plugin.viewer.funke;

import static com.calletro.billing.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.billing.StoreTestSupport;
import com.calletro.extendedwebview.ExtendedWebViewActivity;
import com.calletro.loader.json.APPluginsLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.plugin.login.funke.FunkeLoginActivity;
import com.calletro.plugin.login.funke.FunkeLoginContract;
import com.calletro.plugin.login.funke.R;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.contentapi.ContentApiServer;

/** The guarded viewer for a paid feed entry, with the login plugin of the plugin configuration. */
@RunWith(RobolectricTestRunner.class)
public class FunkeGuardedViewerScreenTest {
    private ContentApiServer server;
    private Activity host;
    private APAtomEntry paidEntry;

    /**
     * Turns a listener-based load into a blocking call. The result or the exception is stored in
     * an AtomicReference, and the caller waits until it is set. An exception is returned as the
     * value, so the assignment at the caller throws ClassCastException when loading failed.
     */
    private static <T> T load(java.util.function.Consumer<AsyncTaskListener<Object>> loader) {
        AtomicReference<Object> result = new AtomicReference<>();
        loader.accept(new AsyncTaskListener<Object>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object o) {
                result.set(o);
            }

            @Override
            public void handleException(Exception e) {
                result.set(e);
            }
        });
        await(() -> result.get() != null);
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }

    @Before
    public void setUp() throws Exception {
        server = StoreTestSupport.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // as the intro does: the plugin configuration, then the login plugin's start-up hook
        String plugins = load(listener -> new APPluginsLoader(host, listener).doQuery());
        PluginManager.getInstance().setRemotePluginConfiguration(plugins);
        AtomicReference<Boolean> hook = new AtomicReference<>();
        ((FunkeLoginContract) LoginManager.getLoginPlugin()).executeOnStartup(host, () -> hook.set(true));
        await(() -> hook.get() != null);

        APAtomFeed feed = load(listener -> new APAtomFeedLoader(listener, server.getBaseUrl() + "feeds/news.json", false).loadBean());
        for (APAtomEntry entry : feed.getEntries()) {
            // If no entry has id n3, paidEntry stays null and the assert below throws
            // NullPointerException.
            if ("n3".equals(entry.getId())) {
                paidEntry = entry;
            }
        }
        assertFalse(paidEntry.isFree());
    }

    @After
    public void tearDown() {
        StoreTestSupport.stop(server);
    }

    /** A tap on the entry (past the screen's tap debounce); gives the screen it starts. */
    private Intent present() {
        // One second of virtual time passes before each tap so the screen's tap debounce lets it
        // through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        new FunkeGuardedViewerScreen().present(host, new HashMap<>(), paidEntry, true);
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity
        // can still return it.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    private void logInWithCoupon(Intent loginScreen, String coupon) {
        // The intent must target the login screen; a direct page start fails here.
        assertEquals(FunkeLoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        ActivityController<FunkeLoginActivity> controller = Robolectric.buildActivity(FunkeLoginActivity.class, loginScreen).setup();
        FunkeLoginActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.login_email_edit)).setText("coupon");
        ((EditText) screen.findViewById(R.id.login_password_edit)).setText(coupon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.login_enter_button).performClick();
        await(() -> screen.isFinishing()
                || ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.login_password_edit_layout)).getError() != null);
        // Tearing the login screen down delivers its result; idling the looper then lets the
        // viewer act on it before the test checks what started.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void premiumAccessDecidesWhatOpens() {
        // no premium: the login screen, and a refused login opens nothing
        logInWithCoupon(present(), "NOT-THE-COUPON");
        // After a refused login, nothing further is started.
        assertNull(shadowOf(host).getNextStartedActivity());

        // a login that grants premium opens the entry's page
        logInWithCoupon(present(), "CALLETRO-COUPON-1");
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(ExtendedWebViewActivity.class.getName(), page.getComponent().getClassName());

        // with premium the page opens at once
        Intent again = present();
        // With premium now stored, present goes straight to the web page without a login screen.
        assertEquals(ExtendedWebViewActivity.class.getName(), again.getComponent().getClassName());
    }
}
