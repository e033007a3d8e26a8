/*
 * Chooses and initializes the player plugin for a playable and stores it in a static
 * current-player slot. createPlayer first swaps in a downloaded copy of the playable when a
 * downloader supplies one. It then tries a plugin named by the entry's open_with_plugin_id
 * extension, a plugin for the playable type, the Default and Undefined player types, and finally a
 * built-in wrapper. The lookup helpers write their results into currentPlayer as they go, so that
 * field changes during selection. getInstance returns null until init has run.
 */
package com.calletro.plugin_manager.playersmanager.internal;

import android.content.Context;
import android.util.Log;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.downloader.DownloaderUtil;
import com.calletro.interfaces.Downloader;
import com.calletro.player.defaultplayer.BasePlayer;
import com.calletro.player.defaultplayer.DefaultPlayerWrapper;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;

import java.util.Iterator;
import java.util.List;

public class PlayersManager {
    private static PlayersManager instance;
    /**
     * Static, so the current player outlives any manager replaced by a later init call.
     */
    private static PlayerContract currentPlayer;
    private PluginManager pluginManager;

    private static final String TAG = PlayersManager.class.getSimpleName();

    public static void init(PluginManager pluginManager) {
        instance = new PlayersManager(pluginManager);
    }

    private PlayersManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public static PlayersManager getInstance() {
        return instance;
    }

    public static PlayerContract getCurrentPlayer() {
        return currentPlayer;
    }

    public PlayerContract createPlayer(Playable playable, Context context) {
        // Clearing the field first means this overload never reuses the previous player.
        currentPlayer = null;

        // If the downloader returns a local playable, that object replaces the argument for the
        // type checks and for init below.
        playable = getDownloadedPlayable(playable, context);

        if (playable instanceof APAtomEntry.APAtomEntryPlayable) {
            final APAtomEntry.APAtomEntryPlayable atomEntryPlayable = (APAtomEntry.APAtomEntryPlayable) playable;
            final String openWithPluginId =
                    atomEntryPlayable.getEntry().getExtension("open_with_plugin_id", String.class);

            // A null or empty id yields null here, so selection falls through to the type lookup.
            currentPlayer = getPlayerPluginByPluginIdentifier(openWithPluginId);
        }

        if (currentPlayer == null) {
            currentPlayer = getPlayerPluginByPlayableType(playable.getPlayableType());
        }

        if (currentPlayer == null) {
            currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Default);
        }

        if (currentPlayer == null) {
            currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Undefined);
        }

        if (currentPlayer == null) {
            // Last fallback, which does not depend on any plugin: a TV wrapper on TV devices,
            // otherwise DefaultPlayerWrapper.
            currentPlayer = getDefaultPlayer(playable, context);
        }

        // The player is initialized with the possibly substituted playable, not the caller's
        // original.
        currentPlayer.init(playable, context);
        return currentPlayer;
    }

    private Playable getDownloadedPlayable(Playable playable, Context context) {
        Downloader downloaderPlugin = DownloaderUtil.INSTANCE.getDownloaderPlugin();
        if (downloaderPlugin != null) {
            Playable downloadedPlayable = DownloaderUtil.INSTANCE.getDownloadedPlayable(
                    context, playable, downloaderPlugin);
            if (downloadedPlayable != null) {
                playable = downloadedPlayable;
            }
        }
        return playable;
    }

    private PlayerContract getPlayerPluginByPluginIdentifier(final String playerPluginId) {
        PlayerContract playerPlugin = null;
        if (playerPluginId != null && !playerPluginId.isEmpty()) {
            try {
                final PluginManager.InitiatedPlugin plugin = pluginManager.getInitiatedPlugin(playerPluginId);
                // An id that names a plugin of another type is ignored; cast or configuration
                // failures are logged and give null.
                if (plugin != null && plugin.plugin.type == Plugin.Type.PLAYER) {
                    playerPlugin = (PlayerContract) plugin.instance;
                    playerPlugin.setPluginConfigurationParams(plugin.configuration);
                }
            } catch (Exception pluginFailure) {
                Log.e(TAG, pluginFailure.getMessage());
            }
        }
        return playerPlugin;
    }

    private PlayerContract getPlayerPluginByPlayableType(final PlayableType playableType) {
        // Types other than Youtube, Video_360 and Audio leave this null, for example a plain video
        // goes on to the Default lookup.
        currentPlayer = null;

        switch (playableType) {

            case Youtube:
                currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.YouTube);
                break;

            case Video_360:
                currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Video360);
                break;

            case Audio:
                currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Audio);
                break;

            default:
                //no default player type
        }

        return currentPlayer;
    }

    public PlayerContract createPlayerByType(Playable playable, Context context, PlayerContract.PlayerType playerType) {
        // This path skips downloader substitution and id lookup and goes straight to the built-in
        // default when no plugin has the type.
        PlayerContract playerPlugin = getPlayerPlugin(playerType);
        if (playerPlugin == null) {
            playerPlugin = getDefaultPlayer(playable, context);
        }

        playerPlugin.init(playable, context);
        currentPlayer = playerPlugin;
        return currentPlayer;
    }

    public PlayerContract createPlayer(List<Playable> playableList, Context context) {
        // Unlike the single-playable overload, an existing currentPlayer is kept and
        // re-initialized with the list.
        if (currentPlayer == null) {
            currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Default);
        }

        if (currentPlayer == null) {
            currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Undefined);
        }

        if (currentPlayer == null) {
            currentPlayer = getDefaultPlayerList(playableList, context);
        }

        currentPlayer.init(playableList, context);
        return currentPlayer;
    }

    private PlayerContract getPlayerPlugin(PlayerContract.PlayerType type) {
        // If no plugin has the requested type, currentPlayer is null after the search.
        currentPlayer = null;

        try {
            List<PluginManager.InitiatedPlugin> initiatedPlugins = getPlayerContractPlugins();
            for (PluginManager.InitiatedPlugin plugin : initiatedPlugins) {
                // The first match in plugin list order wins, and its configuration is pushed into
                // it each time it is found.
                if (((PlayerContract)plugin.instance).getPlayerType() == type) {
                    currentPlayer = (PlayerContract) plugin.instance;
                    currentPlayer.setPluginConfigurationParams(plugin.configuration);
                    break;
                }
            }
        } catch (Exception e) {
            APLogger.error(TAG, "player plugin initialization failure", e);
        }
        return currentPlayer;
    }

    private List<PluginManager.InitiatedPlugin> getPlayerContractPlugins() {
        List<PluginManager.InitiatedPlugin> initiatedPlugins = pluginManager.getInitiatedPlugins(Plugin.Type.PLAYER);
        // Dropping instances that do not implement PlayerContract keeps the casts in callers
        // valid. The removal is made on the list that pluginManager returns.
        Iterator<PluginManager.InitiatedPlugin> iterator = initiatedPlugins.iterator();
        while (iterator.hasNext()) {
            PluginManager.InitiatedPlugin plugin = iterator.next();
            if (!(plugin.instance instanceof PlayerContract)) {
                iterator.remove();
            }
        }
        return initiatedPlugins;
    }

    public void initializePlayersIfNeeded(Context context) {
        // One try wraps the whole loop, so an exception from one plugin stops the remaining
        // plugins from being initialized.
        try {
            List<PluginManager.InitiatedPlugin> initiatedPlugins = getPlayerContractPlugins();
            for (PluginManager.InitiatedPlugin plugin : initiatedPlugins) {
                ((PlayerContract) plugin.instance).init(context);
                ((PlayerContract) plugin.instance).setPluginConfigurationParams(plugin.configuration);
            }
        } catch (Exception e) {
            APLogger.error(TAG, "player plugin initialization failure", e);
        }
    }

    private PlayerContract getDefaultPlayer(Playable playable, Context context) {
        if (OSUtil.isTv()) {
            currentPlayer = getTvDefaultPlayer();
        } else {
            currentPlayer = new DefaultPlayerWrapper();
        }

        return currentPlayer;
    }

    private BasePlayer getTvDefaultPlayer() {
        BasePlayer player = null;
        try {
            // Loaded by name at runtime; any failure, such as a missing class or a class that is
            // not a BasePlayer, is printed and leaves null.
            player = (BasePlayer) Class.forName("com.calletro.genericapp.androidTv.media.TvDefaultPlayerWrapper").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentPlayer = player;
        return player;
    }

    private PlayerContract getDefaultPlayerList(List<Playable> playables, Context context) {
        // Always builds a fresh DefaultPlayerWrapper, with no TV branch, and stores it as the
        // current player.
        currentPlayer = new DefaultPlayerWrapper();
        return currentPlayer;
    }
}
