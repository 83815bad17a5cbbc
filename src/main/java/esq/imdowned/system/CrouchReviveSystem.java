/*
 * Turns players' crouch presses into surrender and revive actions. Each tick it compares the
 * crouch flag in a player's current movement states with the sent ones and acts only when they
 * differ. Pressing crouch while downed arms the surrender counter. Pressing it while standing
 * tries to start a revive on the nearest downed player in range, after item checks. The revive is
 * a pair of components: ReviveSessionComponent on the reviver naming the target, and
 * BeingRevivedComponent on the target naming the reviver. Releasing crouch resets the surrender
 * counter and takes down any revive session on both sides, firing a cancelled event.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.protocol.MovementStates;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.movement.MovementStatesComponent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.api.ReviveServiceImpl;
import esq.imdowned.assets.ImDownedConfig;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.CarriedComponent;
import esq.imdowned.component.CarrySessionComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public class CrouchReviveSystem
extends EntityTickingSystem<EntityStore> {
    private static final Query<EntityStore> QUERY = Query.and(Player.getComponentType(), MovementStatesComponent.getComponentType());
    /**
     * Used only by findNearestDowned to skip chunks whose archetype lacks DownedComponent.
     */
    private static final Query<EntityStore> DOWNED_QUERY = Query.and(DownedComponent.getComponentType());

    @Nonnull
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        MovementStatesComponent movementComponent = archetypeChunk.getComponent(index, MovementStatesComponent.getComponentType());
        if (movementComponent == null) {
            return;
        }
        MovementStates current = movementComponent.getMovementStates();
        MovementStates previous = movementComponent.getSentMovementStates();
        // When both state sets agree on crouching, the tick does nothing; only a change triggers
        // onCrouch or onUncrouch.
        if (current.crouching == previous.crouching) {
            return;
        }
        Player player = archetypeChunk.getComponent(index, Player.getComponentType());
        PlayerRef playerRef = archetypeChunk.getComponent(index, PlayerRef.getComponentType());
        if (player == null || playerRef == null) {
            return;
        }
        Ref<EntityStore> playerEntityRef = archetypeChunk.getReferenceTo(index);
        if (current.crouching) {
            this.onCrouch(player, playerRef, playerEntityRef, store, commandBuffer);
        } else {
            this.onUncrouch(playerRef, playerEntityRef, store, commandBuffer);
        }
    }

    private void onCrouch(Player player, PlayerRef playerRef, Ref<EntityStore> playerEntityRef, Store<EntityStore> store, CommandBuffer<EntityStore> commandBuffer) {
        DownedComponent downed = store.getComponent(playerEntityRef, DownedComponent.getComponentType());
        // A downed player's crouch only sets the surrender counter to its configured maximum;
        // onUncrouch puts it back to -1.
        if (downed != null) {
            int maxSurrenderTicks = ImDownedPlugin.getConfig().getSurrenderTicks();
            downed.setSurrenderTicks(maxSurrenderTicks);
            return;
        }
        // A player carrying someone cannot start a revive.
        if (store.getComponent(playerEntityRef, CarrySessionComponent.getComponentType()) != null) {
            return;
        }
        double reviveRange = ImDownedPlugin.getConfig().getReviveMaxDistance();
        Ref<EntityStore> nearest = this.findNearestDowned(playerEntityRef, store, reviveRange);
        if (nearest == null) {
            return;
        }
        // A reviver who already has a session starts no second one.
        if (store.getComponent(playerEntityRef, ReviveSessionComponent.getComponentType()) != null) {
            return;
        }
        // Only the single nearest downed player is considered; if that player is carried or
        // already being revived, no farther one is tried.
        CarriedComponent carried = store.getComponent(nearest, CarriedComponent.getComponentType());
        if (carried != null) {
            return;
        }
        BeingRevivedComponent beingRevived = store.getComponent(nearest, BeingRevivedComponent.getComponentType());
        if (beingRevived != null) {
            return;
        }
        ImDownedConfig config = ImDownedPlugin.getConfig();
        // The check runs before consumption so a missing item gets its own message and nothing is
        // taken.
        if (!CrouchReviveSystem.hasRequiredReviveItem(playerEntityRef, store, config)) {
            playerRef.sendMessage(Message.raw("You need the configured revival item to revive this player."));
            return;
        }
        if (!CrouchReviveSystem.consumeRequiredReviveItem(playerEntityRef, store, config)) {
            playerRef.sendMessage(Message.raw("The configured revival item could not be consumed; revival cancelled."));
            return;
        }
        // The duration comes from config and the source id "crouch" is given both to the
        // constructor and through setSourceId. onUncrouch later passes this id in the cancelled
        // event.
        ReviveSessionComponent session = new ReviveSessionComponent(config.getReviveDurationSeconds(), "crouch");
        session.setTarget(nearest);
        session.setSourceId("crouch");
        // Both halves of the session are added through the command buffer, so they appear once the
        // buffer is applied.
        commandBuffer.addComponent(playerEntityRef, ReviveSessionComponent.getComponentType(), session);
        BeingRevivedComponent newBeingRevived = new BeingRevivedComponent(playerEntityRef);
        commandBuffer.addComponent(nearest, BeingRevivedComponent.getComponentType(), newBeingRevived);
        ImDownedPlugin.getInstance().getApiImpl().fireReviveStarted(playerRef.getUuid(), ReviveServiceImpl.uuidOf(nearest, store), "crouch");
    }

    /**
     * Returns true when the config does not require an item. With a blank id or a quantity of zero
     * or less it returns false, so no revive can start. Otherwise it counts matching stacks across
     * hotbar, storage and backpack; for example, a required quantity of 2 against a count of 1
     * gives false. Any runtime failure while reading the inventory also gives false.
     */
    private static boolean hasRequiredReviveItem(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull ImDownedConfig config) {
        if (!config.isRequireReviveItem()) {
            return true;
        }
        String itemId = config.getReviveItemId().trim();
        int quantity = config.getReviveItemQuantity();
        if (itemId.isEmpty() || quantity <= 0) {
            return false;
        }
        try {
            ItemContainer inventory = InventoryComponent.getCombined(store, ref, InventoryComponent.HOTBAR_STORAGE_BACKPACK);
            return inventory.countItemStacks(stack -> itemId.equals(stack.getItemId())) >= quantity;
        }
        catch (RuntimeException ignored) {
            return false;
        }
    }

    private static boolean consumeRequiredReviveItem(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull ImDownedConfig config) {
        // Nothing is taken when no item is required or when consumption is turned off; both cases
        // count as success.
        if (!config.isRequireReviveItem() || !config.isConsumeReviveItem()) {
            return true;
        }
        String itemId = config.getReviveItemId().trim();
        int quantity = config.getReviveItemQuantity();
        if (itemId.isEmpty() || quantity <= 0) {
            return false;
        }
        try {
            ItemContainer inventory = InventoryComponent.getCombined(store, ref, InventoryComponent.HOTBAR_STORAGE_BACKPACK);
            // The removal result decides the outcome; if it does not succeed, onCrouch cancels the
            // revive after the item check has already passed.
            return inventory.removeItemStack(new ItemStack(itemId, quantity), true, true).succeeded();
        }
        catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Runs on every release of crouch, including for players with no revive session, who only get
     * the surrender reset.
     */
    private void onUncrouch(PlayerRef playerRef, Ref<EntityStore> playerEntityRef, Store<EntityStore> store, CommandBuffer<EntityStore> commandBuffer) {
        DownedComponent downed = store.getComponent(playerEntityRef, DownedComponent.getComponentType());
        if (downed != null) {
            downed.setSurrenderTicks(-1);
        }
        ReviveSessionComponent session = store.getComponent(playerEntityRef, ReviveSessionComponent.getComponentType());
        if (session == null) {
            return;
        }
        Ref<EntityStore> targetRef = session.getTarget();
        // The target's BeingRevivedComponent is removed only while its reference is valid. The
        // reviver's session is removed either way.
        if (targetRef != null && targetRef.isValid()) {
            commandBuffer.removeComponent(targetRef, BeingRevivedComponent.getComponentType());
        }
        commandBuffer.removeComponent(playerEntityRef, ReviveSessionComponent.getComponentType());
        ImDownedPlugin.getInstance().getApiImpl().fireReviveCancelled(playerRef.getUuid(),
            ReviveServiceImpl.uuidOf(targetRef, store), session.getSourceId());
    }

    @Nullable
    private Ref<EntityStore> findNearestDowned(@Nonnull Ref<EntityStore> seekerRef, @Nonnull Store<EntityStore> store, double maxDistance) {
        TransformComponent seekerTransform = store.getComponent(seekerRef, TransformComponent.getComponentType());
        if (seekerTransform == null) {
            return null;
        }
        Vector3d seekerPos = seekerTransform.getPosition();
        Ref<EntityStore>[] nearestRef = new Ref[1];
        double[] nearestDist = new double[]{Double.MAX_VALUE};
        store.forEachChunk((chunk, cb) -> {
            if (!DOWNED_QUERY.test(chunk.getArchetype())) {
                return;
            }
            int size = chunk.size();
            for (int i = 0; i < size; ++i) {
                Ref<EntityStore> candidateRef = chunk.getReferenceTo(i);
                if (candidateRef.equals(seekerRef)) continue;
                TransformComponent candidateTransform = chunk.getComponent(i, TransformComponent.getComponentType());
                if (candidateTransform == null) continue;
                Vector3d candidatePos = candidateTransform.getPosition();
                double dist = seekerPos.distance(candidatePos);
                if (!(dist <= maxDistance) || !(dist < nearestDist[0])) continue;
                nearestRef[0] = candidateRef;
                nearestDist[0] = dist;
            }
        });
        return nearestRef[0];
    }
}
