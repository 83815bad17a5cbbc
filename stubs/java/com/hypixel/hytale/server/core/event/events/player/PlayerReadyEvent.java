// Stand-in for the game server's API (not the real server): a joined player's entity is ready.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public record PlayerReadyEvent(Ref<EntityStore> playerRef) {
    public Ref<EntityStore> getPlayerRef() {
        return playerRef;
    }
}
