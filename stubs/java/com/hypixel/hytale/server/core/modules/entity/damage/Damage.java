// Stand-in for the game server's API (not the real server): a hit on an entity, raised as an event
// to the damage systems before it is applied.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Damage extends CancellableEcsEvent {
    private final Source source;
    private final int damageCauseIndex;
    private float amount;

    public Damage(Source source, DamageCause cause, float amount) {
        this.source = source;
        this.damageCauseIndex = DamageCause.getAssetMap().getIndex(cause.getId());
        this.amount = amount;
    }

    public Source getSource() {
        return source;
    }

    public int getDamageCauseIndex() {
        return damageCauseIndex;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /** What the console prints as the reason of a death this damage causes. */
    public String describe() {
        if (source instanceof EnvironmentSource environment) return environment.getType();
        if (source instanceof EntitySource entity) return "killed by " + entity.getRef().getName();
        return DamageCause.getAssetMap().getAsset(damageCauseIndex).getId();
    }

    public interface Source {
    }

    public static class EntitySource implements Source {
        private final Ref<EntityStore> ref;

        public EntitySource(Ref<EntityStore> ref) {
            this.ref = ref;
        }

        public Ref<EntityStore> getRef() {
            return ref;
        }
    }

    public static class EnvironmentSource implements Source {
        private final String type;

        public EnvironmentSource(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
