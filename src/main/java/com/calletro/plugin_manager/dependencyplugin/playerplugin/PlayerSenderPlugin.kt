/*
 * Player that acts as a sender; its "PLAYER" type makes matching PlayerReceiverPlugin instances
 * its receivers.
 */
package com.calletro.plugin_manager.dependencyplugin.playerplugin

import com.calletro.player_protocol.api.QBPlayerProtocol
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin

interface PlayerSenderPlugin : QBPlayerProtocol, SenderPlugin {

    override fun getDependencyType() = "PLAYER"

}
