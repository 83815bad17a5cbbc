/*
 * Drives the downed player's HUD and the teardown that follows when the downed state ends,
 * reacting to a DownedComponent being added, replaced or removed. Adding or replacing builds one
 * DownedPlayerHud per player UUID on first use, registers it with the player's HUD manager, fills
 * it from the downed, being-revived and reviver session components, and forces a third-person
 * camera. Removal unregisters the HUD, removes the downed effect, stops the action animation,
 * clears the input filter flag, notifies the tick system and restores the camera. The huds map is
 * shared by these paths and by refreshHud, which only updates HUDs that already exist.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefChangeSystem;
import com.hypixel.hytale.protocol.AnimationSlot;
import com.hypixel.hytale.server.core.entity.AnimationUtils;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;
import esq.imdowned.effect.DownedEffect;
import esq.imdowned.hud.DownedPlayerHud;
import esq.imdowned.util.DownedCamera;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DownedHudSystem extends RefChangeSystem<EntityStore, DownedComponent> {

    /**
     * Keyed by the downed player's UUID; an entry lives from the first show until the component is
     * removed or the player leaves, and refreshHud does nothing for UUIDs absent here.
     */
    private final Map<UUID, DownedPlayerHud> huds = new ConcurrentHashMap<>();

    @Nonnull
    @Override
    public ComponentType<EntityStore, DownedComponent> componentType() {
        return DownedComponent.getComponentType();
    }

    @Nullable
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(DownedComponent.getComponentType());
    }

    @Override
    public void onComponentAdded(@Nonnull Ref<EntityStore> ref, @Nonnull DownedComponent component,
            @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // Add and replace both go through showHudFor, which reuses an existing entry, so a
        // replaced component just repaints the same HUD with fresh values.
        showHudFor(ref, store);
    }

    @Override
    public void onComponentSet(@Nonnull Ref<EntityStore> ref, @Nullable DownedComponent oldComponent,
            @Nonnull DownedComponent newComponent, @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        showHudFor(ref, store);
    }

    @Override
    public void onComponentRemoved(@Nonnull Ref<EntityStore> ref, @Nonnull DownedComponent component,
            @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // Runs first, while the PlayerRef and Player components it needs to find and unregister
        // the HUD are still read from this entity.
        hideHudFor(ref, store);
        DownedEffect.remove(ref, store);
        
        // Stop animation
        NPCEntity npc = store.getComponent(ref, NPCEntity.getComponentType());
        // NPCs clear the ServerAction slot by playing a null animation; every other entity has its
        // Action slot stopped through AnimationUtils.
        if (npc != null) {
            npc.playAnimation(ref, AnimationSlot.ServerAction, null, store);
        } else {
            AnimationUtils.stopAnimation(ref, AnimationSlot.Action, true, store);
        }

        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        // Entities without a PlayerRef skip the per-player cleanup, since input filtering, tick
        // tracking and camera all key on the player.
        if (playerRef != null) {
            DownedInputSystem.setRevived(playerRef.getUuid());
            ImDownedPlugin.getInstance().getDownedTickSystem().onPlayerLeave(playerRef.getUuid());
            DownedCamera.restore(playerRef);
        }
    }

    private void showHudFor(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        PlayerRef viewerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (viewerRef == null) return;

        UUID uuid = viewerRef.getUuid();
        // Creation and registration happen together inside computeIfAbsent, so addCustomHud runs
        // only on the first show for a UUID and later shows reuse that HUD; with no Player
        // component the HUD is stored but never registered.
        DownedPlayerHud hud = huds.computeIfAbsent(uuid, k -> {
            DownedPlayerHud created = new DownedPlayerHud(viewerRef);
            attachHud(viewerRef, store, ref, created);
            return created;
        });

        DownedPlayerHud.HudData data = assembleHudData(ref, store);
        // Null only when the DownedComponent is gone; the entry is then kept but neither updated
        // nor shown.
        if (data == null) return;

        hud.updateHud(data);
        hud.setVisible(true);
        hud.show();
        
        // Force 3rd person camera for downed player
        DownedCamera.forceThirdPerson(viewerRef);
    }

    /**
     * Actualiza el HUD de una entidad downed ya registrada (ref del caido).
     */
    public void refreshHud(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        // Meant for updates while the player stays downed: unlike showHudFor it never creates or
        // registers a HUD and never touches the camera.
        PlayerRef viewerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (viewerRef == null) return;

        DownedPlayerHud hud = huds.get(viewerRef.getUuid());
        if (hud == null) return;

        DownedPlayerHud.HudData data = assembleHudData(ref, store);
        if (data == null) return;
        hud.updateHud(data);
        hud.show();
    }

    private void hideHudFor(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        PlayerRef viewerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (viewerRef == null) return;

        UUID uuid = viewerRef.getUuid();
        DownedPlayerHud hud = huds.remove(uuid);
        if (hud != null) {
            hud.setVisible(false);
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player != null) {
                // Removal here goes by the HUD's id, not by the HUD object.
                player.getHudManager().removeCustomHud(viewerRef, DownedPlayerHud.HUD_KEY);
            }
        }
    }

    /**
     * Entry point to showHudFor for callers outside the component callbacks, with the same
     * create-on-first-use behaviour.
     */
    public void establishHud(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        showHudFor(ref, store);
    }

    /**
     * Only drops the map entry and hides the HUD object; the HUD manager is not called, as there
     * is no entity ref here to read a Player from.
     */
    public void onPlayerLeave(PlayerRef playerRef) {
        UUID uuid = playerRef.getUuid();
        DownedPlayerHud hud = huds.remove(uuid);
        if (hud != null) {
            hud.setVisible(false);
        }
    }

    private void attachHud(PlayerRef playerRef, Store<EntityStore> store, Ref<EntityStore> entityRef, CustomUIHud hud) {
        Player player = store.getComponent(entityRef, Player.getComponentType());
        if (player != null) {
            player.getHudManager().addCustomHud(playerRef, hud);
        }
    }

    /**
     * Recolecta todos los datos necesarios para actualizar el HUD de una entidad downed.
     */
    @Nullable
    private DownedPlayerHud.HudData assembleHudData(
            @Nonnull Ref<EntityStore> downedRef,
            @Nonnull Store<EntityStore> store) {
        // Returns null when the entity is no longer downed, which every caller treats as "leave
        // the HUD as it is".
        DownedComponent downed = store.getComponent(downedRef, DownedComponent.getComponentType());
        if (downed == null) return null;

        double timeRemaining = downed.getTimeLeft();
        double maxDuration = downed.getMaxDuration();
        int surrenderTicks = downed.getSurrenderTicks();
        int maxSurrenderTicks = ImDownedPlugin.getConfig().getSurrenderTicks();
        // These four flags are fixed because this HUD is always shown to the downed player itself,
        // never to a reviver or carrier.
        boolean isDowned = true;
        boolean isViewerDowned = true; // El que recibe el HUD es el caído
        boolean isViewerReviving = false;
        boolean isViewerCarrying = false;

        BeingRevivedComponent beingRevived = store.getComponent(downedRef, BeingRevivedComponent.getComponentType());
        boolean isBeingRevived = beingRevived != null;
        float reviveProgress = 0;
        String reviverName = null;

        if (isBeingRevived && beingRevived.getReviver() != null) {
            Ref<EntityStore> reviverRef = beingRevived.getReviver();
            ReviveSessionComponent reviverSession = store.getComponent(reviverRef, ReviveSessionComponent.getComponentType());
            // Progress is the reviver session's progress over its duration, e.g. 1.5 of 3.0 gives
            // 0.5; with no session or a non-positive duration it stays 0, which also avoids
            // dividing by zero.
            if (reviverSession != null && reviverSession.getDuration() > 0) {
                reviveProgress = (float) (reviverSession.getProgress() / reviverSession.getDuration());
            }
            PlayerRef reviverPlayerRef = store.getComponent(reviverRef, PlayerRef.getComponentType());
            if (reviverPlayerRef != null) {
                reviverName = reviverPlayerRef.getUsername();
            }
        }

        PlayerRef downedPlayerRef = store.getComponent(downedRef, PlayerRef.getComponentType());
        // Falls back to "?" when the downed entity has no PlayerRef.
        String downedName = downedPlayerRef != null ? downedPlayerRef.getUsername() : "?";

        return new DownedPlayerHud.HudData(
            timeRemaining, maxDuration, surrenderTicks, maxSurrenderTicks,
            isDowned, isBeingRevived, isViewerReviving, isViewerCarrying,
            isViewerDowned, reviveProgress, reviverName, downedName
        );
    }
}
