// Stand-in for the game server's API (not the real server): the players online.
package com.hypixel.hytale.server.core.universe;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Universe {
    private static final Universe INSTANCE = new Universe();
    private final Map<UUID, PlayerRef> players = new LinkedHashMap<>();

    public static Universe get() {
        return INSTANCE;
    }

    public PlayerRef getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public PlayerRef getPlayerByName(String username) {
        return players.values().stream().filter(p -> p.getUsername().equalsIgnoreCase(username)).findFirst().orElse(null);
    }

    public Collection<PlayerRef> getPlayers() {
        return players.values();
    }

    public void addPlayer(PlayerRef playerRef) {
        players.put(playerRef.getUuid(), playerRef);
    }

    public void removePlayer(PlayerRef playerRef) {
        players.remove(playerRef.getUuid());
    }
}
