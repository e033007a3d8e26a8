package com.calletro.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.ServerUtil;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.contentapi.ContentApiServer;

/** Test setup: the content API stand-in on loopback, and the app's settings pointing at it. */
public final class ContentApi {
    public static final String ACCOUNT = "1";
    public static final String BROADCASTER = "10";
    public static final String CROSS_DOMAIN = "xd-calletro-demo";

    private ContentApi() {
    }

    private static ContentApiServer server;

    /**
     * The stand-in, started once per test JVM and stopped when it exits (the app's own singletons,
     * such as its Retrofit, keep the host they were built with), with the host and the account
     * properties the loaders read set to its data set.
     */
    public static synchronized ContentApiServer start() throws IOException {
        if (server == null) {
            server = ContentApiServer.start(0);
            ContentApiServer started = server;
            Runtime.getRuntime().addShutdownHook(new Thread(started::stop));
        }
        System.setProperty(ServerUtil.HOST_BASE_URL_KEY, server.getBaseUrl());
        AppData.setProperty("accountId", ACCOUNT);
        AppData.setProperty("broadcasterId", BROADCASTER);
        AppData.setProperty("crossDomainAccountsId", CROSS_DOMAIN);
        AppData.setProperty("apiPrivateKey", "stand-in-key");
        return server;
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

    /** Records what a loader reports, and on which thread. */
    public static class Listener<T> implements AsyncTaskListener<T> {
        public volatile T result;
        public volatile Exception error;
        public volatile boolean done;
        public volatile boolean onMainThread;

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(T result) {
            this.result = result;
            finish();
        }

        @Override
        public void handleException(Exception exception) {
            this.error = exception;
            finish();
        }

        private void finish() {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /** Waits for the report and gives the result; fails on an error. */
        public T awaitResult() {
            await(() -> done);
            if (error != null) {
                throw new AssertionError("loader failed", error);
            }
            assertTrue("called back off the main thread", onMainThread);
            return result;
        }

        public Exception awaitError() {
            await(() -> done);
            if (error == null) {
                throw new AssertionError("expected an error, got " + result);
            }
            return error;
        }
    }
}
