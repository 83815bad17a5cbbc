/*
 * Each tick, for every entity that has a DownedComponent and no DeathComponent, this counts down
 * the downed timer, refreshes the downed HUD and picks a crawl animation from the entity's
 * movement flags. A per-tick surrender countdown is checked first and kills the entity when it
 * reaches zero. Otherwise the entity bleeds out once its time left is at or below zero, unless a
 * BeingRevivedComponent is attached. Killing reports the player to DownedInputSystem, removes
 * DownedComponent and adds a DeathComponent through the command buffer. Players' last animation is
 * kept in a UUID map, so onPlayerLeave must be called to drop their entries.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.protocol.AnimationSlot;
import com.hypixel.hytale.protocol.MovementStates;
import com.hypixel.hytale.server.core.entity.AnimationUtils;
import com.hypixel.hytale.server.core.entity.movement.MovementStatesComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.DownedComponent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class DownedTickSystem extends EntityTickingSystem<EntityStore>
{
    /**
     * Excluding DeathComponent stops ticking once a kill's buffered changes have been applied, so
     * an entity is not processed while already dying.
     */
    private static final Query<EntityStore> QUERY = Query.and(DownedComponent.getComponentType(), Query.not(DeathComponent.getComponentType()));
    /**
     * Animation ids for both NPC and player paths; ANIM_WALK is chosen for walking, running or
     * sprinting, ANIM_IDLE for every other state.
     */
    private static final String ANIM_IDLE = "DownedLoop";
    private static final String ANIM_WALK = "DownedWalk";
    private static final Logger LOG = Logger.getLogger(DownedTickSystem.class.getName());

    /**
     * UUID → last applied animation id. Used to avoid re-playing the same animation
     * every tick for players.
     */
    private final Map<UUID, String> lastAnimation = new ConcurrentHashMap<>();

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() { return QUERY; }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer)
    {
        DownedComponent downed = archetypeChunk.getComponent(index, DownedComponent.getComponentType());
        if(downed == null) return;

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        // timeLeft falls by the frame delta, while surrender ticks below fall by exactly one per
        // tick whatever dt is.
        downed.decrementTimeLeft(dt);
        // Refresh the downed HUD each tick.
        ImDownedPlugin.getInstance().getDownedHudSystem().refreshHud(ref, store);
        updateDownedAnimation(index, archetypeChunk, ref, store);

        // Positive counts down, zero fires, negative does nothing; for example 2 becomes 1, then
        // 0, and the next tick kills and stores -1.
        if(downed.getSurrenderTicks() > 0) downed.setSurrenderTicks(downed.getSurrenderTicks() - 1);
        else if(downed.getSurrenderTicks() == 0)
        {
            downed.setSurrenderTicks(-1); // So that it doesn't get run multiple times.
            killPlayer(ref, store, commandBuffer, "by surrender");
            // Returning here keeps the bleedout check from also calling killPlayer and buffering a
            // second removal and death in the same tick.
            return;
        }

        if(downed.getTimeLeft() > 0) return;

        // Keep the entity alive while BeingRevivedComponent is still attached.
        BeingRevivedComponent beingRevived = archetypeChunk.getComponent(
                index, BeingRevivedComponent.getComponentType());
        // While a revive is in progress the entity stays downed even past zero; if the timer is
        // still at or below zero, it bleeds out on the first tick after BeingRevivedComponent is
        // gone.
        if(beingRevived != null) return;

        killPlayer(ref, store, commandBuffer, "bleedout");
    }

    /**
     * All component changes go through the command buffer, so they take effect after this tick;
     * the reason text becomes the environment damage source.
     */
    private static void killPlayer(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                   @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull String reason) {
        PlayerRef killedPlayer = store.getComponent(ref, PlayerRef.getComponentType());
        // Only entities with a PlayerRef are reported to DownedInputSystem, with the same call
        // ReviveProgressSystem makes when a revive completes.
        if(killedPlayer != null) DownedInputSystem.setRevived(killedPlayer.getUuid());
        commandBuffer.removeComponent(ref, DownedComponent.getComponentType());
        // Float.MAX_VALUE is the damage amount, the largest a float can hold.
        Damage damage = new Damage(new Damage.EnvironmentSource(reason), DamageCause.ENVIRONMENT, Float.MAX_VALUE);
        DeathComponent.tryAddComponent(commandBuffer, ref, damage);
    }

    /**
     * Plays DownedLoop (idle) or DownedWalk (walking, running or sprinting) on the entity based on
     * its MovementStatesComponent. NPCs get the animation through NPCEntity::playAnimation; players
     * go through AnimationUtils and we track what was last applied so it's only re-applied on change.
     */
    private void updateDownedAnimation(int index, @Nonnull ArchetypeChunk<EntityStore> chunk,
                                       @Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        MovementStatesComponent movementComp = chunk.getComponent(index, MovementStatesComponent.getComponentType());
        if(movementComp == null) {
            LOG.warning("No MovementStatesComponent for downed entity — can't animate");
            return;
        }
        MovementStates states = movementComp.getMovementStates();
        // Only these three flags count as moving, so any other state, such as standing still,
        // plays ANIM_IDLE.
        String targetAnim = (states.walking || states.running || states.sprinting) ? ANIM_WALK : ANIM_IDLE;

        // NPC path: played every tick.
        NPCEntity npc = chunk.getComponent(index, NPCEntity.getComponentType());
        if(npc != null) {
            // NPCs get no last-animation tracking and use the ServerAction slot, while players use
            // the Action slot.
            npc.playAnimation(ref, AnimationSlot.ServerAction, targetAnim, store);
            return;
        }

        // Player path: track last-applied and only re-apply on transition.
        PlayerRef playerRef = chunk.getComponent(index, PlayerRef.getComponentType());
        // Entities that are neither NPC nor player get no animation.
        if(playerRef == null) return; // neither Player nor NPCEntity — skip
        UUID uuid = playerRef.getUuid();
        String current = lastAnimation.get(uuid);
        if(targetAnim.equals(current)) return; // already playing the right one
        // A null entry means nothing has been applied yet, so there is nothing to stop; on an
        // idle-to-walk change, DownedLoop is stopped before DownedWalk plays.
        if(current != null) {
            AnimationUtils.stopAnimation(ref, AnimationSlot.Action, true, store);
        }
        AnimationUtils.playAnimation(ref, AnimationSlot.Action, "Default", targetAnim, true, store);
        // Recording the id makes later ticks with the same target return early at the equality
        // check.
        lastAnimation.put(uuid, targetAnim);
    }

    /**
     * A stale entry left behind would make a returning player's first downed tick skip playing an
     * animation that matches it.
     */
    public void onPlayerLeave(@Nonnull UUID uuid) { lastAnimation.remove(uuid); }
}
