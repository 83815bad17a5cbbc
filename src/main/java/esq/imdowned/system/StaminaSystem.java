/*
 * Each tick, for every entity that is downed and has a stat map, writes the stamina stat's minimum
 * back as its current value, which undoes any regeneration since the last tick. DownedTest expects
 * 0.0/10.0 stamina for a downed player and 10.0/10.0 for one who is not downed.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.component.DownedComponent;

import javax.annotation.Nonnull;

/**
 * Holds a downed entity's stamina at its minimum every tick, so it cannot sprint or jump away.
 */
public class StaminaSystem extends EntityTickingSystem<EntityStore> {
    private static final Query<EntityStore> QUERY = Query.and(DownedComponent.getComponentType(), EntityStatMap.getComponentType());

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        EntityStatMap statMap = archetypeChunk.getComponent(index, EntityStatMap.getComponentType());
        // The stamina stat index is resolved on each tick from the default stat types.
        int staminaStat = DefaultEntityStatTypes.getStamina();
        EntityStatValue stamina = statMap.get(staminaStat);
        // An entity whose stat map has no stamina entry is skipped rather than given one.
        if (stamina != null) {
            statMap.setStatValue(staminaStat, stamina.getMin());
        }
    }
}
