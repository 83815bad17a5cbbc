// Stand-in for the game server's API (not the real server): a player is leaving.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.universe.PlayerRef;

public record PlayerDisconnectEvent(PlayerRef playerRef) {
    public PlayerRef getPlayerRef() {
        return playerRef;
    }
}
