/*
 * Checks the rows of the "ui_widgets" screen under Robolectric. setUp starts the content server,
 * loads the plugins, shows the screen and waits until its composite list holds 11 rows. Each test
 * reaches its row through row(), which scrolls the ListView to a position, waits until that
 * position is attached and checks the view's class. Taps are checked in two ways: through the next
 * activity start recorded by the application shadow, and through the messages logged under the
 * AnalyticsAgentUtil tag. The server started before each test is stopped after it.
 */
package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.loader.image.ImagePagerAdapter;
import com.calletro.player.Player;
import com.calletro.util.AppData;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.views.pager.VelocityViewPager;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugins.advertisement.AdPlugin;
import com.calletro.plugins.advertisement.model.AdConfigMapper;
import com.calletro.plugins.advertisement.view.AdType;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.contentapi.ContentApiServer;

/**
 * The rows of the data set's "ui_widgets" screen: a horizontal list under its header, a carousel,
 * an inline banner, the user account row, a web view, a list with banners between its rows and a
 * multi-page carousel, each as the composite list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentRowsTest {
    /**
     * Started in setUp and stopped in tearDown; the web view test builds its expected URL from
     * this server's base URL.
     */
    private ContentApiServer server;
    /**
     * The fragment's ListView that row() scrolls; it is read only after the rows have arrived.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
        // taps open their targets as screens of their own
        AppData.setProperty("isUiBuilderRootApiEnabled", "false");
        // the ad and login plugins of the data set, as the intro loads them
        PluginConfigurationLoading.loadPlugins();
        // The adapter must exist and hold exactly 11 rows, because the tests address rows by fixed
        // positions 0 to 10.
        GenericSetBaseFragment fragment = UiBuilderStandIn.showScreen("ui_widgets");
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() == 11);
        list = fragment.getView().findViewById(R.id.list);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row's view as the list shows it (laid out and attached). */
    @SuppressWarnings("unchecked")
    private <T extends View> T row(int position, Class<T> type) {
        // setSelection only asks for a scroll, so the wait checks that layout has attached the
        // position. For example, position 8 with first visible position 6 and 4 children maps to
        // child index 2.
        list.setSelection(position);
        UiBuilderStandIn.await(() -> position >= list.getFirstVisiblePosition()
                && position - list.getFirstVisiblePosition() < list.getChildCount());
        View view = list.getChildAt(position - list.getFirstVisiblePosition());
        // The message is the actual view's simple class name, so a row of the wrong type shows
        // what was found instead.
        assertTrue(view.getClass().getSimpleName(), type.isInstance(view));
        return (T) view;
    }

    /**
     * Robolectric removes each recorded start as it returns it, so every call consumes one intent
     * and the next call sees the following one.
     */
    private static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen opens", intent);
        return intent;
    }

    /**
     * Joins the AnalyticsAgentUtil log messages in List.toString form, so tests can search them
     * with contains and also use them as the assertion message.
     */
    private static String analyticsEvents() {
        return String.valueOf(ShadowLog.getLogsForTag("AnalyticsAgentUtil").stream().map(l -> l.msg).toList());
    }

    @Test
    public void aTapOnTheHeaderOpensItsTargetScreenAndIsReported() {
        HeaderLayout header = row(0, HeaderLayout.class);
        assertTrue(AppStart.texts(header).contains("Harbour Lights"));
        // The listener may sit on a child rather than on the header itself, so clickable() looks
        // for the first view that has one.
        clickable(header).performClick();
        Intent intent = nextStarted();
        assertEquals(GenericSetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ui_set", intent.getStringExtra("ui_builder_screen_id"));
        assertTrue(analyticsEvents(), analyticsEvents().contains("Tap Header"));
    }

    /**
     * Depth-first search: it returns the view itself if it has click listeners, otherwise the
     * first such descendant in child order, or null when none has one.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        // The loop condition checks instanceof on every pass, so a plain View skips the loop and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCarouselPagesThroughTheFeedInACycleAndATapIsReportedWithTheLockState() {
        CarouselLayout carousel = row(2, CarouselLayout.class);
        ViewPager pager = carousel.findViewById(R.id.pager_single_page);
        ImagePagerAdapter pages = (ImagePagerAdapter) pager.getAdapter();
        // The adapter pages in a cycle around the current item, so first - 1 resolves to the
        // feed's last entry.
        int first = pager.getCurrentItem();
        assertEquals("Harbour reopens", pages.getItem(first).getTitle());
        assertEquals("Weather turns", pages.getItem(first + 1).getTitle());
        // before the first page comes the last
        assertEquals("Market report (members)", pages.getItem(first - 1).getTitle());
        // The page views are laid out after the adapter is set, so the test waits until a page
        // with the first title is attached.
        UiBuilderStandIn.await(() -> AppStart.texts(pager, false).contains("Harbour reopens"));

        // The pager keeps neighbouring pages attached too, so the child holding the title is
        // searched for; if several match, the last one is kept.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (AppStart.texts(pager.getChildAt(i), false).contains("Harbour reopens")) {
                page = pager.getChildAt(i);
            }
        }
        clickable(page).performClick();
        assertEquals(Player.class.getName(), nextStarted().getComponent().getClassName());
        String events = analyticsEvents();
        // All three parts must appear in the log: the tap event, the CAROUSEL component type and
        // the lock state of an entry that is not locked.
        assertTrue(events, events.contains("Tap Cell") && events.contains("Component Type=CAROUSEL") && events.contains("Locked=NO"));
    }

    @Test
    public void aMultiPageCarouselPagesThroughTheFeedWithItsVelocityPager() {
        CarouselLayout carousel = row(10, CarouselLayout.class);
        VelocityViewPager pager = carousel.findViewById(R.id.pager_multi_page);
        ImagePagerAdapter pages = (ImagePagerAdapter) pager.getAdapter();
        assertEquals("Harbour reopens", pages.getItem(pager.getCurrentItem()).getTitle());
        UiBuilderStandIn.await(() -> AppStart.texts(pager, false).contains("Harbour reopens"));
        // One step forward shows the next feed entry, the same order the single-page carousel
        // uses.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("Weather turns", pages.getItem(pager.getCurrentItem()).getTitle());
    }

    @Test
    public void theHorizontalListShowsTheCategorysEpisodes() {
        RecyclerListLayout row = row(1, RecyclerListLayout.class);
        RecyclerView recycler = row.findViewById(R.id.listV);
        // The adapter count of three is read before layout, and the child views are checked only
        // after the wait below.
        assertEquals(3, recycler.getAdapter().getItemCount());
        // RecyclerView adds children only after a layout pass, hence the wait.
        UiBuilderStandIn.await(() -> recycler.getChildCount() > 0);
        assertEquals("Harbour Lights 1: Arrival",
                ((TextView) recycler.getChildAt(0).findViewById(R.id.item_primary_text)).getText().toString());
    }

    @Test
    public void theInlineBannerShowsTheAdPluginsViewForItsUnit() {
        BannerComponent banner = row(3, BannerComponent.class);
        // The ad container appears only after the ad plugin fills the banner, so the test waits
        // for it.
        UiBuilderStandIn.await(() -> banner.findViewById(R.id.inner_banner_ad) != null);
        ViewGroup ad = banner.findViewById(R.id.inner_banner_ad);
        assertEquals("Ad /demo/inline", ((TextView) ad.getChildAt(0)).getText().toString());

        // the ad is loaded again into the same component: its banner layout is not added twice
        int children = banner.getChildCount();
        // Takes the running ad plugin from PluginManager and loads an inline banner again into the
        // same component, using the component's own meta data mapped to an ad config.
        AdPlugin ads = (AdPlugin) PluginManager.getInstance().getInitiatedPlugin(Plugin.Type.ADVERTISEMENT).getInstance();
        ads.createAd(banner.getContext(), banner).loadAd(AdConfigMapper.INSTANCE.map(AdType.INLINE_BANNER, banner.getMetaData()));
        assertEquals(children, banner.getChildCount());
    }

    @Test
    public void theUserAccountRowOffersLoginAndOpensTheLoginPlugin() {
        UserAccountComponent account = row(4, UserAccountComponent.class);
        TextView button = account.findViewById(R.id.tv_user_account_action_button);
        // the login plugin holds no token
        assertEquals("Log In", button.getText().toString());

        button.performClick();
        // The started intent is read directly here so the failure message names the login screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the login screen opens", started);
        // Only the package prefix is compared, so any activity of that login plugin passes.
        assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().startsWith("com.calletro.plugin.login.funke"));
    }

    @Test
    public void aListWithBannersGetsOneAfterEverySecondRowForItsAdUnit() {
        // rows 6..9: the category's three episodes, a banner after the second
        ListAdapter rows = list.getAdapter();
        List<String> types = new ArrayList<>();
        for (int i = 6; i < 10; i++) {
            // The types come from each row holder's meta data rather than from views, so no
            // scrolling is needed to read rows 6 to 9.
            types.add(((CompositeRowHolder) rows.getItem(i)).getItemMetaData().getComponentType().name());
        }
        assertEquals(List.of("LIST", "LIST", "BANNER", "LIST"), types);
        // Position 8 is the BANNER row found above.
        BannerComponent banner = row(8, BannerComponent.class);
        UiBuilderStandIn.await(() -> banner.findViewById(R.id.inner_banner_ad) != null);
        ViewGroup ad = banner.findViewById(R.id.inner_banner_ad);
        assertEquals("Ad /demo/list", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void theWebViewLoadsItsUrl() {
        WebViewComponent row = row(5, WebViewComponent.class);
        WebView webView = row.findViewById(R.id.webview);
        // Robolectric's WebView shadow records the last URL loaded; the expected URL is the
        // server's base URL followed by "terms".
        assertEquals(server.getBaseUrl() + "terms", shadowOf(webView).getLastLoadedUrl());
    }
}
