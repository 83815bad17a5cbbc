// Stand-in for the game server's API (not the real server): returns true to drop a client's packet.
package com.hypixel.hytale.server.core.io.adapter;

import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.server.core.universe.PlayerRef;

@FunctionalInterface
public interface PlayerPacketFilter {
    boolean test(PlayerRef player, Packet packet);
}
