/*
 * Reaches the oriented web view the way a user would: it opens the store front for a paid item,
 * clicks its fourth row and builds the page from the intent that click starts. setUp then walks
 * the view tree to find the WebView, checks that it loaded the intent's url extra, and keeps the
 * page's JS bridge for the cases to drive. One case calls bridge commands, the other hands an
 * intent: link to the page's WebViewClient. tearDown stops the content API server that setUp
 * started.
 */
package com.calletro.activities;

import static com.calletro.billing.StoreTestSupport.PAID_ITEM;
import static com.calletro.billing.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.calletro.billing.StoreTestSupport;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.OSUtil;
import com.calletro.util.javascript.JSInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

/**
 * The oriented web view, as the store front's TV-provider sign-in opens it, and the page's JS
 * bridge (ClientInterface) that it gives the page.
 */
@RunWith(RobolectricTestRunner.class)
public class OrientedWebViewTest {
    private ContentApiServer server;
    /**
     * Both set by setUp and used by every case.
     */
    private OrientedWebView page;
    private JSInterface bridge;

    @Before
    public void setUp() throws Exception {
        server = StoreTestSupport.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StoreTestSupport.loadAccount(host);
        StoreFrontUtil.openStoreFront(host, StoreTestSupport.loadVodItem(host, PAID_ITEM), null);
        APStoreFrontActivity storeFront = Robolectric.buildActivity(APStoreFrontActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = storeFront.findViewById(OSUtil.getResourceId("storefront_recycler_view"));
        // A RecyclerView binds no rows without a measure and layout pass, so each poll forces one
        // at 1080x1920 until all four rows are there.
        await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 4;
        });
        // The fourth row is the one whose click starts the sign-in page.
        list.getChildAt(3).performClick();
        Intent signIn = shadowOf(storeFront).getNextStartedActivity();
        page = Robolectric.buildActivity(OrientedWebView.class, signIn).setup().get();
        WebView web = find(page.getWindow().getDecorView());
        // The page must have loaded exactly the url extra that the store front put in the intent.
        assertEquals(signIn.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // Looked up under JSInterface.INTERFACE_NAME, the name the page uses to reach the bridge.
        bridge = (JSInterface) shadowOf(web).getJavascriptInterface(JSInterface.INTERFACE_NAME);
    }

    @After
    public void tearDown() {
        StoreTestSupport.stop(server);
    }

    @Test
    public void thePagesBridgeOpensAnotherPageAndClosesItsOwn() {
        String other = server.getBaseUrl() + "terms";
        // The JSON gives a url and orientation "portrait"; the started intent should carry the url
        // unchanged and orientation as the boolean true.
        bridge.handleCommand("launchWebView", "{\"url\":\"" + other + "\",\"orientation\":\"portrait\"}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(OrientedWebView.class.getName(), opened.getComponent().getClassName());
        assertEquals(other, opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("orientation", false));

        // dismissWebView with empty JSON closes the activity that hosts the page.
        bridge.handleCommand("dismissWebView", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPagesIntentLinkOpensNoComponentOfTheAppItself() {
        WebView web = find(page.getWindow().getDecorView());
        // An intent: URI that names one of the app's own activities by component.
        String link = "intent:#Intent;component=" + page.getPackageName() + "/com.calletro.billing.APRedeem;end";
        // A true result means the client handled the link itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent opened = shadowOf(page).getNextStartedActivity();
        // The intent it starts has no component and is marked BROWSABLE, so it cannot go straight
        // to the named activity.
        assertNull(opened.getComponent());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null if there is
     * none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
