package esq.imdowned.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.component.CarriedComponent;
import esq.imdowned.component.CarrySessionComponent;
import esq.imdowned.component.DownedComponent;

import javax.annotation.Nonnull;

/**
 * Watches the carried side so a carried entity is released even when its carrier no longer exists
 * or no longer ticks a matching session.
 */
public final class CarriedCleanupSystem
extends EntityTickingSystem<EntityStore> {
    private static final Query<EntityStore> QUERY = Query.and(CarriedComponent.getComponentType());

    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> chunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        Ref<EntityStore> targetRef = chunk.getReferenceTo(index);
        CarriedComponent carried = chunk.getComponent(index, CarriedComponent.getComponentType());
        Ref<EntityStore> carrierRef = carried.getCarrier();
        // A carrier that is gone, or whose session is not this carry, has no session of this carry
        // to cancel, so only this side is cleared and the carry hint is restored. The session
        // target is compared by reference.
        CarrySessionComponent session = carrierRef != null && carrierRef.isValid()
                ? store.getComponent(carrierRef, CarrySessionComponent.getComponentType())
                : null;
        DownedComponent downed = store.getComponent(targetRef, DownedComponent.getComponentType());
        // A target that is no longer downed ends the carry through the carrier so that both sides
        // are cleared together.
        if (session == null || session.getTarget() != targetRef) {
            commandBuffer.tryRemoveComponent(targetRef, CarriedComponent.getComponentType());
            DownedInteractionSystem.setHint(commandBuffer, targetRef, DownedInteractionSystem.CARRY_HINT);
        } else if (downed == null) {
            CarrySystem.cancelCarry(carrierRef, commandBuffer);
        }
    }
}
