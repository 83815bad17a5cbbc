/*
 * Adding, replacing or removing a ReviveSessionComponent on an entity shows, updates or hides a
 * progress HUD for players who are reviving, and ReviveProgressSystem also calls refreshHud each
 * tick. One ReviverPlayerHud per reviver UUID is kept in a map: the first refresh creates it,
 * primes it and registers it with the player's HUD manager, and later refreshes update it in
 * place. The HUD is hidden when the reviver is downed, the target ref is invalid or the session is
 * removed. Hiding drops the map entry and removes the HUD by its key, while onPlayerLeave only
 * drops the map entry.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefChangeSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;
import esq.imdowned.hud.ReviverPlayerHud;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Attaches the HUD to reviver Players (via {@link ReviveSessionComponent}). Add/set/remove
 * on the session component drives the HUD's lifecycle; ReviveProgressSystem also refreshes it each tick.
 */
public final class ReviverHudSystem extends RefChangeSystem<EntityStore, ReviveSessionComponent> {

    /** One HUD per reviver UUID, updated in place. */
    private final Map<UUID, ReviverPlayerHud> huds = new ConcurrentHashMap<>();

    /**
     * The component whose add, set and remove events drive the callbacks below.
     */
    @Nonnull
    @Override
    public ComponentType<EntityStore, ReviveSessionComponent> componentType() {
        return ReviveSessionComponent.getComponentType();
    }

    @Nullable
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(ReviveSessionComponent.getComponentType());
    }

    @Override
    public void onComponentAdded(@Nonnull Ref<EntityStore> ref, @Nonnull ReviveSessionComponent component,
                                 @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        refreshHud(ref, component, store);
    }

    @Override
    public void onComponentSet(@Nonnull Ref<EntityStore> ref, @Nullable ReviveSessionComponent oldComponent,
                               @Nonnull ReviveSessionComponent newComponent, @Nonnull Store<EntityStore> store,
                               @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // The old component is ignored; the replacement's target and progress are shown.
        refreshHud(ref, newComponent, store);
    }

    @Override
    public void onComponentRemoved(@Nonnull Ref<EntityStore> ref, @Nonnull ReviveSessionComponent component,
                                   @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        hideHud(ref, store);
    }

    /**
     * Shows/updates the reviver-facing HUD with the current session's downed target + progress
     * fraction. Called on session add/set events and every tick from ReviveProgressSystem.
     */
    public void refreshHud(@Nonnull Ref<EntityStore> reviverRef, @Nonnull ReviveSessionComponent session,
                           @Nonnull Store<EntityStore> store) {
        PlayerRef reviverPlayerRef = store.getComponent(reviverRef, PlayerRef.getComponentType());
        Player reviverPlayer = store.getComponent(reviverRef, Player.getComponentType());
        // Without both the PlayerRef and the Player component, no HUD is created or updated.
        if(reviverPlayerRef == null || reviverPlayer == null) return; // ignore NPC revivers

        // Guard: the reviver may be downed themselves. Don't show the HUD in that case.
        if(store.getComponent(reviverRef, DownedComponent.getComponentType()) != null) {
            // Hiding also removes the map entry, so a later refresh after the reviver stops being
            // downed creates and registers a fresh HUD.
            hideHud(reviverRef, store);
            return;
        }

        Ref<EntityStore> targetRef = session.getTarget();
        if(targetRef == null || !targetRef.isValid()) {
            hideHud(reviverRef, store);
            return;
        }
        PlayerRef targetPlayerRef = store.getComponent(targetRef, PlayerRef.getComponentType());
        // Non-player targets are shown with the fixed label "downed entity".
        String targetName = targetPlayerRef != null ? targetPlayerRef.getUsername() : "downed entity";
        // The fraction is progress over duration, for example 1.5 / 3.0 = 0.5; a duration of zero
        // or less shows 0 and avoids dividing by zero.
        float fraction = session.getDuration() > 0
                ? (float) (session.getProgress() / session.getDuration())
                : 0f;

        ReviverPlayerHud hud = huds.get(reviverPlayerRef.getUuid());
        // The first refresh primes the new HUD before it is handed to the HUD manager, so it
        // starts with the target and fraction already set; later refreshes call set.
        if(hud == null) {
            hud = new ReviverPlayerHud(reviverPlayerRef);
            hud.prime(targetName, fraction);
            huds.put(reviverPlayerRef.getUuid(), hud);
            reviverPlayer.getHudManager().addCustomHud(reviverPlayerRef, hud);
        } else {
            hud.set(targetName, fraction);
        }
    }

    private void hideHud(@Nonnull Ref<EntityStore> reviverRef, @Nonnull Store<EntityStore> store) {
        PlayerRef reviverPlayerRef = store.getComponent(reviverRef, PlayerRef.getComponentType());
        if(reviverPlayerRef == null) return;
        ReviverPlayerHud hud = huds.remove(reviverPlayerRef.getUuid());
        // huds.remove returns null when no HUD is tracked, so any later call does nothing.
        if(hud == null) return;
        Player reviverPlayer = store.getComponent(reviverRef, Player.getComponentType());
        // Without a Player component the map entry is still dropped, but the HUD manager is not
        // touched.
        if(reviverPlayer != null) {
            // The HUD is removed by the id ReviverPlayerHud is registered under.
            reviverPlayer.getHudManager().removeCustomHud(reviverPlayerRef, ReviverPlayerHud.HUD_KEY);
        }
    }

    public void onPlayerLeave(@Nonnull PlayerRef playerRef) {
        // Only the tracked entry is dropped here; the HUD manager is not called.
        huds.remove(playerRef.getUuid());
    }
}
