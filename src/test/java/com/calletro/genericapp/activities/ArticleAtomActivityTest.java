package com.calletro.genericapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
        // CellTaps waits for at least 8 rows, so row 7 is the last row that is sure to exist; cell
        // 1 of it is the article entry. The started activity is cast to ArticleAtomActivity, so
        // any other target fails here.
        ArticleAtomActivity activity = CellTaps.start(new CellTaps().tapHolder(7, 1));
        AppStart.idle(500);
        // the feed's article entry: its title, summary and body
        List<String> texts = AppStart.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Weather turns", "Storms expected tonight.")));
        // The body is compared after trim, so whitespace around the rendered text does not matter.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.trim().equals("Storms are expected along the coast tonight.")));
    }

    /** The article's mail share button opens a mail with the article's link and reports the item. */
    @Test
    public void sharingAnArticleByMailReportsTheItem() throws Exception {
        ArticleAtomActivity activity = CellTaps.start(new CellTaps().tapHolder(7, 1));
        AppStart.idle(500);
        activity.findViewById(R.id.mail_share_btn).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("articles/n2"));
        // The analytics events are read back from the log under their tag, and all messages are
        // joined into one string that serves both as the haystack and as the failure message.
        String events = String.valueOf(ShadowLog.getLogsForTag("AnalyticsAgentUtil").stream().map(l -> l.msg).toList());
        assertTrue(events, events.contains("Tap Share Button"));
        for (String param : Arrays.asList("Share Type=Mail", "Share Location=Article", "Item Type=Article", "Item Name=Weather turns")) {
            assertTrue(events, events.contains(param));
        }
    }
}
