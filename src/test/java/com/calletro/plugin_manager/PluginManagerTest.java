/*
 * Checks that the plugin manager builds plugin instances from a configuration, either loaded from
 * the content API server through PluginConfigurationLoading or set directly as JSON, and that
 * PlayersManager picks its player from those plugins. The server is started once per class before
 * any test, because loadPlugins asks it for the configuration. Each test sets the configuration it
 * needs on PluginManager.getInstance() before using it.
 */
package com.calletro.plugin_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.crashlog.AppCenterCrashlog;
import com.calletro.elbefamilyextensionsdatabinder.ElbeDataBinder;
import com.calletro.model.APVodItem;
import com.calletro.plugin.login.funke.FunkeLoginContract;
import com.calletro.player.defaultplayer.DefaultPlayerWrapper;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /**
     * Fully qualified class name put into the inline JSON configurations as class_name, so both
     * player entries of the second test name the same class.
     */
    private static final String PLAYER = "com.calletro.player.defaultplayer.DefaultPlayerWrapper";

    private static ContentApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Shares the JVM-wide content API server and sets the base URL and request settings before
        // loadPlugins runs.
        server = PluginConfigurationLoading.contentApi();
    }

    @Test
    public void configurationFromTheContentApiCreatesThePluginsAndTheirPlayer() {
        // Waits up to ten seconds for the loader's result and fails unless the result is the
        // configuration string.
        PluginManager manager = PluginConfigurationLoading.loadPlugins();

        // Looked up by the identifier that the served configuration gives the player entry.
        PluginManager.InitiatedPlugin player = manager.getInitiatedPlugin("default_player");
        assertTrue(player.instance instanceof DefaultPlayerWrapper);
        assertTrue(manager.getInitiatedPlugin(Plugin.Type.LOGIN).instance instanceof FunkeLoginContract);
        List<PluginManager.InitiatedPlugin> general = manager.getInitiatedPlugins(Plugin.Type.GENERAL);
        assertTrue(general.stream().anyMatch(plugin -> plugin.instance instanceof AppCenterCrashlog));
        assertTrue(general.stream().anyMatch(plugin -> plugin.instance instanceof ElbeDataBinder));
        // An identifier that matches nothing falls back to the type, so the same initiated player
        // plugin comes back.
        assertSame(player, manager.getInitiatedPluginByIdOrType("no_such_id", Plugin.Type.PLAYER));

        // PlayersManager is initialised with the manager before createPlayer. createPlayer is then
        // expected to hand back the configured player instance itself, not a new one, and to
        // record it as the current player.
        PlayersManager.init(manager);
        Context context = RuntimeEnvironment.getApplication();
        PlayerContract created = PlayersManager.getInstance().createPlayer(new APVodItem("500", "Pilot", "Show"), context);
        assertSame(player.instance, created);
        assertSame(created, PlayersManager.getCurrentPlayer());
    }

    @Test
    public void theEntrysPluginIdChoosesThePlayerBeforeTheDefault() {
        PluginManager manager = PluginManager.getInstance();
        // Array form of the configuration, with two entries of the same class. The type is written
        // in lower case once and in upper case once, and the second entry is still expected to act
        // as a player further down.
        manager.setRemotePluginConfiguration("[{\"identifier\":\"first\",\"type\":\"player\",\"class_name\":\"" + PLAYER + "\"},"
                + "{\"identifier\":\"second\",\"type\":\"PLAYER\",\"class_name\":\"" + PLAYER + "\"}]");
        PlayersManager.init(manager);
        Context context = RuntimeEnvironment.getApplication();
        // A video entry with no plugin extension is expected to get the first configured player.
        APAtomEntry entry = new APAtomEntry();
        entry.setId("n1");
        entry.setContent(new APAtomEntry.Content());
        entry.getContent().type = "video";

        assertSame(manager.getInitiatedPlugin("first").instance,
                PlayersManager.getInstance().createPlayer(entry.getPlayable(), context));
        // The open_with_plugin_id extension names a plugin id, and that plugin's instance is
        // chosen over the first player.
        entry.setExtension("open_with_plugin_id", "second");
        assertSame(manager.getInitiatedPlugin("second").instance,
                PlayersManager.getInstance().createPlayer(entry.getPlayable(), context));
    }

    @Test
    public void entriesThatCannotBeCreatedOrParsedLeaveNoPlayerPlugin() {
        // The served configuration gives the baseline default_player instance that the following
        // calls compare against.
        PluginManager manager = PluginConfigurationLoading.loadPlugins();
        Object kept = manager.getInitiatedPlugin("default_player").instance;
        // Malformed JSON is expected to leave the previous plugins in place rather than clear
        // them.
        manager.setRemotePluginConfiguration("{not json");
        assertSame(kept, manager.getInitiatedPlugin("default_player").instance);
        // a reload keeps the instance made for the same id and class
        assertSame(kept, PluginConfigurationLoading.loadPlugins().getInitiatedPlugin("default_player").instance);

        // Object form with a plugins array, holding one entry whose class cannot be loaded and one
        // whose type is not known.
        manager.setRemotePluginConfiguration("{\"plugins\":[{\"identifier\":\"gone\",\"type\":\"player\",\"class_name\":\"com.calletro.NoSuchPlayer\"},"
                + "{\"identifier\":\"odd\",\"type\":\"hologram\",\"class_name\":\"" + PLAYER + "\"}]}");
        // The unloadable class yields no initiated plugin, but its plugin description is still
        // registered with type PLAYER.
        assertNull(manager.getInitiatedPlugin("gone"));
        assertEquals(Plugin.Type.PLAYER, manager.getPlugin("gone").type);
        // An unknown type string is read as GENERAL, so this entry is not a player even though its
        // class is the player class.
        assertEquals(Plugin.Type.GENERAL, manager.getInitiatedPlugin("odd").plugin.type);
        // Neither entry is an initiated player, and the earlier default_player no longer counts,
        // so no player plugin is found by type.
        assertNull(manager.getInitiatedPlugin(Plugin.Type.PLAYER));

        // no player plugin: the built-in player is made
        PlayersManager.init(manager);
        // Without a player plugin, PlayersManager is expected to build a DefaultPlayerWrapper of
        // its own, distinct from the odd entry's instance.
        PlayerContract created = PlayersManager.getInstance()
                .createPlayer(new APVodItem("500", "Pilot", "Show"), RuntimeEnvironment.getApplication());
        assertTrue(created instanceof DefaultPlayerWrapper);
        assertNotSame(manager.getInitiatedPlugin("odd").instance, created);
    }
}
