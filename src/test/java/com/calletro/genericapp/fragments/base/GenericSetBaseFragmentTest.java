package com.calletro.genericapp.fragments.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.utils.GenericFragmentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class GenericSetBaseFragmentTest {
    private ContentApiServer server;
    private ActivityController<AppCompatActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Builds the screen's fragment as GenericSetActivity does (getGenericSetFragmentFromZappAPI)
     * and shows it; the app's own activities need the root manager of the start.
     */
    private GenericSetBaseFragment open(String screenId) throws Exception {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        GenericSetBaseFragment fragment = (GenericSetBaseFragment) GenericFragmentUtil.getGenericSetFragmentFromZappAPI(
                activity, "", new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.COLLECTION.name(), "", "", screenId),
                screenId, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static ListAdapter rowsOf(GenericSetBaseFragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.list);
        return list != null ? list.getAdapter() : null;
    }

    @Test
    public void theScreenShowsItsComponentsRowsFromTheContentApi() throws Exception {
        GenericSetBaseFragment fragment = open("ui_set");
        UiBuilderStandIn.await(() -> rowsOf(fragment) != null && rowsOf(fragment).getCount() > 3);
        ListAdapter rows = rowsOf(fragment);
        for (int i = 0; i < rows.getCount(); i++) {
            assertTrue(rows.getItemViewType(i) < rows.getViewTypeCount());
            assertNotNull(rows.getView(i, null, fragment.getView().findViewById(R.id.list)));
        }
    }

    @Test
    public void refreshRebuildsTheScreen() throws Exception {
        GenericSetBaseFragment fragment = open("ui_set");
        UiBuilderStandIn.await(() -> rowsOf(fragment) != null && rowsOf(fragment).getCount() > 3);
        Object before = fragment.getView();

        fragment.refreshFragment();
        UiBuilderStandIn.await(() -> fragment.getView() != null && fragment.getView() != before
                && rowsOf(fragment) != null && rowsOf(fragment).getCount() > 3);
        assertNotSame(before, fragment.getView());
    }
}
