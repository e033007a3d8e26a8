package com.calletro.authprovider;

import static com.calletro.billing.StoreTestSupport.PAID_ITEM;
import static com.calletro.billing.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calletro.activities.OrientedWebView;
import com.calletro.billing.StoreTestSupport;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.OSUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.contentapi.ContentApiServer;

/** Signing in with the account's link (SSO) provider from the store front of a paid item. */
@RunWith(RobolectricTestRunner.class)
public class LinkAuthenticationProviderHandlerTest {
    private ContentApiServer server;
    private APStoreFrontActivity storeFront;
    private Intent signIn;

    @Before
    public void setUp() throws Exception {
        server = StoreTestSupport.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StoreTestSupport.loadAccount(host);
        StoreFrontUtil.openStoreFront(host, StoreTestSupport.loadVodItem(host, PAID_ITEM), null);
        storeFront = Robolectric.buildActivity(APStoreFrontActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // the provider's row opens its page in the app's web view
        RecyclerView list = storeFront.findViewById(OSUtil.getResourceId("storefront_recycler_view"));
        // Forces a measure and layout on each poll, since the list binds no rows without them.
        await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 4;
        });
        TextView title = list.getChildAt(3).findViewById(OSUtil.getResourceId("storefront_item_title"));
        assertEquals("Sign in with your TV provider", title.getText().toString());
        list.getChildAt(3).performClick();
        signIn = shadowOf(storeFront).getNextStartedActivity();
        assertEquals(OrientedWebView.class.getName(), signIn.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        StoreTestSupport.stop(server);
    }

    @Test
    public void theTokenOfTheCallbackIsStoredAndTheStoreFrontCloses() {
        String page = signIn.getStringExtra("url");
        assertTrue(page, page.startsWith(server.getBaseUrl() + "v12/accounts/1/redeem?redirect_uri=calletrosso%3A%2F%2Fauth&uuid="));

        // Delivers the result as the answer to the sign-in request, as if the web view had
        // finished with RESULT_OK.
        shadowOf(storeFront).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("calletrosso://auth?token=tv-token-1")));
        // The token from the callback's query is stored under provider id "900".
        assertEquals("tv-token-1", AuthenticationProviderUtil.getToken("900"));
        assertTrue(storeFront.isFinishing());
    }

    @Test
    public void anErrorIsShownAndNoTokenStored() {
        // Code 1 is RESULT_FIRST_USER, neither OK nor cancelled. The URL-encoded error text is
        // decoded and shown as the toast.
        shadowOf(storeFront).receiveResult(signIn, 1,
                new Intent().setData(Uri.parse("calletrosso://auth?error=Subscription%20expired")));
        assertEquals("Subscription expired", ShadowToast.getTextOfLatestToast());

        // A callback with neither a token nor an error falls back to the generic message.
        shadowOf(storeFront).receiveResult(signIn, 1, new Intent().setData(Uri.parse("calletrosso://auth")));
        assertEquals("Sign-in failed. Please try again.", ShadowToast.getTextOfLatestToast());

        // Neither failure stores a token, and the store front stays open so the user can try
        // again.
        assertNull(AuthenticationProviderUtil.getToken("900"));
        assertFalse(storeFront.isFinishing());
    }
}
