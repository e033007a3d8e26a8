package com.calletro.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calletro.app.CustomApplication;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.json.APVodItemLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.APAccountLoaderListener;
import com.calletro.util.asynctask.APModelLoaderTaskListener;
import com.calletro.util.server.ServerUtil;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.contentapi.ContentApiServer;

/** Test setup: the content API stand-in, and the account and items loaded by the app's loaders. */
public final class StoreTestSupport {
    public static final String ACCOUNT = "1";
    public static final String BROADCASTER = "10";
    /** A paid episode: voucher template 700, authentication provider 900. */
    public static final String PAID_ITEM = "502";

    private StoreTestSupport() {
    }

    public static ContentApiServer start() throws IOException {
        ContentApiServer server = ContentApiServer.start(0);
        System.setProperty(ServerUtil.HOST_BASE_URL_KEY, server.getBaseUrl());
        AppData.setProperty("accountId", ACCOUNT);
        AppData.setProperty("broadcasterId", BROADCASTER);
        AppData.setProperty("crossDomainAccountsId", "xd-calletro-demo");
        AppData.setProperty("apiPrivateKey", "test-key");
        return server;
    }

    public static void stop(ContentApiServer server) {
        System.clearProperty(ServerUtil.HOST_BASE_URL_KEY);
        if (server != null) {
            server.stop();
        }
    }

    /** Loads the account as the intro does, through APAccountLoaderListener; gives the account handed on. */
    public static APAccount loadAccount(Activity activity) {
        AtomicReference<Object> done = new AtomicReference<>();
        new APAccountLoader(new APAccountLoaderListener(activity, false) {
            @Override
            protected void handleApplicationDataLoadFailed(Exception exception) {
                done.set(exception);
            }

            @Override
            protected void handleApplicationDataLoaded(APAccount account) {
                done.set(account);
            }
        }, ACCOUNT).loadBean();
        await(() -> done.get() != null);
        // the intro marks the statics ready once its loaders run; the app's activities check it
        CustomApplication.onStaticsReady();
        if (!(done.get() instanceof APAccount)) {
            throw new AssertionError("account not loaded", (Throwable) done.get());
        }
        return (APAccount) done.get();
    }

    public static APVodItem loadVodItem(Activity activity, String id) {
        AtomicReference<APModel> item = new AtomicReference<>();
        new APVodItemLoader(new APModelLoaderTaskListener(activity) {
            @Override
            public void onTaskComplete(APModel model) {
                item.set(model);
            }
        }, id, ACCOUNT, BROADCASTER).loadBean();
        await(() -> item.get() != null);
        return (APVodItem) item.get();
    }

    /**
     * Opens the redeem screen as the store front's redeem row does (the account's redeem page),
     * enters the code and sends it; gives the screen once it has the answer.
     */
    public static APRedeem redeem(Activity host, String code) {
        APRedeem.launchRedeemAuthActivity(host, AppData.getAPAccount().getRedeemUrl(), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        APRedeem redeem = Robolectric.buildActivity(APRedeem.class, intent).setup().get();
        EditText input = redeem.findViewById(OSUtil.getResourceId("redeem_code_input"));
        View submit = redeem.findViewById(OSUtil.getResourceId("redeem_submit_button"));
        TextView message = redeem.findViewById(OSUtil.getResourceId("redeem_message"));
        input.setText(code);
        submit.performClick();
        await(() -> redeem.isFinishing() || message.getVisibility() == View.VISIBLE);
        return redeem;
    }

    /** Runs the main looper, with short real-time waits, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
