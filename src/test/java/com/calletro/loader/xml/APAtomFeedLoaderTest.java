/*
 * Loads Atom feeds from the content API server, once by a feed URL and once by the id of a
 * category that links to a feed. The loader is given a Listener and the test blocks on its result
 * or error. titles() turns the entries into an ordered list of titles for one comparison.
 */
package com.calletro.loader.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.model.APAccount;
import com.calletro.testutil.ContentApi;
import com.calletro.testutil.ContentApi.Listener;
import com.calletro.util.AppData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

/** Atom feeds from the content API stand-in, by URL and by the category that links to them. */
@RunWith(RobolectricTestRunner.class)
public class APAtomFeedLoaderTest {
    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ContentApi.start();
    }

    private static List<String> titles(APAtomFeed feed) {
        List<String> titles = new ArrayList<>();
        for (APAtomEntry entry : feed.getEntries()) {
            titles.add(entry.getTitle());
        }
        return titles;
    }

    @Test
    public void aFeedUrlGivesTheParsedFeed() {
        String url = server.getBaseUrl() + "feeds/news.json";
        Listener<APAtomFeed> listener = new Listener<>();
        new APAtomFeedLoader(listener, url, false).loadBean();
        APAtomFeed feed = listener.awaitResult();
        assertEquals("News", feed.getTitle());
        // The feed's id is the URL it was loaded from.
        assertEquals(url, feed.getId());
        assertEquals(List.of("Harbour reopens", "Weather turns", "Market report (members)"), titles(feed));

        Listener<APAtomFeed> missing = new Listener<>();
        // The server does not serve feeds/none.json, so the loader reports an error.
        new APAtomFeedLoader(missing, server.getBaseUrl() + "feeds/none.json", false).loadBean();
        assertNotNull(missing.awaitError());
    }

    @Test
    public void aCategoryIdIsResolvedToTheFeedItLinksTo() {
        // The account is loaded and put into AppData first; the category lookup that follows is
        // given only an id.
        Listener<APAccount> account = new Listener<>();
        new APAccountLoader(account, ContentApi.ACCOUNT).loadBean();
        AppData.getInstance().setAccount(account.awaitResult());

        // category 103 links to feeds/news.json
        Listener<APAtomFeed> listener = new Listener<>();
        new APAtomFeedLoader(listener, "103", false).loadBean();
        APAtomFeed feed = listener.awaitResult();
        // An id equal to the linked feed URL shows that the loader fetched the feed the category
        // points to.
        assertEquals(server.getBaseUrl() + "feeds/news.json", feed.getId());
        assertEquals(3, feed.getEntries().size());
    }
}
