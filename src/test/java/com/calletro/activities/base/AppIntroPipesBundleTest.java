package com.calletro.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.jspipes.PipesTestSupport;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppIntroPipesBundleTest {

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
    public void theIntroPreloadsThePipesBundle() throws Exception {
        GenericIntroActivity intro = Robolectric.buildActivity(GenericIntroActivity.class).setup().get();

        // Runs queued main-thread work until the intro reports the bundle preloaded.
        PipesTestSupport.idleMainUntil(() -> intro.pipesBundleBarrierFlag.get());

        assertTrue(intro.pipesBundleBarrierFlag.get());
    }

    @Test
    public void theDataSourceConfigurationLoadedAtStartIsGivenToTheBundle() throws Exception {
        GenericIntroActivity intro = Robolectric.buildActivity(GenericIntroActivity.class).setup().get();
        // Waits on the plugins barrier rather than the bundle one, because the feed's URL comes
        // from the plugin configuration.
        PipesTestSupport.idleMainUntil(() -> intro.pluginsBarrierFlag.get());
        // Holds either the parsed feed or the exception, so the wait ends on failure as well as
        // success.
        AtomicReference<Object> result = new AtomicReference<>();
        // the bundle builds this feed's URL from the "feed" data-source plugin's feed_base_url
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
                // A stored exception makes the cast in the last assertion fail, which surfaces the
                // load error.
                result.set(e);
            }
        }, "calletro://fetchData?type=feed&id=featured").loadBean();
        PipesTestSupport.idleMainUntil(() -> result.get() != null);

        // The feed's title, as the server gives it for id featured.
        assertEquals("Featured", ((APAtomFeed) result.get()).getTitle());
    }
}
