package com.calletro.jspipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calletro.app.CustomApplication;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.hook.HookListener;
import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.session.SessionStorage;
import com.calletro.util.exception.APException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import rx.observers.TestSubscriber;
import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class JSManagerTest {

    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = PipesTestSupport.start();
    }

    @After
    public void tearDown() {
        PipesTestSupport.stop(server);
    }

    private static Object get(String pipeName) {
        // Blocks for the first emitted item; an error from the Observable is thrown to the caller
        // instead.
        return JSManager.getInstance().get(pipeName).toBlocking().first();
    }

    @Test
    public void aBundleThatCannotBeDownloadedFailsTheCallAndIsFetchedAgainOnTheNext() throws Exception {
        String pipe = PipesTestSupport.feedPipe(server, "news");
        // Stopping the server before the first call makes the bundle download fail.
        server.stop();
        TestSubscriber<Object> failed = new TestSubscriber<>();

        JSManager.getInstance().get(pipe).subscribe(failed);

        failed.awaitTerminalEvent(10, TimeUnit.SECONDS);
        failed.assertError(APException.APConnectionException.class);
        // The new server takes any free port, so the base URL changes; the system property points
        // the app at it and the pipe is rebuilt from the new base.
        server = ContentApiServer.start(0);
        System.setProperty("calletro.host_base_url", server.getBaseUrl());
        // A successful answer after the failure shows the failed download was not kept and the
        // bundle was fetched again.
        assertEquals("News", ((APAtomFeed) get(PipesTestSupport.feedPipe(server, "news"))).getTitle());
    }

    @Test
    public void aPipeTheBundleDoesNotKnowGivesTheCallerItsErrorAndIsLoggedToTheConsole() {
        TestSubscriber<Object> failed = new TestSubscriber<>();

        JSManager.getInstance().get("calletro://nowhere").subscribe(failed);

        failed.awaitTerminalEvent(10, TimeUnit.SECONDS);
        failed.assertError(APException.APConnectionException.class);
        // The unknown pipe fails with code 404, carried on the connection exception.
        assertEquals(404, ((APException.APConnectionException) failed.getOnErrorEvents().get(0)).getCode());
        // The exact message is matched under ModuleConsole.TAG.
        assertTrue(ShadowLog.getLogsForTag(ModuleConsole.TAG).stream()
                .anyMatch(log -> log.msg.equals("[pipes] unknown pipe calletro://nowhere")));
    }

    @Test
    public void anAnswerTypedEntryIsParsedIntoAnEntry() throws Exception {
        // The feed URL is encoded because it sits as a query value inside the pipe URL.
        String feedUrl = URLEncoder.encode(server.getBaseUrl() + "feeds/news.json", "UTF-8");

        Object entry = get("calletro://fetchData?type=entry&url=" + feedUrl + "&id=n2");

        // The exact class is compared, so a subclass or a feed would fail.
        assertEquals(APAtomEntry.class, entry.getClass());
        assertEquals("Weather turns", ((APAtomEntry) entry).getTitle());
    }

    @Test
    public void aFeedFetchedBeforeIsAnsweredFromLocalStorageWhenTheServerIsGone() throws Exception {
        String pipe = PipesTestSupport.feedPipe(server, "news");
        APAtomFeed fresh = (APAtomFeed) get(pipe);
        // A fresh answer carries no pipes_cached extension, so the lookup gives null.
        assertNull(fresh.getExtension("pipes_cached", Boolean.class));
        server.stop();

        APAtomFeed kept = (APAtomFeed) get(pipe);

        // Once the server is gone, the same pipe answers from storage, marks the feed with
        // pipes_cached, and still has all three entries.
        assertTrue(kept.getExtension("pipes_cached", Boolean.class));
        assertEquals(3, kept.getEntries().size());
    }

    @Test
    public void theBundleNamesTheAppFromSessionStorageAndItsLanguageFromTheAppData() throws Exception {
        Headers seen = headersOfABundleRequest();

        String version = SessionStorage.INSTANCE.get("ver");
        // The header is the bundle identifier plus "/" and the version when one is stored:
        // identifier "app" and version "3" give "app/3", and no version gives just "app".
        assertEquals(SessionStorage.INSTANCE.get("bundleIdentifier") + (version != null ? "/" + version : ""),
                seen.getFirst("X-Zapp-Client"));
        assertEquals(CustomApplication.getDefaultDeviceLocale().getLanguage(), seen.getFirst("Accept-Language"));
        // With no login plugin configured, no Authorization header is sent.
        assertNull(seen.getFirst("Authorization"));
    }

    @Test
    public void theLoginPluginsTokenGoesWithTheBundlesRequests() throws Exception {
        // The plugin is found by class name; the finally resets the configuration to "[]" so later
        // tests do not send the token.
        PluginManager.getInstance().setRemotePluginConfiguration("[{\"identifier\":\"login\",\"type\":\"login\","
                + "\"class_name\":\"" + TokenLogin.class.getName() + "\"}]");
        try {
            // The header is "Bearer " followed by the plugin's getToken value.
            assertEquals("Bearer token-1", headersOfABundleRequest().getFirst("Authorization"));
        } finally {
            PluginManager.getInstance().setRemotePluginConfiguration("[]");
        }
    }

    /** The headers of the bundle's request for a feed, kept by a recorder in front of the stand-in. */
    private Headers headersOfABundleRequest() throws Exception {
        AtomicReference<Headers> seen = new AtomicReference<>();
        // Binds to loopback on port 0, so the system picks a free port; a backlog of 0 leaves the
        // default in place.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            // Only the latest request's headers are kept; an earlier request's headers are
            // overwritten.
            seen.set(ex.getRequestHeaders());
            byte[] feed;
            // The path loses its leading slash before being appended to the base:
            // "/feeds/news.json" becomes base + "feeds/news.json".
            try (InputStream in = new URL(server.getBaseUrl() + ex.getRequestURI().getPath().substring(1)).openStream()) {
                feed = in.readAllBytes();
            }
            // The length is known up front, so the response is sent with a fixed Content-Length.
            ex.sendResponseHeaders(200, feed.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(feed);
            }
        });
        recorder.start();
        try {
            get("http://127.0.0.1:" + recorder.getAddress().getPort() + "/feeds/news.json");
        } finally {
            // stop(0) shuts the recorder down at once, even when the request failed.
            recorder.stop(0);
        }
        // Null if no request reached the recorder.
        return seen.get();
    }

    /** A login plugin with a signed-in user's token (the app's own login plugin keeps none). */
    public static class TokenLogin implements LoginContract {
        @Override public boolean handlePluginScheme(Context context, Map<String, String> data) { return false; }
        @Override public void setPluginConfigurationParams(Map<Object, Object> configurationParams) { }
        /**
         * Both hooks finish at once, so plugin startup is never held up.
         */
        @Override public void executeOnStartup(Context context, HookListener listener) { listener.onHookFinished(); }
        @Override public void executeOnApplicationReady(Context context, HookListener listener) { listener.onHookFinished(); }
        @Override public void login(Context context, Map params, Callback callback) { callback.onResult(true); }
        @Override public void login(Context context, Playable playable, Map params, Callback callback) { callback.onResult(true); }
        @Override public void logout(Context context, Map params, Callback callback) { }
        @Override public void setToken(String token) { }
        /**
         * A fixed token, which shows up in the expected "Bearer token-1" header.
         */
        @Override public String getToken() { return "token-1"; }
        @Override public boolean isTokenValid() { return true; }
        @Override public boolean isItemLocked(Object data) { return false; }
    }
}
