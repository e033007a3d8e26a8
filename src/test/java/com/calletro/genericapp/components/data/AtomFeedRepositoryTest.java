/*
 * Drives AtomFeedRepository against the local content API server. A known feed path completes with
 * one parsed feed, and an unknown path ends with an APConnectionException and no values. The fetch
 * is asynchronous, so each TestObserver is polled until it terminates before anything is asserted.
 */
package com.calletro.genericapp.components.data;

import static org.junit.Assert.assertEquals;

import com.calletro.atom.model.APAtomFeed;
import com.calletro.session.SessionStorage;
import com.calletro.testutil.ContentApi;
import com.calletro.util.exception.APException;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

/** Feeds through the JS pipes bundle that the content API stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class AtomFeedRepositoryTest {

    @Test
    public void aFeedIsFetchedThroughTheJsPipesAndAnUnknownOneFails() throws Exception {
        ContentApiServer server = ContentApi.start();
        // as the app's intro does before any pipe runs
        SessionStorage.INSTANCE.init(RuntimeEnvironment.getApplication());
        // test() subscribes at once and records every value and terminal event.
        TestObserver<APAtomFeed> feed = new AtomFeedRepository(server.getBaseUrl() + "feeds/featured.json")
                .fetchData().test();
        // isTerminated is true after either completion or an error, so the same wait serves both
        // cases.
        ContentApi.await(() -> feed.isTerminated());
        feed.assertComplete();
        APAtomFeed featured = feed.values().get(0);
        assertEquals("Featured", featured.getTitle());
        assertEquals(3, featured.getEntries().size());

        TestObserver<APAtomFeed> missing = new AtomFeedRepository(server.getBaseUrl() + "feeds/none.json")
                .fetchData().test();
        ContentApi.await(() -> missing.isTerminated());
        // The failing feed must emit nothing before its error.
        missing.assertNoValues();
        missing.assertError(APException.APConnectionException.class);
    }
}
