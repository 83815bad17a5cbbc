/*
 * Turns a downed entity into a target for the carry interaction and puts its earlier interaction
 * setup back afterwards. When a DownedComponent is added or replaced, install snapshots the
 * entity's Interactions and Interactable components into a DownedInteractionStateComponent, then
 * points the Use interaction at the carry root with the carry hint; on removal, restore applies
 * that snapshot and deletes it. The snapshot also marks the prompt as installed, so install makes
 * its changes once per downed spell. isOwnedPrompt recognises the prompt by id or either hint, so
 * prompts set by other code are left alone.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefChangeSystem;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.modules.entity.component.Interactable;
import com.hypixel.hytale.server.core.modules.interaction.Interactions;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.DownedInteractionStateComponent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class DownedInteractionSystem extends RefChangeSystem<EntityStore, DownedComponent> {
    public static final String CARRY_ROOT_INTERACTION = "ImDowned_Carry_Player";
    public static final String CARRY_HINT = "imdowned.interactionHints.carryPlayer";
    /**
     * Second hint recognised as this system's own prompt; setHint can switch between it and
     * CARRY_HINT.
     */
    public static final String DROP_HINT = "imdowned.interactionHints.dropPlayer";

    @Nonnull
    @Override
    public ComponentType<EntityStore, DownedComponent> componentType() {
        return DownedComponent.getComponentType();
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(DownedComponent.getComponentType());
    }

    @Override
    public void onComponentAdded(@Nonnull Ref<EntityStore> ref, @Nonnull DownedComponent component,
            @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        install(ref, commandBuffer);
    }

    @Override
    public void onComponentSet(@Nonnull Ref<EntityStore> ref, @Nullable DownedComponent oldComponent,
            @Nonnull DownedComponent newComponent, @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        install(ref, commandBuffer);
    }

    @Override
    public void onComponentRemoved(@Nonnull Ref<EntityStore> ref, @Nonnull DownedComponent component,
            @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        restore(ref, commandBuffer);
    }

    /** Limpia prompts huerfanos sin estado guardado e instala el prompt de carga. */
    public void installForLoadedPlayer(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        if (!ref.isValid()) return;
        // Without a snapshot any carry prompt still present has nothing to return to, so it is
        // stripped before install records the current state; with a snapshot, install returns
        // early and keeps the earlier one.
        if (store.getComponent(ref, DownedInteractionStateComponent.getComponentType()) == null) {
            removeOrphanedOwnedPrompt(ref, store);
        }
        install(ref, store);
    }

    /** Elimina el prompt de interaccion propio y el estado guardado. */
    public void cleanupForLoadedPlayer(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        // Strips the prompt and discards the snapshot without applying its saved values, unlike
        // restore.
        if (!ref.isValid()) return;
        removeOrphanedOwnedPrompt(ref, store);
        store.tryRemoveComponent(ref, DownedInteractionStateComponent.getComponentType());
    }

    public static void setHint(@Nonnull ComponentAccessor<EntityStore> accessor, @Nonnull Ref<EntityStore> target,
            @Nonnull String hint) {
        Interactions interactions = accessor.getComponent(target, Interactions.getComponentType());
        if (interactions == null) return;
        // Only relabels while the Use interaction is still the carry root, so a prompt replaced by
        // other code is untouched.
        if (!CARRY_ROOT_INTERACTION.equals(interactions.getInteractionId(InteractionType.Use))) return;
        interactions.setInteractionHint(hint);
    }

    private static void install(@Nonnull Ref<EntityStore> ref, @Nonnull ComponentAccessor<EntityStore> accessor) {
        if (!ref.isValid()) return;
        DownedInteractionStateComponent existingState =
                accessor.getComponent(ref, DownedInteractionStateComponent.getComponentType());
        // Keeps the first snapshot: a replaced DownedComponent triggers install again, and
        // recording then would capture the carry prompt as the previous state.
        if (existingState != null) {
            // Ya fue instalado.
            return;
        }

        Interactions existingInteractions =
                accessor.getComponent(ref, Interactions.getComponentType());
        Interactable existingInteractable =
                accessor.getComponent(ref, Interactable.getComponentType());
        // Records whether each component existed, the overrideAll flag, and the prior Use id and
        // hint; with no Interactions this is false, false, false and two nulls.
        DownedInteractionStateComponent state = new DownedInteractionStateComponent(
                existingInteractions != null,
                existingInteractable != null,
                existingInteractions != null && existingInteractions.isOverrideAll(),
                existingInteractions == null ? null : existingInteractions.getInteractionId(InteractionType.Use),
                existingInteractions == null ? null : existingInteractions.getInteractionHint()
        );
        accessor.addComponent(ref, DownedInteractionStateComponent.getComponentType(), state);

        // Interactable is created if missing so the entity can be targeted; an existing
        // Interactions object is edited in place.
        accessor.ensureAndGetComponent(ref, Interactable.getComponentType());
        Interactions interactions = existingInteractions != null
                ? existingInteractions
                : accessor.ensureAndGetComponent(ref, Interactions.getComponentType());
        interactions.setInteractionId(InteractionType.Use, CARRY_ROOT_INTERACTION);
        interactions.setInteractionHint(CARRY_HINT);
    }

    private static void restore(@Nonnull Ref<EntityStore> ref, @Nonnull ComponentAccessor<EntityStore> accessor) {
        if (!ref.isValid()) return;
        DownedInteractionStateComponent state = accessor.getComponent(ref,
                DownedInteractionStateComponent.getComponentType());
        Interactions interactions = accessor.getComponent(ref, Interactions.getComponentType());
        // Interactions and Interactable change only while the carry prompt is still present, so a
        // prompt rewritten elsewhere is left as it is.
        boolean ownsPrompt = interactions != null && isOwnedPrompt(interactions);

        if (interactions != null && ownsPrompt) {
            // With earlier Interactions on record, the Use id (removed if there was none), hint
            // and overrideAll return to their saved values.
            if (state != null && state.hadInteractions()) {
                if (state.previousUseInteractionId() == null) {
                    interactions.removeInteractionId(InteractionType.Use);
                } else {
                    interactions.setInteractionId(InteractionType.Use, state.previousUseInteractionId());
                }
                interactions.setInteractionHint(state.previousInteractionHint());
                interactions.setOverrideAll(state.previousOverrideAll());
            } else {
                // With no snapshot, or no earlier Interactions, only the carry entry is cleared,
                // and the component is removed once nothing else remains in it.
                interactions.removeInteractionId(InteractionType.Use);
                interactions.setInteractionHint(null);
                if (interactions.isEmpty()) {
                    accessor.tryRemoveComponent(ref, Interactions.getComponentType());
                }
            }
        }

        // Interactable is removed only if the snapshot shows it was absent before install.
        if (state != null && !state.hadInteractable() && ownsPrompt) {
            accessor.tryRemoveComponent(ref, Interactable.getComponentType());
        }
        // The snapshot is always dropped, so a later install takes a fresh one.
        accessor.tryRemoveComponent(ref, DownedInteractionStateComponent.getComponentType());
    }

    private static void removeOrphanedOwnedPrompt(@Nonnull Ref<EntityStore> ref,
            @Nonnull ComponentAccessor<EntityStore> accessor) {
        Interactions interactions = accessor.getComponent(ref, Interactions.getComponentType());
        // Used when no snapshot exists; Interactable is removed with Interactions only when the
        // latter is left empty.
        if (interactions == null || !isOwnedPrompt(interactions)) return;

        interactions.removeInteractionId(InteractionType.Use);
        interactions.setInteractionHint(null);
        if (interactions.isEmpty()) {
            accessor.tryRemoveComponent(ref, Interactions.getComponentType());
            accessor.tryRemoveComponent(ref, Interactable.getComponentType());
        }
    }

    private static boolean isOwnedPrompt(@Nonnull Interactions interactions) {
        String interactionId = interactions.getInteractionId(InteractionType.Use);
        String hint = interactions.getInteractionHint();
        // Any one match counts, so the prompt is still recognised by either hint after its id was
        // changed elsewhere.
        return CARRY_ROOT_INTERACTION.equals(interactionId)
                || CARRY_HINT.equals(hint)
                || DROP_HINT.equals(hint);
    }
}
