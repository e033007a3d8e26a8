package com.calletro.loader.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.jspipes.PipesTestSupport;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class APAtomFeedLoaderPipesTest {

    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = PipesTestSupport.start();
    }

    @After
    public void tearDown() {
        // Stops the server and clears its host URL property, so later tests do not read the base
        // URL of a stopped server.
        PipesTestSupport.stop(server);
    }

    @Test
    public void withPipesEnabledTheDataSourceIsResolvedByTheDownloadedBundle() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        new APAtomFeedLoader(new AsyncTaskListener() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object o) {
                result.set(o);
            }

            @Override
            public void handleException(Exception e) {
                error.set(e);
            }
        }, PipesTestSupport.feedPipe(server, "news")).loadBean();

        PipesTestSupport.idleMainUntil(() -> result.get() != null || error.get() != null);

        // The error is checked before the cast, so a failure shows its exception instead of a
        // failing cast or null access.
        assertNull(error.get());
        APAtomFeed feed = (APAtomFeed) result.get();
        assertEquals("News", feed.getTitle());
        List<String> ids = new ArrayList<>();
        for (APAtomEntry entry : feed.getEntries()) {
            ids.add(entry.getId());
        }
        // The entry ids come back in feed order.
        assertEquals(List.of("n1", "n2", "n3"), ids);
    }
}
