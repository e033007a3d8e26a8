/*
 * Singleton that relays player lifecycle callbacks from a sender player to each
 * PlayerReceiverPlugin registered for it. Creation registers receivers before notifying them, and
 * dismissal notifies them before unregistering. Progress and finish events are forwarded in
 * between. Receivers of other types are skipped by type filtering.
 */
package com.calletro.plugin_manager.dependencyplugin.playerplugin

import com.calletro.player_protocol.api.PlayerEventCompletionListener
import com.calletro.player_protocol.api.QBPlayerObserverProtocol
import com.calletro.plugin_manager.dependencyplugin.base.manager.DependencyPluginManager

object PlayerDependencyPluginManager : DependencyPluginManager(), QBPlayerObserverProtocol {

    override fun playerDidFinishPlayItem(player: PlayerSenderPlugin, completion: PlayerEventCompletionListener) {
        // Each receiver gets the same completion listener and is left to call it.
        getReceiverPlugins(player)?.filterIsInstance<PlayerReceiverPlugin>()?.onEach { dependentPlugin ->
            triggerPlayerDidFinishPlayItem(player, dependentPlugin, completion)
        }.also {
            // With no registration or no player receivers, no receiver would finish the item, so
            // completion is signalled here with true.
            if (it == null || it.isEmpty()) {
                completion.onFinish(true)
            }
        }
    }

    override fun playerDidCreate(player: PlayerSenderPlugin) {
        // This must run first, or the lookup below finds no receivers.
        initDependentPlugin(player)
        triggerDependentPlugins(player,::triggerPlayerDidCreate)
    }

    override fun playerDidDismiss(player: PlayerSenderPlugin) {
        // Receivers are notified before removal, because removal empties the lookup.
        triggerDependentPlugins(player,::triggerPlayerDidDismiss)
        removeReceiverPlugins(player)
    }

    override fun playerProgressUpdate(player: PlayerSenderPlugin, currentTime: Long, duration: Long) {
        triggerDependentPlugins(player) { _, dependentPlugin ->
            dependentPlugin.playerProgressUpdate(player, currentTime, duration)
        }
    }

    /**
     * Shared helper that does nothing when the player has no registered receivers.
     */
    private fun triggerDependentPlugins(
        plugin: PlayerSenderPlugin,
        playerSenderPluginExecution: (PlayerSenderPlugin, PlayerReceiverPlugin) -> Unit
    ) {
        getReceiverPlugins(plugin)?.filterIsInstance<PlayerReceiverPlugin>()?.forEach { dependentPlugin ->
            playerSenderPluginExecution(plugin, dependentPlugin)
        }
    }

    private fun triggerPlayerDidFinishPlayItem(
        player: PlayerSenderPlugin,
        dependentPlugin: PlayerReceiverPlugin,
        completion: PlayerEventCompletionListener
    ) {
        dependentPlugin.playerDidFinishPlayItem(player, completion)
    }

    private fun triggerPlayerDidCreate(player: PlayerSenderPlugin, dependentPlugin: PlayerReceiverPlugin) {
        dependentPlugin.playerDidCreate(player)
    }

    private fun triggerPlayerDidDismiss(player: PlayerSenderPlugin, dependentPlugin: PlayerReceiverPlugin) {
        dependentPlugin.playerDidDismiss(player)
    }
}
