// Stand-in for the game server's API (not the real server): the player part of a player's entity.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

public final class Player implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Player> TYPE = ComponentType.of(Player.class, null, null, null);

    private final UUID uuid;
    private final HudManager hudManager = new HudManager();
    private final PageManager pageManager = new PageManager();

    public Player(UUID uuid) {
        this.uuid = uuid;
    }

    public static ComponentType<EntityStore, Player> getComponentType() {
        return TYPE;
    }

    public UUID getUuid() {
        return uuid;
    }

    public HudManager getHudManager() {
        return hudManager;
    }

    public PageManager getPageManager() {
        return pageManager;
    }
}
