/*
 * Receiver for player events. Its fixed "PLAYER" type matches PlayerSenderPlugin, so
 * initDependentPlugin pairs the two.
 */
package com.calletro.plugin_manager.dependencyplugin.playerplugin

import com.calletro.player_protocol.api.QBPlayerObserverProtocol
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.ReceiverPlugin
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin

interface PlayerReceiverPlugin : QBPlayerObserverProtocol, ReceiverPlugin {

    override fun getDependencyType() = "PLAYER"

    /**
     * Player receivers get events through the observer callbacks, so named events are ignored.
     */
    override fun receiveEvent(eventName: String, sender: SenderPlugin) {
            // no usage for player plugin
    }
}
