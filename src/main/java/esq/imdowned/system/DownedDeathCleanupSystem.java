/*
 * Reacts when a DeathComponent is added to an entity and removes every revive link touching that
 * entity before clearing its downed state. It first ends the session of whoever was reviving the
 * dying entity, then any session the dying entity itself held, and finally strips its own
 * being-revived and downed markers. Ending a session clears the target's marker, removes the
 * session and fires a revive-cancelled event through the plugin API. All removals are queued on
 * the command buffer. Setting or removing the death component does nothing.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefChangeSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.api.ReviveServiceImpl;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * When an entity dies, removes its downed state, its being-revived marker and any revive session it
 * held, with that session's marker on the target. Removing DownedComponent runs the same undo as a
 * completed revive (HUD, effect, camera, input filter, Use prompt).
 */
public class DownedDeathCleanupSystem extends RefChangeSystem<EntityStore, DeathComponent> {

    @Nonnull
    @Override
    public ComponentType<EntityStore, DeathComponent> componentType() {
        return DeathComponent.getComponentType();
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(DeathComponent.getComponentType());
    }

    @Override
    public void onComponentAdded(@Nonnull Ref<EntityStore> ref, @Nonnull DeathComponent component,
            @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // The reviver is read from the store, not the buffer, so it still names whoever was
        // reviving this entity when death arrived.
        BeingRevivedComponent beingRevived = store.getComponent(ref, BeingRevivedComponent.getComponentType());
        Ref<EntityStore> reviverRef = beingRevived != null ? beingRevived.getReviver() : null;
        // The reviver's session on this entity ends with it; so does a session this entity held.
        if (reviverRef != null && reviverRef != ref && reviverRef.isValid()) {
            endSession(reviverRef, store, commandBuffer);
        }
        endSession(ref, store, commandBuffer);
        commandBuffer.tryRemoveComponent(ref, BeingRevivedComponent.getComponentType());
        commandBuffer.tryRemoveComponent(ref, DownedComponent.getComponentType());
    }

    private static void endSession(@Nonnull Ref<EntityStore> reviverRef, @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // With no session on the entity, this returns before firing any event, so calling it on an
        // entity that was never reviving changes nothing.
        ReviveSessionComponent session = store.getComponent(reviverRef, ReviveSessionComponent.getComponentType());
        if (session == null) return;
        Ref<EntityStore> targetRef = session.getTarget();
        if (targetRef != null && targetRef.isValid()) {
            commandBuffer.tryRemoveComponent(targetRef, BeingRevivedComponent.getComponentType());
        }
        // The plain remove is used here because the session was just read from this entity, so it
        // is present.
        commandBuffer.removeComponent(reviverRef, ReviveSessionComponent.getComponentType());
        // Fired after the removals are queued, carrying the reviver, the target and the source id
        // stored on the session.
        ImDownedPlugin.getInstance().getApiImpl().fireReviveCancelled(ReviveServiceImpl.uuidOf(reviverRef, store),
                ReviveServiceImpl.uuidOf(targetRef, store), session.getSourceId());
    }

    @Override
    public void onComponentSet(@Nonnull Ref<EntityStore> ref, @Nullable DeathComponent oldComponent,
            @Nonnull DeathComponent newComponent, @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer) {
    }

    @Override
    public void onComponentRemoved(@Nonnull Ref<EntityStore> ref, @Nonnull DeathComponent component,
            @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
    }
}
