/*
 * Handles a player's interaction aimed at another entity: it starts carrying a downed player, or
 * releases the one already carried when the same target is chosen again. The carrier is first
 * checked for a command buffer, valid references and a Player component; a carrier with an
 * existing session can then only release its current target. Starting a carry links carrier and
 * target through components and shows the drop hint on the target. Every rejected case marks the
 * interaction Failed instead of throwing.
 */
package esq.imdowned.carry;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.WaitForDataFrom;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.util.InteractionValidation;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.CarriedComponent;
import esq.imdowned.component.CarrySessionComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;
import esq.imdowned.system.CarrySystem;
import esq.imdowned.system.DownedInteractionSystem;

import javax.annotation.Nonnull;

public final class CarryPlayerInteraction extends SimpleInstantInteraction {

    @Nonnull
    public static final BuilderCodec<CarryPlayerInteraction> CODEC = BuilderCodec.builder(
            CarryPlayerInteraction.class,
            CarryPlayerInteraction::new,
            SimpleInstantInteraction.CODEC
    ).documentation("Carries or releases a downed player being targeted.").build();

    /**
     * Reports that this interaction's data comes from the server, where firstRun reads both
     * entities' components.
     */
    @Nonnull
    public WaitForDataFrom getWaitForDataFrom() {
        return WaitForDataFrom.Server;
    }

    @Override
    protected void firstRun(
            @Nonnull InteractionType type,
            @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler
    ) {
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        Ref<EntityStore> carrierRef = context.getEntity();
        Ref<EntityStore> targetRef = context.getTargetEntity();
        // Runs before any component lookup, so every later call works on two present, valid
        // references.
        if (commandBuffer == null || carrierRef == null || targetRef == null
                || !carrierRef.isValid() || !targetRef.isValid()) {
            fail(context);
            return;
        }

        if (commandBuffer.getComponent(carrierRef, Player.getComponentType()) == null) {
            fail(context);
            return;
        }

        // Interacting again with the player already being carried releases them.
        CarrySessionComponent currentSession = commandBuffer.getComponent(carrierRef, CarrySessionComponent.getComponentType());
        if (currentSession != null) {
            // A different target while already carrying fails, so a carrier holds at most one
            // carried player; this check comes before the downed test on the carrier, so a release
            // is not blocked by the carrier's own state.
            if (targetRef.equals(currentSession.getTarget())) {
                CarrySystem.cancelCarry(carrierRef, commandBuffer);
            } else {
                fail(context);
            }
            return;
        }

        // Starting requires a carrier that is neither downed nor reviving, and a target that is
        // downed, not already carried and not being revived, plus permission to interact with it
        // using the held item.
        if (commandBuffer.getComponent(carrierRef, DownedComponent.getComponentType()) != null
                || commandBuffer.getComponent(carrierRef, ReviveSessionComponent.getComponentType()) != null
                || commandBuffer.getComponent(targetRef, CarriedComponent.getComponentType()) != null
                || commandBuffer.getComponent(targetRef, BeingRevivedComponent.getComponentType()) != null
                || commandBuffer.getComponent(targetRef, DownedComponent.getComponentType()) == null
                || !InteractionValidation.canPlayerInteractWithEntity(carrierRef, commandBuffer, context.getHeldItem(), targetRef)) {
            fail(context);
            return;
        }

        // 0.5D is passed to the session as-is; the stored target is what a later interaction
        // compares against to release.
        CarrySessionComponent session = new CarrySessionComponent(0.5D);
        session.setTarget(targetRef);
        commandBuffer.addComponent(carrierRef, CarrySessionComponent.getComponentType(), session);
        // The carrier's session names the target and the target's component names the carrier, so
        // either side can find the other.
        commandBuffer.addComponent(targetRef, CarriedComponent.getComponentType(), new CarriedComponent(carrierRef));
        DownedInteractionSystem.setHint(commandBuffer, targetRef, DownedInteractionSystem.DROP_HINT);
    }

    /**
     * Marks the interaction as failed through its context state rather than throwing, leaving all
     * components untouched.
     */
    private static void fail(@Nonnull InteractionContext context) {
        context.getState().state = InteractionState.Failed;
    }
}
