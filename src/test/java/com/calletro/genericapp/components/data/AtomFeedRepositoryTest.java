package com.calletro.genericapp.components.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calletro.jspipes.PipesTestSupport;
import com.calletro.util.exception.APException;

import io.reactivex.observers.TestObserver;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class AtomFeedRepositoryTest {

    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = PipesTestSupport.start();
    }

    @After
    public void tearDown() {
        PipesTestSupport.stop(server);
    }

    @Test
    public void aPipeTheBundleDoesNotKnowReachesTheCallerAsAnError() throws Exception {
        TestObserver<?> observer = new AtomFeedRepository("calletro://fetchData?type=weather").fetchData().test();

        observer.await(10, TimeUnit.SECONDS);

        observer.assertNoValues();
        observer.assertError(e -> ((APException.APConnectionException) e).getCode() == 404);
        // the bundle said why on its console, which the app logs
        assertTrue(ShadowLog.getLogsForTag("JS CONSOLE:: ").stream()
                .anyMatch(log -> log.msg.equals("[pipes] unknown pipe calletro://fetchData?type=weather")));
    }
}
