// Stand-in for the game server's API (not the real server): marks an entity that does not move by itself.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class Frozen implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Frozen> TYPE = ComponentType.of(Frozen.class, null, null, Frozen::new);

    public static ComponentType<EntityStore, Frozen> getComponentType() {
        return TYPE;
    }
}
