// Stand-in for the game server's API (not the real server): the entity stats module.
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class EntityStatsModule {
    private static final EntityStatsModule INSTANCE = new EntityStatsModule();

    public static EntityStatsModule get() {
        return INSTANCE;
    }

    public ComponentType<EntityStore, EntityStatMap> getEntityStatMapComponentType() {
        return EntityStatMap.getComponentType();
    }
}
