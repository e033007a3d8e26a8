/*
 * Runs each content loader against the content API server started before every test and checks the
 * models it parses from that server's fixed data. A test builds a loader with a Listener, starts
 * it, and blocks on the listener's result or error. Account and broadcaster ids come from the
 * ContentApi constants. ids() reduces model lists to their ids, so one assertEquals checks both
 * membership and order. The last test follows the failure path: an unknown id reaches the listener
 * as an error wrapping a 404 connection exception.
 */
package com.calletro.loader.json;

import static com.calletro.testutil.ContentApi.ACCOUNT;
import static com.calletro.testutil.ContentApi.BROADCASTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calletro.model.APAccount;
import com.calletro.model.APBroadcaster;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.APCollectionListWrapper;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APModel;
import com.calletro.model.APProgramsGuide;
import com.calletro.model.APVodItem;
import com.calletro.model.APVoucherTemplate;
import com.calletro.model.interfaces.Collectable;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.testutil.ContentApi;
import com.calletro.testutil.ContentApi.Listener;
import com.calletro.util.AppData;
import com.calletro.util.exception.APException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

/** The content loaders, each run against the content API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class APLoadersTest {
    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ContentApi.start();
    }

    /**
     * Casts each element to APModel, so a list holding anything else throws ClassCastException;
     * the list order is kept.
     */
    private static List<String> ids(List<?> models) {
        List<String> ids = new ArrayList<>();
        for (Object m : models) {
            ids.add(((APModel) m).getId());
        }
        return ids;
    }

    @Test
    public void accountLoaderGivesTheAccountWithBroadcastersAndVoucherTemplates() {
        // The flag goes into AppData before the loader runs; the test then expects the account to
        // carry its voucher templates.
        AppData.setBooleanProperty("loadAccountWithVoucherParams", true);
        Listener<APAccount> listener = new Listener<>();
        new APAccountLoader(listener, ACCOUNT).loadBean();
        APAccount account = listener.awaitResult();

        assertEquals("Calletro Demo", account.getName());
        List<String> broadcasters = new ArrayList<>();
        for (APBroadcaster b : account.getBroadcasters()) {
            broadcasters.add(b.getId() + " " + b.getName());
        }
        assertEquals(List.of("10 Calletro One", "11 Calletro Kids"), broadcasters);
        List<String> templates = new ArrayList<>();
        for (APVoucherTemplate t : account.getVoucherTemplates()) {
            templates.add(t.getId() + " " + t.getPrice());
        }
        assertEquals(List.of("700 0.99", "701 4.99"), templates);
        // Both templates load, but only 701 is counted as an enabled subscription template.
        assertEquals(List.of("701"), ids(account.getEnabledSubscriptionVoucherTemplates()));
    }

    @Test
    public void categoryAndItemListLoadersGiveChildrenAndVodItems() {
        Listener<APCategory> category = new Listener<>();
        new APCategoryLoader(category, "100", ACCOUNT, BROADCASTER).loadBean();
        APCategory shows = category.awaitResult();
        assertEquals("Shows", shows.getName());
        assertEquals(List.of("101", "102"), ids(shows.getChildren()));

        Listener<APCategory> items = new Listener<>();
        // The item list loader returns an APCategory whose vod_items are the items of category
        // 101, which is a child of 100.
        new APItemListLoader(items, "101", ACCOUNT, BROADCASTER).loadBean();
        APCategory list = items.awaitResult();
        assertEquals(List.of("500", "501", "502"), ids(list.getVod_items()));
        assertEquals("Harbour Lights 1: Arrival", list.getVod_items().get(0).getTitle());
    }

    @Test
    public void collectionLoaderMergesAllPagesInOrder() {
        // collection 301: five VOD items, two per page
        Listener<APCollection> listener = new Listener<>();
        // With two items per page, five items take three pages (2 + 2 + 1); the expected order
        // shows the pages joined in page order.
        new APCollectionLoader(ACCOUNT, BROADCASTER, "301", listener).loadBean();
        assertEquals(List.of("500", "501", "502", "503", "504"), ids(listener.awaitResult().getResults()));

        // collection 300: categories and channels on one page, each read as its own kind
        Listener<APCollection> mixed = new Listener<>();
        new APCollectionLoader(ACCOUNT, BROADCASTER, "300", mixed).loadBean();
        List<Collectable> results = mixed.awaitResult().getResults();
        assertEquals(List.of("100", "103", "200", "201"), ids(results));
        // The ids alone cannot tell kinds apart, so these checks confirm that 103 became an
        // APCategory and 200 an APChannel.
        assertTrue(results.get(1) instanceof APCategory);
        assertTrue(results.get(2) instanceof APChannel);
    }

    @Test
    public void collectionListLoaderGivesTheBroadcastersCollections() {
        Listener<APCollectionListWrapper> listener = new Listener<>();
        new APCollectionListLoader(ACCOUNT, BROADCASTER, listener).loadBean();
        assertEquals(List.of("300", "301", "302", "304", "305"), ids(listener.awaitResult().getCollectionsList()));
    }

    @Test
    public void channelAndProgramsGuideLoadersGiveTheProgramOnNow() {
        Listener<APChannel> channel = new Listener<>();
        new APChannelLoader(channel, "200", ACCOUNT).loadBean();
        APChannel one = channel.awaitResult();
        assertEquals("Calletro One", one.getName());
        // Stream URLs are compared with the running server's base URL, since that URL is only
        // known once the server has started.
        assertEquals(server.getBaseUrl() + "media/200.m3u8", one.getStream_url());
        assertEquals("Midday Magazine", one.getNext_program().getName());

        Listener<APProgramsGuide> guide = new Listener<>();
        new APProgramsGuideLoader(guide, "200", ACCOUNT).loadBean();
        APProgramsGuide programs = guide.awaitResult();
        // The guide's current program is the same one the channel reports as its next program.
        assertEquals("Midday Magazine", programs.getCurrentProgram().getName());
        assertEquals("Kitchen Stories", programs.getNextProgram().getName());
    }

    @Test
    public void vodItemLoaderGivesTheItemWithItsStream() {
        Listener<APVodItem> listener = new Listener<>();
        new APVodItemLoader(listener, "502", ACCOUNT, BROADCASTER).loadBean();
        APVodItem item = listener.awaitResult();
        assertEquals("Harbour Lights 3: Storm", item.getTitle());
        assertEquals(server.getBaseUrl() + "media/502.m3u8", item.getStream_url());
    }

    @Test
    public void endUserProfileLoaderGivesTheProfileOfThisAccount() {
        Listener<APEndUserProfile> listener = new Listener<>();
        new APEndUserProfileLoader(listener, ACCOUNT).loadBean();
        APEndUserProfile profile = listener.awaitResult();
        assertNotNull(profile.getId());
        assertNotNull(profile.getVouchers());
    }

    @Test
    public void pluginsLoaderGivesTheConfigurationThePluginManagerReads() {
        Listener<Object> listener = new Listener<>();
        // The loader runs with a null first argument through doQuery; its result is cast to
        // String, so any other type would fail the cast here.
        new APPluginsLoader(null, listener).doQuery();
        PluginManager.getInstance().setRemotePluginConfiguration((String) listener.awaitResult());
        // The feed plugin's feed_base_url is checked to be the server's feeds folder.
        assertEquals(server.getBaseUrl() + "feeds/",
                PluginManager.getInstance().getPlugin("feed").configuration.get("feed_base_url"));
    }

    @Test
    public void anUnknownIdReachesHandleException() {
        Listener<APVodItem> listener = new Listener<>();
        new APVodItemLoader(listener, "999", ACCOUNT, BROADCASTER).loadBean();
        Exception error = listener.awaitError();
        // The error callback must arrive with the listener's onMainThread flag set.
        assertTrue(listener.onMainThread);
        // The error passed to handleException wraps the connection exception that carries the HTTP
        // status, here 404.
        assertTrue(error.getCause() instanceof APException.APConnectionException);
        assertEquals(404, ((APException.APConnectionException) error.getCause()).getCode());

        Listener<APCollection> collection = new Listener<>();
        // The collection loader also fails for the unknown id.
        new APCollectionLoader(ACCOUNT, BROADCASTER, "999", collection).loadBean();
        assertNotNull(collection.awaitError());
    }
}
