package com.calletro.activities.base;

import static org.junit.Assert.assertTrue;

import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.jspipes.PipesTestSupport;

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

        PipesTestSupport.idleMainUntil(() -> intro.pipesBundleBarrierFlag.get());

        assertTrue(intro.pipesBundleBarrierFlag.get());
    }
}
