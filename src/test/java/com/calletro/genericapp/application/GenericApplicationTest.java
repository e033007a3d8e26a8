/*
 * Holds two checks on the application. The first builds a one-list screen from JSON and checks
 * that ScreensManager's metadata carries the cell style and item limit of that list. The second
 * checks the order of handleAccountLoaded's callback once a broadcaster selector plugin is
 * configured. The nested Selector plugin shares one static broadcaster with the test. The plugin
 * configuration is reset after each test so that the selector does not carry over to later tests.
 */
package com.calletro.genericapp.application;

import static org.junit.Assert.assertEquals;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.model.APBroadcaster;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectedListener;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectorInterface;
import com.calletro.util.AppData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericApplicationTest {

    @After
    public void dropPlugins() {
        // An empty JSON array removes the Selector plugin that the second test registers.
        PluginManager.getInstance().setRemotePluginConfiguration("[]");
    }

    @Test
    public void theGenericGraphMapsAScreenWithTheFamilyAsset() {
        ZappScreen screen = new Gson().fromJson("{\"id\":\"home\",\"name\":\"Home\",\"type\":\"general_content\","
                + "\"styles\":{\"family\":\"family_01\"},\"ui_components\":[{\"component_type\":\"list\","
                + "\"styles\":{\"family\":\"family_01\",\"cell_styles\":[\"LIST_01\"]},\"rules\":{\"item_limit\":\"5\"},"
                + "\"data\":{\"source\":\"100\",\"type\":\"CATEGORY\"}}]}", ZappScreen.class);

        // The screen has one list component, so the result is a composite list whose only child
        // holds the list's settings.
        ComponentMetaData metaData = ScreensManager.getInstance().getComponentMetaData(screen);

        assertEquals(ComponentMetaData.ComponentType.COMPOSITE_COMPONENT_LIST, metaData.getComponentType());
        ComponentMetaData list = metaData.getComponents().get(0);
        assertEquals("LIST_01", list.getCellLayout());
        // item_limit is given as the string "5" in the JSON and comes back as the int 5.
        assertEquals(5, list.getMaxItemsNum());
    }

    @Test
    public void theSelectorsBroadcasterIsStoredBeforeLoadingGoesOn() {
        GenericApplication app = GenericApplication.getApplication();
        List<String> steps = new ArrayList<>();
        // No selector plugin is configured yet, so the callback runs straight away.
        app.handleAccountLoaded(() -> steps.add("no selector"));

        PluginManager.getInstance().setRemotePluginConfiguration("[{\"identifier\":\"selector\",\"type\":\"general\","
                + "\"class_name\":\"" + Selector.class.getName() + "\"}]");
        // With nothing cached, the app asks the selector, which answers with id 10, and
        // broadcasterId is already "10" when the callback runs.
        Selector.cached = null;
        app.handleAccountLoaded(() -> steps.add("selected " + AppData.getProperty("broadcasterId")));
        // cached is only non-null here because the app stored the selected broadcaster back
        // through setCachedBroadcaster. Changing its id to 11 shows that the third call reads the
        // cached broadcaster instead of selecting again.
        Selector.cached.setId("11");
        app.handleAccountLoaded(() -> steps.add("cached " + AppData.getProperty("broadcasterId")));

        assertEquals(List.of("no selector", "selected 10", "cached 11"), steps);
    }

    /** A broadcaster selector plugin (none is part of the app): answers with broadcaster 10. */
    public static class Selector implements BroadcasterSelectorInterface {
        /**
         * This field is static so that the test and whatever Selector instance the plugin manager
         * creates see the same broadcaster.
         */
        static APBroadcaster cached;

        @Override
        public APBroadcaster getCachedBroadcaster() {
            return cached;
        }

        @Override
        public void setCachedBroadcaster(APBroadcaster broadcaster) {
            cached = broadcaster;
        }

        @Override
        public void selectBroadcaster(BroadcasterSelectedListener listener) {
            APBroadcaster broadcaster = new APBroadcaster();
            broadcaster.setId("10");
            listener.onBroadcasterSelected(broadcaster, true);
        }
    }
}
