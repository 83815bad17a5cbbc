/*
 * Keeps a downed player attached to the player carrying them. Each tick, for each player holding a
 * carry session, it checks that the carry still holds and then copies the carrier's position and
 * rotation onto the target. A carry is valid only while both sides agree: the carrier's session
 * names the target, and the target's CarriedComponent names the carrier. Any failed check ends the
 * carry through cancelCarry, which other systems also call to end a carry.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.component.CarriedComponent;
import esq.imdowned.component.CarrySessionComponent;
import esq.imdowned.component.DownedComponent;

import javax.annotation.Nonnull;

public class CarrySystem
extends EntityTickingSystem<EntityStore> {
    private static final double MAX_CARRY_DISTANCE = 5.0;
    /**
     * Only players that hold a carry session are ticked, so a carry ends as soon as its session
     * component is removed.
     */
    private static final Query<EntityStore> QUERY = Query.and(CarrySessionComponent.getComponentType(), Player.getComponentType());

    @Nonnull
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        CarrySessionComponent session = archetypeChunk.getComponent(index, CarrySessionComponent.getComponentType());
        Ref<EntityStore> carrierRef = archetypeChunk.getReferenceTo(index);
        if (session == null) {
            return;
        }
        Ref<EntityStore> targetRef = session.getTarget();
        // A target that is gone or unset cannot be followed, so the session is dropped.
        if (targetRef == null || !targetRef.isValid()) {
            CarrySystem.cancelCarry(carrierRef, commandBuffer);
            return;
        }
        // The carry ends if the carrier is downed or dead, or if the target is no longer downed or
        // has died.
        if (store.getComponent(carrierRef, DownedComponent.getComponentType()) != null || store.getComponent(carrierRef, DeathComponent.getComponentType()) != null || store.getComponent(targetRef, DownedComponent.getComponentType()) == null || store.getComponent(targetRef, DeathComponent.getComponentType()) != null) {
            CarrySystem.cancelCarry(carrierRef, commandBuffer);
            return;
        }
        CarriedComponent carried = store.getComponent(targetRef, CarriedComponent.getComponentType());
        // The target's marker must point back to this carrier by equals; a target marked as
        // carried by someone else ends this session.
        if (carried == null || !carrierRef.equals(carried.getCarrier())) {
            CarrySystem.cancelCarry(carrierRef, commandBuffer);
            return;
        }
        TransformComponent carrierTransform = archetypeChunk.getComponent(index, TransformComponent.getComponentType());
        TransformComponent targetTransform = store.getComponent(targetRef, TransformComponent.getComponentType());
        // Without both transforms there is no distance to check and nothing to copy.
        if (carrierTransform == null || targetTransform == null) {
            CarrySystem.cancelCarry(carrierRef, commandBuffer);
            return;
        }
        double distance = carrierTransform.getPosition().distance(targetTransform.getPosition());
        // The check is strict. A target exactly 5.0 away is still carried; at 5.01 the carry ends.
        if (distance > MAX_CARRY_DISTANCE) {
            CarrySystem.cancelCarry(carrierRef, commandBuffer);
            return;
        }
        // Both values are written into the target's existing transform objects, not through the
        // command buffer. Because the target is snapped onto the carrier every tick, the distance
        // check above only catches gaps that open between ticks.
        targetTransform.getPosition().set(carrierTransform.getPosition());
        targetTransform.getRotation().set(carrierTransform.getRotation());
    }

    /**
     * The session is read before it is removed, because the target is known only from it. A
     * carrier with no session gets a removal attempt and nothing else, so repeated calls do no
     * further work.
     */
    public static void cancelCarry(@Nonnull Ref<EntityStore> carrierRef, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        CarrySessionComponent session = commandBuffer.getComponent(carrierRef, CarrySessionComponent.getComponentType());
        Ref<EntityStore> targetRef = session == null ? null : session.getTarget();
        commandBuffer.tryRemoveComponent(carrierRef, CarrySessionComponent.getComponentType());
        if (targetRef != null && targetRef.isValid()) {
            CarriedComponent carried = commandBuffer.getComponent(targetRef, CarriedComponent.getComponentType());
            // The target's marker and hint are reset only when the marker still names this
            // carrier, so a target now carried by another player keeps its marker.
            if (carried != null && carrierRef.equals(carried.getCarrier())) {
                commandBuffer.tryRemoveComponent(targetRef, CarriedComponent.getComponentType());
                DownedInteractionSystem.setHint(commandBuffer, targetRef, DownedInteractionSystem.CARRY_HINT);
            }
        }
    }
}
