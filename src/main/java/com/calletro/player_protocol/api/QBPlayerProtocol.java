package com.calletro.player_protocol.api;

/**
 * Marks a player that reports its events (create, progress, finish, dismiss) to player observers.
 */
public interface QBPlayerProtocol {
}
