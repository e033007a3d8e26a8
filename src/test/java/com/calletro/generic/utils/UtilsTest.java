/*
 * Starts the intro activity and checks that it installs GenericFragmentUtil as the fragment
 * factory in Utils. It then registers a single UI-builder screen and asks that factory for the
 * screen's fragment.
 */
package com.calletro.generic.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.util.AppData;
import com.google.gson.Gson;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static ContentApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PluginConfigurationLoading.contentApi();
    }

    @Test
    public void theIntroInjectsTheFragmentFactoryThatBuildsAScreensFragment() throws Exception {
        // Only creating the intro is needed: the factory is read straight afterwards, without
        // running the looper or starting further screens.
        Robolectric.buildActivity(GenericIntroActivity.class).create();
        FragmentUtils factory = Utils.INSTANCE.getFragmentUtils();
        // The factory's string is the failure message, so a failing run shows which factory was
        // installed instead.
        assertTrue(String.valueOf(factory), factory instanceof GenericFragmentUtil);

        AppData.setProperty("isUIBuilder", "true");
        // The screens list holds just "home", a general_content screen with a category data source
        // and no components, so the factory has that one id to resolve.
        ScreensManager.getInstance().initScreens(List.of(new Gson().fromJson("{\"id\":\"home\",\"name\":\"Home\","
                + "\"type\":\"general_content\",\"styles\":{\"family\":\"family_01\"},\"data\":{\"source\":\"100\",\"type\":\"CATEGORY\"},"
                + "\"ui_components\":[]}", ZappScreen.class)));
        // The id passed here must match the screen registered above; any other id would not be
        // found among the registered screens.
        Fragment fragment = factory.getGenericSetFragment(RuntimeEnvironment.getApplication(), "home", null);
        assertNotNull(fragment);
    }
}
