/*
 * Robolectric tests of deep links. The launcher intent is given ACTION_VIEW and a URL built from
 * the app's scheme prefix, and each test checks what that link opens. open() builds such a link,
 * runs it through AppStart until an activity of the expected type appears, and asserts its type.
 * intro() starts GenericIntroActivity directly, so tests can hand it activity results or press its
 * dialog's buttons, and awaitMainScreen() then requires the next recorded start to be the main
 * activity. setUp gives each test a fresh AppStart, and tearDown closes it. The links cover
 * UI-builder screens, show categories, back and cancel paths, web pages, a plugin web view, video
 * and an unknown action.
 */
package com.calletro.genericapp.configuration.urlscheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calletro.extendedwebview.ExtendedWebViewActivity;
import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.GenericWebFragmentActivity;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.player.Player;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.testutil.ContentApi;
import com.calletro.util.javascript.APCustomViewWebChromeClient;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Deep links: the launcher activity started with a URL of the app's scheme (@string/scheme_url_prefix)
 * hands it, once loaded, to UrlSchemeUtil and the app's GenericURLSchemePolicy, which open its target.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericURLSchemePolicyTest {
    /**
     * Gives each test the application, the content server and the launcher intent.
     */
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /**
     * The url is appended after the scheme prefix and "://", so "present?screen_id=ui_set" becomes
     * the prefix followed by "://present?screen_id=ui_set". The assertion message names whatever
     * activity did open, so a wrong target is visible in the failure.
     */
    private Activity open(String url, Class<? extends Activity> target) throws Exception {
        String scheme = start.app.getString(R.string.scheme_url_prefix);
        Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(scheme + "://" + url));
        Activity activity = start.runUntil(intent, target);
        assertTrue("opened " + activity, target.isInstance(activity));
        return activity;
    }

    /**
     * frame is the container id inside the activity. Once the fragment is found, the looper idles
     * for 1000 ms so its content loads, and then the texts of its view are collected.
     */
    private static List<String> texts(Activity activity, int frame) throws InterruptedException {
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(frame);
        assertNotNull("a screen in the frame", fragment);
        AppStart.idle(1000);
        return AppStart.texts(fragment.getView());
    }

    @Test
    public void presentWithAScreenIdOpensThatUiBuilderScreen() throws Exception {
        Activity activity = open("present?screen_id=ui_set", GenericSetActivity.class);
        List<String> texts = texts(activity, R.id.generic_set_fragment_frame);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Featured", "Harbour Lights 1: Arrival")));
        // its last row, the news hero, holds the feed's entries with the app's own settings (UI-builder root API on)
        ListAdapter rows = UiBuilderStandIn.rowsOf(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.generic_set_fragment_frame));
        assertEquals("Harbour reopens", ((CompositeRowHolder) rows.getItem(rows.getCount() - 1)).getHolders().get(0).getTitle());
    }

    @Test
    public void categoryOpensTheShowScreenWithItsItems() throws Exception {
        Activity activity = open("category?item_id=102", ShowComponentActivity.class);
        List<String> texts = texts(activity, R.id.show_fragment_frame);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Kitchen Stories: Bread", "Kitchen Stories: Soup")));
        assertFalse(texts.toString(), texts.contains("Harbour Lights 1: Arrival"));
        // named after the show's category once loaded, and reported
        assertEquals("Kitchen Stories", activity.getTitle().toString());
        // Analytics events are read from Robolectric's ShadowLog under the tag
        // "AnalyticsAgentUtil", and their messages are joined into one string that must contain
        // "Show was Clicked".
        String events = String.valueOf(ShadowLog.getLogsForTag("AnalyticsAgentUtil").stream().map(l -> l.msg).toList());
        assertTrue(events, events.contains("Show was Clicked"));
    }

    @Test
    public void closingTheLinkedScreenGoesOnToTheMainScreen() throws Exception {
        // The intro is built directly rather than through open(), because it must stay alive to
        // receive the linked screen's result.
        Intent link = start.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("calletro://category?item_id=102"));
        Activity intro = Robolectric.buildActivity(GenericIntroActivity.class, link).setup().get();
        ContentApi.await(() -> shadowOf(start.app).peekNextStartedActivity() != null);
        Intent show = shadowOf(start.app).getNextStartedActivity();
        // The recorded show intent is started with CellTaps.start, giving the linked activity
        // itself.
        Activity linked = CellTaps.start(show);
        // back from the linked screen: its result reaches the intro, which goes on
        linked.onBackPressed();
        assertTrue(linked.isFinishing());
        // Robolectric does not pass results between activities by itself, so the intro is handed a
        // cancelled result for the very intent it started. Going on to the main activity is the
        // intro's response to that result.
        shadowOf(intro).receiveResult(show, Activity.RESULT_CANCELED, null);
        assertEquals(GenericMainFragmentActivity.class.getName(), shadowOf(start.app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Starts the intro through create, start and resume with the link appended to the fixed
     * scheme, and returns it while it handles the link.
     */
    private Activity intro(String url) {
        Intent link = start.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("calletro://" + url));
        return Robolectric.buildActivity(GenericIntroActivity.class, link).setup().get();
    }

    /**
     * Takes the next recorded start, not just peeks at it, and requires it to be the main
     * activity.
     */
    private void awaitMainScreen() {
        ContentApi.await(() -> shadowOf(start.app).peekNextStartedActivity() != null);
        assertEquals(GenericMainFragmentActivity.class.getName(), shadowOf(start.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromTheShareChooserGoesOnToTheMainScreen() throws Exception {
        // link_url is encoded so the characters of its own URL do not split the outer query into
        // extra parameters.
        Activity intro = intro("nativeshare?link_url=" + Uri.encode("https://calletro.example/a") + "&description=Look&title=A");
        ContentApi.await(() -> shadowOf(start.app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(start.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // started for a result, which reaches the intro once the user is back
        shadowOf(intro).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        awaitMainScreen();
    }

    @Test
    public void cancelOnTheNewUuidDialogGoesOnToTheMainScreen() throws Exception {
        intro("generateNewUUID");
        // The generateNewUUID link shows an AlertDialog, and its negative button is pressed.
        ContentApi.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitMainScreen();
    }

    @Test
    public void backOnTheNewUuidDialogGoesOnToTheMainScreen() throws Exception {
        intro("generateNewUUID");
        ContentApi.await(() -> ShadowDialog.getLatestDialog() != null);
        // The same dialog is dismissed with back instead of a button, and it must lead to the main
        // screen too.
        ShadowDialog.getLatestDialog().onBackPressed();
        awaitMainScreen();
    }

    @Test
    public void aStorefrontLinkThatOpensNothingGoesOnToTheMainScreen() throws Exception {
        // the store front opens only over a store-front activity, which the intro is not
        open("storefront", GenericMainFragmentActivity.class);
    }

    @Test
    public void webOpensTheLinkInTheAppsWebScreen() throws Exception {
        // The page comes from the test server and goes in encoded as link_url, and the link's
        // title must appear in the web screen's texts.
        String page = start.server.getBaseUrl() + "terms";
        Activity activity = open("web?title=Terms&link_url=" + Uri.encode(page), GenericWebFragmentActivity.class);
        AppStart.idle(500);
        assertTrue(AppStart.texts(activity.getWindow().getDecorView()).contains("Terms"));
        // The WebView's last loaded URL only has to start with the page, and its chrome client
        // must be an APCustomViewWebChromeClient.
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(page));
        assertTrue(shadowOf(web).getWebChromeClient() instanceof APCustomViewWebChromeClient);
    }

    @Test
    public void aPluginLinkOpensThePluginsExtendedWebView() throws Exception {
        String page = start.server.getBaseUrl() + "privacy";
        Activity activity = open("plugin?type=general&plugin_identifier=FunkeExtendedWebView&url=" + Uri.encode(page),
                ExtendedWebViewActivity.class);
        AppStart.idle(500);
        // Here the loaded URL must equal the page exactly.
        assertEquals(page, shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void vodPlaysTheItem() throws Exception {
        Player player = (Player) open("vod?item_id=503", Player.class);
        // The player's intent holds the playables under "playable_key", and the first one's id
        // must equal the link's item_id, 503.
        Playable[] playables = (Playable[]) player.getIntent().getSerializableExtra("playable_key");
        assertEquals("503", playables[0].getPlayableId());
    }

    @Test
    public void anUnknownActionGoesOnToTheMainScreen() throws Exception {
        open("nosuchaction?item_id=503", GenericMainFragmentActivity.class);
    }

    /**
     * Depth-first search that returns the view itself if it has the type, otherwise the first
     * match among its children in index order, otherwise null. Only ViewGroups are searched
     * further.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
