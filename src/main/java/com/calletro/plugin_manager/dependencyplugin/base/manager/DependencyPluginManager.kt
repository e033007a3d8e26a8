/*
 * Keeps, for each sender plugin, the initiated receiver plugins whose dependency type matches the
 * sender's. The map is keyed weakly by sender and guarded by locking on the map itself. Call
 * initDependentPlugin before any lookup and removeReceiverPlugins when the sender goes away.
 */
package com.calletro.plugin_manager.dependencyplugin.base.manager

import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.ReceiverPlugin
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerDependencyPluginManager

import java.util.WeakHashMap

open class DependencyPluginManager {

    /**
     * An entry is dropped once its sender is no longer strongly referenced elsewhere.
     */
    private val receiverMap: WeakHashMap<SenderPlugin, Collection<ReceiverPlugin>> = WeakHashMap()

    fun initDependentPlugin(senderPlugin: SenderPlugin) {
        // This is a snapshot, so receivers initiated later are missing until this runs again for
        // the sender.
        val newMap = PluginManager.getInstance().allInitiatedPlugins
            .map { pluginConfiguration ->
                pluginConfiguration.instance
            }.filterIsInstance<ReceiverPlugin>()
            .filter { receiverPlugin ->
                receiverPlugin.getDependencyType() == senderPlugin.getDependencyType()
            }

        synchronized(receiverMap)
        {
            // Replaces any earlier list for the same sender.
            receiverMap[senderPlugin] = newMap
        }
    }

    fun removeReceiverPlugins(receiver : SenderPlugin) {
        synchronized(receiverMap)
        {
            receiverMap.remove(receiver)
        }
    }

    fun getReceiverPlugins(receiver: SenderPlugin): Collection<ReceiverPlugin>? {
        synchronized(receiverMap)
        {
            // Returns null for a sender that was never initialised or was already removed.
            return receiverMap[receiver]
        }
    }

    fun triggerEvent(eventName: String, sender: SenderPlugin) {
        PlayerDependencyPluginManager.getReceiverPlugins(sender)?.forEach { dependentPlugin ->
            dependentPlugin.receiveEvent(eventName, sender)
        }
    }
}
