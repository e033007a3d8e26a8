/*
 * Tests the store front's result handlers against the stub content API, with PaidBillingClient
 * installed where purchases must be answered as paid. setUp starts the server, builds a host
 * APBaseActivity and loads the account; tearDown uninstalls the client and stops the server. The
 * purchase tests open the store front from a handler or from the downloader, build the started
 * APStoreFrontActivity from its intent, and click a row by title. They then wait for the player to
 * start or the download to complete, and check the voucher. The other tests call
 * handleActivityResult directly, then check its return value and whether the host is finishing.
 */
package com.calletro.storefront.calledviewhandlers;

import static com.calletro.billing.StoreTestSupport.PAID_ITEM;
import static com.calletro.billing.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calletro.activities.base.APBaseActivity;
import com.calletro.billing.PaidBillingClient;
import com.calletro.billing.StoreTestSupport;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.downloader.DownloadState;
import com.calletro.interfaces.Downloader;
import com.calletro.downloader.DownloaderUtil;
import com.calletro.genericapp.downloader.DownloaderHelper;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APPluginsLoader;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.model.APVodItem;
import com.calletro.player.Player;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.contentapi.ContentApiServer;

/** The store front's result handlers, as the player and the other screens open it. */
@RunWith(RobolectricTestRunner.class)
public class StoreFrontHandlersTest {
    /**
     * This is the request code given to the handlers; in these tests they return true for it and
     * false for request code 1.
     */
    private static final int STORE_FRONT = 2021;
    private ContentApiServer server;
    private APBaseActivity host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server, stopped again in tearDown.
        server = StoreTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(APBaseActivity.class).setup().get();
        StoreTestSupport.loadAccount(host);
    }

    @After
    public void tearDown() {
        // The client is uninstalled first, so a paid client installed by one test cannot answer
        // purchases in the next.
        PaidBillingClient.uninstall();
        StoreTestSupport.stop(server);
    }

    /** The store front the handler started for the host. */
    private APStoreFrontActivity storeFront() {
        // This consumes the host's next started intent and fails unless it targets the store
        // front.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(APStoreFrontActivity.class.getName(), started.getComponent().getClassName());
        // The store front is built from the started intent, so it receives whatever extras the
        // handler put on it.
        return Robolectric.buildActivity(APStoreFrontActivity.class, started).setup().get();
    }

    private static View row(APStoreFrontActivity storeFront, String title) {
        RecyclerView list = storeFront.findViewById(OSUtil.getResourceId("storefront_recycler_view"));
        // Each poll measures and lays out the list, so rows get bound once the adapter has items;
        // the 1080 by 1920 bounds just give the rows room.
        await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        // Only rows bound within the laid-out bounds are searched; a title outside them ends in
        // the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(OSUtil.getResourceId("storefront_item_title"));
            if (title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** Test code makes the store answer paid: the bought item then plays. */
    @Test
    public void aPurchaseFromThePlayersStoreFrontPlaysTheBoughtItem() {
        // The paid client answers for this product type and product id.
        PaidBillingClient.install("inapp", "com.calletro.demo.episode");
        APVodItem item = StoreTestSupport.loadVodItem(host, PAID_ITEM);
        StoreFrontPlayerHandler handler = new StoreFrontPlayerHandler(host);
        StoreFrontUtil.openStoreFrontWithPlayable(handler, item);
        row(storeFront(), "Single episode").performClick();

        // The player is expected to start from the application, hence shadowOf(app) rather than
        // the host.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        // PLAYABLE_KEY holds an array of playables, and its first element must be the bought item.
        Object[] playables = (Object[]) player.getSerializableExtra(Player.PLAYABLE_KEY);
        assertEquals(PAID_ITEM, ((APVodItem) playables[0]).getId());
        assertTrue(APBillingUtil.hasValidVoucher(AppData.getUserProfile(), "700"));
        // After the purchase, the handler still claims this result for the store front request,
        // and the host stays open.
        assertTrue(handler.handleActivityResult(STORE_FRONT, 268435461, null));
        assertFalse(host.isFinishing());
    }

    /** Test code makes the store answer paid: a paid item's download starts once it is bought. */
    @Test
    public void aPurchaseFromTheDownloadStoreFrontStartsTheDownload() {
        // The reference holds either the loaded configuration or the exception; the cast to String
        // below fails if an exception was stored.
        AtomicReference<Object> plugins = new AtomicReference<>();
        new APPluginsLoader(host, new AsyncTaskListener<Object>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object o) {
                plugins.set(o);
            }

            @Override
            public void handleException(Exception e) {
                plugins.set(e);
            }
        }).doQuery();
        await(() -> plugins.get() != null);
        // The remote plugin configuration must be set before the downloader plugin is looked up.
        PluginManager.getInstance().setRemotePluginConfiguration((String) plugins.get());
        Downloader downloader = DownloaderUtil.INSTANCE.getDownloaderPlugin();
        PaidBillingClient.install("inapp", "com.calletro.demo.episode");

        DownloaderHelper helper = new DownloaderHelper(new ImageLoader.ImageHolder("Harbour Lights 3: Storm", PAID_ITEM, ""), null);
        helper.setModel(StoreTestSupport.loadVodItem(host, PAID_ITEM));
        // For the paid, unbought item, the helper is expected to open the store front rather than
        // download straight away.
        helper.processDownloadRequest(host);
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        // The download must not be complete before the purchase is made.
        assertFalse(downloader.getDownloadState(host, PAID_ITEM).getState() == DownloadState.State.STATE_COMPLETED);
        row(storeFront(), "Single episode").performClick();

        // Clicking the row buys the item, and the download is then awaited until it completes.
        await(() -> downloader.getDownloadState(host, PAID_ITEM).getState() == DownloadState.State.STATE_COMPLETED);
        assertTrue(APBillingUtil.hasValidVoucher(AppData.getUserProfile(), "700"));
    }

    @Test
    public void thePlayerClosesWhenItsStoreFrontIsClosedOrFails() {
        StoreFrontPlayerHandler handler = new StoreFrontPlayerHandler(host);
        // Any other request code is left unhandled.
        assertFalse(handler.handleActivityResult(1, 268435463, null));
        // For the store front request with this result code, the handler shows the error toast and
        // finishes the host.
        assertTrue(handler.handleActivityResult(STORE_FRONT, 268435464, null));
        assertEquals("Error in the Storefront", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }

    @Test
    public void theDefaultHandlerClosesItsScreenAndReopensItAfterARedeem() {
        StoreFrontDefaultHandler handler = new StoreFrontDefaultHandler(host);
        // The default handler finishes its screen and restarts it with the screen's own intent.
        assertTrue(handler.handleActivityResult(STORE_FRONT, 268435460, null));
        assertTrue(host.isFinishing());
        assertEquals(host.getIntent(), shadowOf(host).getNextStartedActivity());

        APBaseActivity other = Robolectric.buildActivity(APBaseActivity.class).setup().get();
        // A different result code also finishes the screen; the return value is not checked here.
        new StoreFrontDefaultHandler(other).handleActivityResult(STORE_FRONT, 268435463, null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void theSubscriptionStoreFrontLeavesItsResultToTheScreen() {
        StoreFrontUtil.openStoreFrontForSubscription(host);
        APStoreFrontActivity storeFront = storeFront();
        assertNotNull(row(storeFront, "Monthly pass"));
        // The no-result handler returns false and leaves the host open, so the screen deals with
        // the result itself.
        assertFalse(new StoreFrontNoResultHandler(host).handleActivityResult(STORE_FRONT, 268435463, null));
        assertFalse(host.isFinishing());
    }
}
