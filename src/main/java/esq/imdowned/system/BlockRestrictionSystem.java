/*
 * Two event systems cancel block events only for entities that are both players and downed, as
 * selected by the shared query. Breaking is cancelled without condition. Placing is cancelled
 * unless the plugin configuration allows it, and that setting is read at each event, so a changed
 * configuration decides the very next placement. Each nested class handles one event type, so both
 * must be registered for both rules to apply.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.component.DownedComponent;

import javax.annotation.Nonnull;

/**
 * Block event systems for downed players: breaking is always cancelled, placing unless
 * AllowBlockPlaceWhenDowned is set.
 */
public final class BlockRestrictionSystem {
    /**
     * Matches only entities that carry both components, so a player who is no longer downed never
     * reaches either handler.
     */
    private static final Query<EntityStore> QUERY = Query.and(Player.getComponentType(), DownedComponent.getComponentType());

    private BlockRestrictionSystem() {}

    public static class BlockBreak extends EntityEventSystem<EntityStore, BreakBlockEvent> {
        public BlockBreak() {
            super(BreakBlockEvent.class);
        }

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return QUERY;
        }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull BreakBlockEvent event) {
            event.setCancelled(true);
        }
    }

    public static class BlockPlace extends EntityEventSystem<EntityStore, PlaceBlockEvent> {
        public BlockPlace() {
            super(PlaceBlockEvent.class);
        }

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return QUERY;
        }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull PlaceBlockEvent event) {
            // The configuration is read per event rather than cached, so whatever setting is
            // current decides the outcome.
            if (!ImDownedPlugin.getConfig().isAllowBlockPlaceWhenDowned()) {
                event.setCancelled(true);
            }
        }
    }
}
