package com.calletro.jspipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        return JSManager.getInstance().get(pipeName).toBlocking().first();
    }

    @Test
    public void anAnswerTypedEntryIsParsedIntoAnEntry() throws Exception {
        String feedUrl = URLEncoder.encode(server.getBaseUrl() + "feeds/news.json", "UTF-8");

        Object entry = get("calletro://fetchData?type=entry&url=" + feedUrl + "&id=n2");

        assertEquals(APAtomEntry.class, entry.getClass());
        assertEquals("Weather turns", ((APAtomEntry) entry).getTitle());
    }

    @Test
    public void aFeedFetchedBeforeIsAnsweredFromLocalStorageWhenTheServerIsGone() throws Exception {
        String pipe = PipesTestSupport.feedPipe(server, "news");
        APAtomFeed fresh = (APAtomFeed) get(pipe);
        assertNull(fresh.getExtension("pipes_cached", Boolean.class));
        server.stop();

        APAtomFeed kept = (APAtomFeed) get(pipe);

        assertTrue(kept.getExtension("pipes_cached", Boolean.class));
        assertEquals(3, kept.getEntries().size());
    }
}
