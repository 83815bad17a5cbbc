/*
 * Lets a player use a held item to start reviving a downed player through ReviveService. firstRun
 * collects the acting player, the held item and a target. It prefers the downed player under the
 * crosshair and otherwise scans the store for the nearest downed player in the same world within
 * the configured range. It then asks the service to begin a revive tagged with an "item:" source
 * id. One item is taken from the held stack only when that call reports success and consumeOnUse
 * is set.
 */
package esq.imdowned.medical;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.api.ReviveService;
import esq.imdowned.component.DownedComponent;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public final class MedicalReviveInteraction extends SimpleInstantInteraction {

    /**
     * Extends the base instant-interaction codec with the DurationSeconds and ConsumeOnUse keys;
     * the field defaults are 0 and true.
     */
    @Nonnull
    public static final BuilderCodec<MedicalReviveInteraction> CODEC = BuilderCodec.builder(
                    MedicalReviveInteraction.class,
                    MedicalReviveInteraction::new,
                    SimpleInstantInteraction.CODEC
            )
            .append(
                    new KeyedCodec<>("DurationSeconds", Codec.DOUBLE),
                    (data, value) -> data.durationSeconds = value,
                    data -> data.durationSeconds
            ).add()
            .append(
                    new KeyedCodec<>("ConsumeOnUse", Codec.BOOLEAN),
                    (data, value) -> data.consumeOnUse = value,
                    data -> data.consumeOnUse
            ).add()
            .build();

    /**
     * Zero or negative means the configured revive duration is used; for example, 5 gives a
     * 5-second revive, while 0 defers to the plugin config.
     */
    private double durationSeconds;
    private boolean consumeOnUse = true;
    /**
     * Built on first use from DownedComponent's component type, then reused for every later chunk
     * test.
     */
    private static Query<EntityStore> downedQuery;
    private static Query<EntityStore> getDownedQuery() {
        Query<EntityStore> q = downedQuery;
        if (q == null) {
            q = Query.and(DownedComponent.getComponentType());
            downedQuery = q;
        }
        return q;
    }

    @Override
    protected void firstRun(@Nonnull InteractionType interactionType,
                            @Nonnull InteractionContext context,
                            @Nonnull CooldownHandler cooldownHandler) {

        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        // Any missing piece (buffer, live entity, player component or non-empty held item) ends
        // the interaction silently, with no revive and no item use.
        if (commandBuffer == null) return;

        Ref<EntityStore> ref = context.getEntity();
        if (ref == null || !ref.isValid()) return;

        PlayerRef playerRef = commandBuffer.getComponent(ref, PlayerRef.getComponentType());
        if (playerRef == null) return;

        ItemStack held = context.getHeldItem();
        if (held == null || held.isEmpty()) {
                return;
        }

        String itemId = held.getItemId();
        // The item id, prefixed with "item:", is passed to the service as the revive source.
        String sourceId = "item:" + itemId;

        Store<EntityStore> store = ref.getStore();

        // Resolve target: prefer crosshair-targeted downed player, fallback to nearest within range
        UUID targetUuid = resolveTargetUuid(context, commandBuffer, store, playerRef);
        if (targetUuid == null) {
            return;
        }

        UUID reviverUuid = playerRef.getUuid();
        // Example: DurationSeconds 8 gives 8 seconds, while an asset without the key gives 0, so
        // the config value is used.
        double durationSec = this.durationSeconds > 0
                ? this.durationSeconds
                : ImDownedPlugin.getConfig().getReviveDurationSeconds();

        ReviveService api = ReviveService.get();
        if (api == null) {
            return;
        }

        // The item is consumed only when the service reports that a revive actually began, so a
        // rejected attempt keeps it.
        boolean started = api.beginRevive(reviverUuid, targetUuid, sourceId, durationSec);
        if (started && this.consumeOnUse) {
            consumeHeldItem(context);
        }
    }

    /**
     * Resolves the target player UUID: first tries the crosshair-targeted entity,
     * falls back to nearest downed player within configured range.
     */
    @Nullable
    private UUID resolveTargetUuid(InteractionContext context,
                                   CommandBuffer<EntityStore> commandBuffer,
                                   Store<EntityStore> store,
                                   PlayerRef playerRef) {
        // Try crosshair target first
        Ref<EntityStore> targetRef = context.getTargetEntity();
        // The crosshair target is accepted only if it carries both a DownedComponent and a
        // PlayerRef, and it is not checked against the range. Anything else falls through to the
        // nearest-player scan.
        if (targetRef != null && targetRef.isValid()) {
            DownedComponent downed = commandBuffer.getComponent(targetRef, DownedComponent.getComponentType());
            if (downed != null) {
                PlayerRef targetPlayerRef = commandBuffer.getComponent(targetRef, PlayerRef.getComponentType());
                if (targetPlayerRef != null) {
                    return targetPlayerRef.getUuid();
                }
            }
        }

        // Fallback: nearest downed player within configured revive distance
        double range = ImDownedPlugin.getConfig().getReviveMaxDistance();

        return findNearestDownedUuid(store, playerRef, range);
    }

    @Nullable
    private static UUID findNearestDownedUuid(Store<EntityStore> store, PlayerRef sourceRef, double range) {
        Vector3d sourcePos = sourceRef.getTransform().getPosition();
        // One-element arrays hold the best match because the chunk lambda cannot reassign local
        // variables.
        UUID[] nearestUuid = new UUID[1];
        double[] nearestDist = {Double.MAX_VALUE};

        // Visits every chunk in the store and skips chunks whose archetype lacks DownedComponent
        // without looking at their entities.
        store.forEachChunk(
                (ArchetypeChunk<EntityStore> chunk, CommandBuffer<EntityStore> cb) -> {
                    // Only chunks holding downed entities
                    if (!getDownedQuery().test(chunk.getArchetype())) return;

                    int size = chunk.size();
                    for (int i = 0; i < size; i++) {
                        PlayerRef candidatePlayerRef = chunk.getComponent(i, PlayerRef.getComponentType());
                        if (candidatePlayerRef == null) continue;
                        // The reviver itself and players in another world are never candidates.
                        if (sourceRef.getUuid().equals(candidatePlayerRef.getUuid())) continue;
                        if (!sourceRef.getWorldUuid().equals(candidatePlayerRef.getWorldUuid())) continue;

                        Vector3d candidatePos = candidatePlayerRef.getTransform().getPosition();
                        double dist = sourcePos.distance(candidatePos);
                        // The range is inclusive, and the strict less-than keeps the first
                        // candidate seen when distances tie. With no match, the result stays null.
                        if (dist <= range && dist < nearestDist[0]) {
                            nearestDist[0] = dist;
                            nearestUuid[0] = candidatePlayerRef.getUuid();
                        }
                    }
                }
        );
        return nearestUuid[0];
    }

    private void consumeHeldItem(InteractionContext context) {
        ItemContainer container = context.getHeldItemContainer();
        ItemStack held = context.getHeldItem();
        if (container == null || held == null) {
            return;
        }

        // Example: a stack of 3 leaves 2 and is rebuilt in the same slot, while a stack of 1
        // leaves 0 and the slot is emptied.
        int remaining = held.getQuantity() - 1;
        short slot = (short) context.getHeldItemSlot();

        if (remaining <= 0) {
            container.removeItemStackFromSlot(slot);
        } else {
            // The replacement is built from the item id and the new count only, and is written
            // back after the slot is cleared.
            ItemStack replacement = new ItemStack(held.getItemId(), remaining);
            container.removeItemStackFromSlot(slot);
            container.addItemStackToSlot(slot, replacement);
        }
    }
}
