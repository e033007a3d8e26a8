/*
 * Fans player lifecycle events out to every initiated analytics plugin whose instance is a
 * PlayerAnalyticsAgent. Each public entry point looks the plugins up afresh, calls the matching
 * agent method on each one in list order, and then hands the event name and that same list to the
 * debug display. No state is kept between calls, so a plugin initiated later is picked up on the
 * next event.
 */
package com.calletro.analytics

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.APDebugUtil

object PlayerAnalyticsUtil {

    private fun getPlayerAnalyticsPlugins(): MutableList<PlayerAnalyticsAgent> {
        // The lookup is repeated on every event rather than cached; a NullPointerException from
        // the lookup or the filtering gives an empty list, and the caller then only logs the
        // event.
        return try {
            val all =
                PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ANALYTICS)
            filterPlayerAnalyticsPlugins(all)
        } catch (e: NullPointerException) {
            ArrayList<PlayerAnalyticsAgent>()
        }

    }

    private fun filterPlayerAnalyticsPlugins(generalPurposeAnalyticsPlugins: List<PluginManager.InitiatedPlugin>): MutableList<PlayerAnalyticsAgent> {
        // For example, three initiated analytics plugins of which one implements
        // PlayerAnalyticsAgent give a one-element list.
        return generalPurposeAnalyticsPlugins.filter { o -> o.instance is PlayerAnalyticsAgent }
            .map { o -> o.instance as PlayerAnalyticsAgent }.toMutableList()
    }

    private fun log(name: String, plugins: List<PlayerAnalyticsAgent>) {
        // The event name is passed for both name arguments.
        APDebugUtil.displayAnalyticsEventData(AnalyticsAgentUtil.DataTypes.PLAYER_EVENT, plugins, name, name)
    }

    @JvmStatic
    fun init(player: Any, playerListener: Any) {
        val playerAnalyticsPlugins = getPlayerAnalyticsPlugins()
        for (playerAgent in playerAnalyticsPlugins) {
            playerAgent.init(player, playerListener)
        }
        val name = PlayerAnalyticsAgent.EventName.INIT.getName()
        // Logging runs after every agent has been called, and also when no agent was found.
        log(name, playerAnalyticsPlugins)
    }

    @JvmStatic
    fun tearDown() {
        val playerAnalyticsPlugins = getPlayerAnalyticsPlugins()
        for (playerAgent in playerAnalyticsPlugins) {
            playerAgent.tearDown()
        }
        val name = PlayerAnalyticsAgent.EventName.TEAR_DOWN.getName()
        log(name, playerAnalyticsPlugins)
    }

    @JvmStatic
    fun startStreaming(url: String) {
        val playerAnalyticsPlugins = getPlayerAnalyticsPlugins()
        for (playerAgent in playerAnalyticsPlugins) {
            playerAgent.startStreaming(url)
        }
        val name = PlayerAnalyticsAgent.EventName.START_STREAMING.getName()
        log(name, playerAnalyticsPlugins)
    }

    @JvmStatic
    fun stopStreaming() {
        val playerAnalyticsPlugins = getPlayerAnalyticsPlugins()
        for (playerAgent in playerAnalyticsPlugins) {
            playerAgent.stopStreaming()
        }
        val name = PlayerAnalyticsAgent.EventName.STOP_STREAMING.getName()
        log(name, playerAnalyticsPlugins)
    }
}
