package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.plugin_manager.PluginConfigurationLoading;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

/**
 * The rows of the data set's "ui_widgets" screen: a horizontal list, an inline banner, the user
 * account row and a web view, each as the composite list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentRowsTest {
    private ContentApiServer server;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
        // the ad and login plugins of the data set, as the intro loads them
        PluginConfigurationLoading.loadPlugins();
        GenericSetBaseFragment fragment = UiBuilderStandIn.showScreen("ui_widgets");
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() == 4);
        list = fragment.getView().findViewById(R.id.list);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row's view as the list shows it (laid out and attached). */
    @SuppressWarnings("unchecked")
    private <T extends View> T row(int position, Class<T> type) {
        UiBuilderStandIn.await(() -> position - list.getFirstVisiblePosition() < list.getChildCount());
        View view = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(view.getClass().getSimpleName(), type.isInstance(view));
        return (T) view;
    }

    @Test
    public void theHorizontalListShowsTheCategorysEpisodes() {
        RecyclerListLayout row = row(0, RecyclerListLayout.class);
        RecyclerView recycler = row.findViewById(R.id.listV);
        assertEquals(3, recycler.getAdapter().getItemCount());
        UiBuilderStandIn.await(() -> recycler.getChildCount() > 0);
        assertEquals("Harbour Lights 1: Arrival",
                ((TextView) recycler.getChildAt(0).findViewById(R.id.item_primary_text)).getText().toString());
    }

    @Test
    public void theInlineBannerShowsTheAdPluginsViewForItsUnit() {
        BannerComponent banner = row(1, BannerComponent.class);
        UiBuilderStandIn.await(() -> banner.findViewById(R.id.inner_banner_ad) != null);
        ViewGroup ad = banner.findViewById(R.id.inner_banner_ad);
        assertEquals("Ad /demo/inline", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void theUserAccountRowOffersLoginAndOpensTheLoginPlugin() {
        UserAccountComponent account = row(2, UserAccountComponent.class);
        TextView button = account.findViewById(R.id.tv_user_account_action_button);
        // the login plugin holds no token
        assertEquals("Log In", button.getText().toString());

        button.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the login screen opens", started);
        assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().startsWith("com.calletro.plugin.login.funke"));
    }

    @Test
    public void theWebViewLoadsItsUrl() {
        WebViewComponent row = row(3, WebViewComponent.class);
        WebView webView = row.findViewById(R.id.webview);
        assertEquals(server.getBaseUrl() + "terms", shadowOf(webView).getLastLoadedUrl());
    }
}
