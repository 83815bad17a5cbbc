/*
 * Each tick, for every entity holding a ReviveSessionComponent (the reviver), this advances revive
 * progress on the session's target. The session is dropped when the target ref is invalid, the
 * target is no longer downed, or the two are more than 3 blocks apart; only the distance case also
 * clears the target's BeingRevivedComponent and fires a cancel event. Otherwise progress grows by
 * dt and the reviver HUD is refreshed. When progress reaches the duration, the session,
 * BeingRevivedComponent and DownedComponent are removed, the player is reported revived, health is
 * maximized and a completion event fires. Component removals are buffered.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatsModule;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.api.ReviveServiceImpl;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;

import javax.annotation.Nonnull;

public class ReviveProgressSystem extends EntityTickingSystem<EntityStore> {

    /**
     * Receives each tick's progress so the reviver HUD tracks it between session add and remove
     * events.
     */
    private final ReviverHudSystem reviverHudSystem;

    // If reviver and target end up further apart than this, the session is torn down.
    private static final double MAX_REVIVE_DISTANCE = 3.0;

    public ReviveProgressSystem(@Nonnull ReviverHudSystem reviverHudSystem) {
        this.reviverHudSystem = reviverHudSystem;
    }

    private static final Query<EntityStore> QUERY = Query.and(ReviveSessionComponent.getComponentType());

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() { return QUERY; }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        ReviveSessionComponent session = archetypeChunk.getComponent(index,
            ReviveSessionComponent.getComponentType());
        Ref<EntityStore> reviverRef = archetypeChunk.getReferenceTo(index);

        if(session == null) return;
        Ref<EntityStore> targetRef = session.getTarget();
        // A vanished target removes only the session, without firing any event.
        if(targetRef == null || !targetRef.isValid()) {
            commandBuffer.removeComponent(reviverRef, ReviveSessionComponent.getComponentType());
            return;
        }
        DownedComponent targetDowned = store.getComponent(targetRef, DownedComponent.getComponentType());
        // A target no longer downed, for example one already killed or revived, ends the session
        // silently.
        if(targetDowned == null) {
            commandBuffer.removeComponent(reviverRef, ReviveSessionComponent.getComponentType());
            return;
        }

        // Distance backstop: tear down the session if reviver and target drifted beyond MAX_REVIVE_DISTANCE.
        TransformComponent reviverTrans = archetypeChunk.getComponent(index, TransformComponent.getComponentType());
        TransformComponent targetTrans = store.getComponent(targetRef, TransformComponent.getComponentType());
        // If either transform is missing, the distance check is skipped and progress continues.
        if(reviverTrans != null && targetTrans != null) {
            double distance = reviverTrans.getPosition().distance(targetTrans.getPosition());
            // The check is strictly greater, so a distance of exactly 3.0 still counts as in
            // range.
            if(distance > MAX_REVIVE_DISTANCE) {
                commandBuffer.removeComponent(reviverRef, ReviveSessionComponent.getComponentType());
                commandBuffer.removeComponent(targetRef, BeingRevivedComponent.getComponentType());
                ImDownedPlugin.getInstance().getApiImpl().fireReviveCancelled(ReviveServiceImpl.uuidOf(reviverRef, store),
                    ReviveServiceImpl.uuidOf(targetRef, store), session.getSourceId());
                return;
            }
        }

        // Progress is advanced before the HUD refresh, so the HUD shows this tick's value.
        session.incrementProgress(dt);
        reviverHudSystem.refreshHud(reviverRef, session, store);

        // Completion needs progress at or above duration; for example 2.9 plus dt 0.2 gives 3.1,
        // which completes a 3.0 session.
        if(session.getProgress() < session.getDuration()) return;

        // Revive complete. Clear the session and BeingRevivedComponent.
        commandBuffer.removeComponent(reviverRef, ReviveSessionComponent.getComponentType());
        commandBuffer.removeComponent(targetRef, BeingRevivedComponent.getComponentType());

        PlayerRef targetPlayer = store.getComponent(targetRef, PlayerRef.getComponentType());
        // Players are reported to DownedInputSystem by UUID, as DownedTickSystem does when it
        // kills.
        if(targetPlayer != null) DownedInputSystem.setRevived(targetPlayer.getUuid());

        // Removing DownedComponent keeps DownedTickSystem from later bleeding the target out.
        commandBuffer.removeComponent(targetRef, DownedComponent.getComponentType());
        // Restore the target to full health.
        EntityStatMap statsMap = store.getComponent(targetRef,
            EntityStatsModule.get().getEntityStatMapComponentType());
        if(statsMap != null) {
            // Health is maximized on the stat map directly, not through the command buffer.
            statsMap.maximizeStatValue(DefaultEntityStatTypes.getHealth());
        }
        // The completion event goes out after the removals are buffered, with both UUIDs and the
        // session's source id.
        ImDownedPlugin.getInstance().getApiImpl().fireReviveCompleted(ReviveServiceImpl.uuidOf(reviverRef, store),
            ReviveServiceImpl.uuidOf(targetRef, store), session.getSourceId());
    }
}
