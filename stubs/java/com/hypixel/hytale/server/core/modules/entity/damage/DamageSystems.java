// Stand-in for the game server's API (not the real server): the server's own damage systems.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class DamageSystems {
    private DamageSystems() {}

    /** Unless cancelled, lowers health by the amount; at or under its minimum the entity dies. */
    public static class ApplyDamage extends DamageEventSystem {
        @Override
        public Query<EntityStore> getQuery() {
            return EntityStatMap.getComponentType();
        }

        @Override
        public void handle(int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store, CommandBuffer<EntityStore> commandBuffer, Damage damage) {
            if (damage.isCancelled() || chunk.getArchetype().contains(DeathComponent.getComponentType())) return;
            EntityStatMap stats = chunk.getComponent(index, EntityStatMap.getComponentType());
            EntityStatValue health = stats.get(DefaultEntityStatTypes.getHealth());
            float left = health.get() - damage.getAmount();
            stats.setStatValue(DefaultEntityStatTypes.getHealth(), left);
            if (left <= health.getMin()) DeathComponent.tryAddComponent(commandBuffer, chunk.getReferenceTo(index), damage);
        }
    }
}
