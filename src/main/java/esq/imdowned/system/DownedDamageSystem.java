/*
 * Handles damage events aimed at players and turns a hit that would kill a standing player into a
 * downed state. It runs after the damage filter group and before ApplyDamage, so any cancellation
 * or health change here happens before damage is applied. Damage dealt by a downed attacker is
 * always cancelled. Damage to an already downed player passes or is cancelled according to config.
 * Otherwise, a hit that would take health to the minimum or below adds a DownedComponent, records
 * the aggressor and cancels the hit.
 */
package esq.imdowned.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.component.dependency.SystemGroupDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entity.damage.DeathComponent;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.component.AggressorComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.effect.DownedEffect;

import java.util.Set;

import javax.annotation.Nonnull;

public class DownedDamageSystem
extends DamageEventSystem {
    @Nonnull
    private static final Set<Dependency<EntityStore>> DEPENDENCIES = Set.of(new SystemGroupDependency(Order.AFTER, DamageModule.get().getFilterDamageGroup()), new SystemDependency(Order.BEFORE, DamageSystems.ApplyDamage.class));
    /**
     * Only player targets reach the handler.
     */
    private static final Query<EntityStore> QUERY = Query.and(Player.getComponentType());

    @Nonnull
    public Query<EntityStore> getQuery() {
        return QUERY;
    }

    @Nonnull
    public Set<Dependency<EntityStore>> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Damage damage) {
        Player attacker = null;
        Ref<EntityStore> attackerRef = null;
        Damage.Source source = damage.getSource();
        // Only an entity source yields attackerRef. attacker is set only when that entity is a
        // player, so a mob hit has attackerRef set and attacker null.
        if (source instanceof Damage.EntitySource entitySource) {
            Ref<EntityStore> sourceRef = entitySource.getRef();
            if (sourceRef != null && sourceRef.isValid()) {
                attackerRef = sourceRef;
                attacker = store.getComponent(sourceRef, Player.getComponentType());
            }
        }
        if (attackerRef != null) {
            DownedComponent attackerDowned = store.getComponent(attackerRef, DownedComponent.getComponentType());
            // A downed attacker deals nothing: the damage is cancelled and its amount is zeroed.
            if (attackerDowned != null) {
                damage.setCancelled(true);
                damage.setAmount(0.0f);
                return;
            }
        }
        Player target = archetypeChunk.getComponent(index, Player.getComponentType());
        if (target == null) {
            return;
        }
        Ref<EntityStore> targetRef = archetypeChunk.getReferenceTo(index);
        DownedComponent targetDowned = store.getComponent(targetRef, DownedComponent.getComponentType());
        if (targetDowned != null) {
            boolean receivePlayerDamage = ImDownedPlugin.getConfig().isAllowPlayerDamageWhenDowned();
            boolean receiveEntityDamage = ImDownedPlugin.getConfig().isAllowMobDamageWhenDowned();
            // Since attacker is null for both mobs and environmental damage, the mob setting
            // covers both. For example, with player damage disallowed and mob damage allowed, a
            // player's hit is cancelled while fall damage passes.
            boolean shouldPass = attacker != null && receivePlayerDamage || attacker == null && receiveEntityDamage;
            if (!shouldPass) {
                damage.setCancelled(true);
            }
            return;
        }
        // Players already dying are left to the normal damage path.
        if (archetypeChunk.getArchetype().contains(DeathComponent.getComponentType())) {
            return;
        }
        EntityStatMap statMap = archetypeChunk.getComponent(index, EntityStatMap.getComponentType());
        if (statMap == null) {
            return;
        }
        int healthStat = DefaultEntityStatTypes.getHealth();
        EntityStatValue healthValue = statMap.get(healthStat);
        if (healthValue == null) {
            return;
        }
        float newHealth = healthValue.get() - damage.getAmount();
        // Only lethal hits go on. For example, with health 30 and minimum 0, a 25-point hit leaves
        // 5 and returns here, while a 30-point hit leaves 0, which is not above the minimum, so
        // the player is downed.
        if (newHealth > healthValue.getMin()) {
            return;
        }
        String aggressorName;
        String aggressorType;
        // A player aggressor is named by username, or "Unknown" without a PlayerRef. A mob is
        // named "Mob". With no source entity, the name is the damage cause id, or "unknown" when
        // the cause index has no asset.
        if (attacker != null) {
            PlayerRef attackerPlayerRef = store.getComponent(attackerRef, PlayerRef.getComponentType());
            aggressorName = attackerPlayerRef != null ? attackerPlayerRef.getUsername() : "Unknown";
            aggressorType = "PLAYER";
        } else if (attackerRef != null) {
            aggressorName = "Mob";
            aggressorType = "MOB";
        } else {
            DamageCause cause = DamageCause.getAssetMap().getAsset(damage.getDamageCauseIndex());
            aggressorName = cause != null ? cause.getId() : "unknown";
            aggressorType = "ENVIRONMENT";
        }
        double downDuration = ImDownedPlugin.getConfig().getDefaultDownDuration();
        // Both constructor values take the configured default down duration.
        DownedComponent downed = new DownedComponent(downDuration, downDuration);
        downed.setAggressorRef(attackerRef);
        downed.setAggressorName(aggressorName);
        downed.setAggressorType(aggressorType);
        commandBuffer.addComponent(targetRef, DownedComponent.getComponentType(), downed);
        // Besides the component, the downed state is reported by UUID to the input system and the
        // API, and the effect is applied straight through the store.
        DownedInputSystem.setDowned(target.getUuid());
        ImDownedPlugin.getInstance().getApiImpl().firePlayerDowned(target.getUuid(), aggressorName);
        DownedEffect.apply(targetRef, store);
        if (attackerRef != null) {
            AggressorComponent aggressor = new AggressorComponent(aggressorType, aggressorName, targetRef);
            // Any earlier aggressor record on the attacker is removed first, so it is replaced by
            // one naming this target.
            if (store.getComponent(attackerRef, AggressorComponent.getComponentType()) != null) {
                commandBuffer.removeComponent(attackerRef, AggressorComponent.getComponentType());
            }
            commandBuffer.addComponent(attackerRef, AggressorComponent.getComponentType(), aggressor);
        }
        // Health is set to a fixed 10 and the lethal hit is cancelled, so the downed player is
        // left at 10 instead of at the minimum.
        statMap.setStatValue(healthStat, 10.0f);
        damage.setCancelled(true);
    }
}
