/*
 * Robolectric tests of HookScreenManager.INSTANCE, which runs a screen's list of hook screens one
 * after another. Each test Hook records its name in the started queue when it is executed and
 * keeps the listener and props it was given. The test then ends the current hook with
 * completeCurrentHook or failCurrentHook, and the manager reports "completed" or "failed" through
 * managerListener into the outcome queue. Both queues are read with timeouts, so the tests wait
 * for the manager's steps without assuming they run synchronously.
 */
package com.calletro.hook_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HookScreenManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Names of the hooks in the order they were executed; offline runs carry an "offline " prefix.
     */
    private final BlockingQueue<String> started = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> outcome = new LinkedBlockingQueue<>();

    /**
     * The started callback is ignored; only the final result is recorded.
     */
    private final HookScreenMangerListener managerListener = new HookScreenMangerListener() {
        @Override public void hookManagerStarted() { }
        @Override public void hookManagerCompleted() { outcome.add("completed"); }
        @Override public void hookManagerFailed() { outcome.add("failed"); }
    };

    /** A hook as a plugin screen implements it: it keeps the manager's listener while it shows. */
    private class Hook implements HookScreen {
        final String name;
        final boolean blocker;
        final boolean recurring;
        HookScreenListener listener;
        Map<String, ?> props;
        HashMap<String, String> hook;

        Hook(String name, boolean blocker, boolean recurring) {
            this.name = name;
            this.blocker = blocker;
            this.recurring = recurring;
        }

        /**
         * Keeps the listener and props so the test can check what the manager passed in.
         */
        @Override public void executeHook(Context c, HookScreenListener l, Map<String, ?> p) {
            listener = l;
            props = p;
            started.add(name);
        }
        @Override public HookScreenListener getListener() { return listener; }
        /**
         * Always true, so the manager's decisions about which hook runs come only from the
         * blocker, recurring and offline traits.
         */
        @Override public boolean shouldPresent() { return true; }
        @Override public boolean isFlowBlocker() { return blocker; }
        @Override public boolean isRecurringHook() { return recurring; }
        @Override public HashMap<String, String> getHook() { return hook; }
        @Override public void setHook(HashMap<String, String> h) { hook = h; }
        @Override public void hookDismissed() { }
    }

    /**
     * An offline hook is always a blocker and never recurring, and its offline run keeps the
     * listener but not the props.
     */
    private class OfflineHook extends Hook implements OfflineSupportedHookScreen {
        OfflineHook(String name) { super(name, true, false); }

        @Override public void executeHookOffline(Context c, HookScreenListener l, Map<String, Object> p) {
            listener = l;
            started.add("offline " + name);
        }
    }

    private String next() throws InterruptedException {
        // Returns null after five seconds with no start, so an assertion fails instead of the test
        // hanging.
        return started.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void hooksRunInTurnFeedingTheirPropsAndDoneOnesAreNotRunAgain() throws Exception {
        Hook login = new Hook("login", true, false);
        Hook consent = new Hook("consent", true, true);

        HookScreenManager.INSTANCE.init(context, "vod", managerListener, Arrays.asList(login, consent), "feed-1", null);
        assertEquals("login", next());
        // The first hook gets the data source passed to init under HOOK_PROPS_DATASOURCE_KEY.
        assertEquals("feed-1", login.props.get(HookScreenManager.HOOK_PROPS_DATASOURCE_KEY));
        Map<String, Object> token = new HashMap<>();
        token.put("token", "t-1");
        HookScreenManager.INSTANCE.completeCurrentHook(token);
        assertEquals("consent", next());
        // The map given to completeCurrentHook becomes the next hook's props.
        assertEquals(token, consent.props);
        HookScreenManager.INSTANCE.completeCurrentHook(null);
        assertEquals("completed", outcome.poll(5, TimeUnit.SECONDS));

        // the same screen again: the login hook is cached, the recurring one runs again
        HookScreenManager.INSTANCE.init(context, "vod", managerListener, Arrays.asList(login, consent), null, null);
        // The first start is "consent", which shows the done, non-recurring login hook was skipped
        // for "vod".
        assertEquals("consent", next());
        HookScreenManager.INSTANCE.completeCurrentHook(null);
        assertEquals("completed", outcome.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aBlockingFailureStopsTheRunAndOtherFailuresDoNot() throws Exception {
        Hook optional = new Hook("optional", false, false);
        Hook payment = new Hook("payment", true, false);
        Hook last = new Hook("last", true, false);

        HookScreenManager.INSTANCE.init(context, "live", managerListener, Arrays.asList(optional, payment, last), null, null);
        assertEquals("optional", next());
        // The optional hook is not a flow blocker, so failing it moves on to the payment hook.
        HookScreenManager.INSTANCE.failCurrentHook(null);
        assertEquals("payment", next());
        // The payment hook is a blocker, so failing it ends the run with "failed".
        HookScreenManager.INSTANCE.failCurrentHook(null);

        assertEquals("failed", outcome.poll(5, TimeUnit.SECONDS));
        // The short polls show that "last" never starts and no second outcome follows.
        assertNull(started.poll(300, TimeUnit.MILLISECONDS));
        assertNull(outcome.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void offlineOnlyHooksThatSupportItRun() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Hook online = new Hook("online", false, false);
        OfflineHook offline = new OfflineHook("downloads");

        HookScreenManager.INSTANCE.init(context, "offline", managerListener, Arrays.asList(online, offline), null, null);

        // The "online" hook never runs; only the hook with offline support starts, through
        // executeHookOffline.
        assertEquals("offline downloads", next());
        HookScreenManager.INSTANCE.completeCurrentHook(null);
        assertEquals("completed", outcome.poll(5, TimeUnit.SECONDS));
        assertNull(started.poll(100, TimeUnit.MILLISECONDS));
    }
}
