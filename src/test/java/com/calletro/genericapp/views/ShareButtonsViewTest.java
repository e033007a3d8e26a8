/*
 * Robolectric tests of the share buttons on an article screen and a gallery photo screen, both
 * reached by tapping cells against the UI builder server. Each button click starts an intent,
 * which next() takes from the activity or else from the application. The tests then check the
 * action, host, path and extras, all built from the item's title and its link on the server.
 */
package com.calletro.genericapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShareButtonsViewTest {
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
    public void anArticlesNetworkButtonsShareItsLink() throws Exception {
        Activity article = CellTaps.start(new CellTaps().tapHolder(7, 1));
        // The wait lets the article load its content before the buttons are pressed, since the
        // share data comes from it.
        AppStart.idle(500);
        // The expected link is the server's base plus the article path, so it follows whatever
        // port the server uses.
        String link = server.getBaseUrl() + "articles/n2";

        article.findViewById(R.id.twitter_share_btn).performClick();
        Intent tweet = next(article);
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        Uri uri = tweet.getData();
        assertEquals("twitter.com", uri.getHost());
        assertEquals("Weather turns", uri.getQueryParameter("text"));
        assertEquals(link, uri.getQueryParameter("url"));

        article.findViewById(R.id.mail_share_btn).performClick();
        Intent mail = next(article);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Weather turns", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body is the title, a newline, then the link.
        assertEquals("Weather turns\n" + link, mail.getStringExtra(Intent.EXTRA_TEXT));

        // no Facebook SDK set up: Facebook's web sharer with the link
        article.findViewById(R.id.facebook_share_btn).performClick();
        Uri sharer = next(article).getData();
        assertEquals("/sharer/sharer.php", sharer.getPath());
        assertEquals(link, sharer.getQueryParameter("u"));
    }

    @Test
    public void aGalleryPhotoSharesNativelyWhenEnabled() throws Exception {
        // The flag is set before the gallery opens so the native share button is in effect when
        // the screen is built.
        AppData.setProperty("nativeShareEnabled", "true");
        Activity gallery = CellTaps.start(new CellTaps("ui_gallery", 1).tapHolder(0, 0));
        AppStart.idle(500);

        gallery.findViewById(R.id.native_share_button).performClick();
        Intent chooser = next(gallery);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only containment is checked, so the order and extra wording of the share text are not
        // fixed; the text is the failure message.
        assertTrue(text, text.contains("Harbour at dawn") && text.contains(server.getBaseUrl() + "galleries/g1"));
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes what it returns, so successive calls yield successive
        // shares; starts made through the application context are checked as a fallback.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        assertTrue("a share starts", started != null);
        return started;
    }
}
