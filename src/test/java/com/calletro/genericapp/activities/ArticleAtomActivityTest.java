package com.calletro.genericapp.activities;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.UiBuilderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleAtomActivityTest {
    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anArticleEntryOpensTheArticleScreen() throws Exception {
        ArticleAtomActivity activity = CellTaps.start(new CellTaps().tapHolder(7, 1));
        AppStart.idle(500);
        // the feed's article entry: its title, summary and body
        List<String> texts = AppStart.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Weather turns", "Storms expected tonight.")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.trim().equals("Storms are expected along the coast tonight.")));
    }
}
