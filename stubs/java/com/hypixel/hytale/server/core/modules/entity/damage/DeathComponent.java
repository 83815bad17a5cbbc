// Stand-in for the game server's API (not the real server): marks a dead entity and the damage that killed it.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class DeathComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, DeathComponent> TYPE = ComponentType.of(DeathComponent.class, null, null, null);

    private final Damage deathInfo;

    private DeathComponent(Damage deathInfo) {
        this.deathInfo = deathInfo;
    }

    public static ComponentType<EntityStore, DeathComponent> getComponentType() {
        return TYPE;
    }

    /** Queues the death unless the entity is already dead. */
    public static void tryAddComponent(CommandBuffer<EntityStore> commandBuffer, Ref<EntityStore> ref, Damage damage) {
        if (commandBuffer.getComponent(ref, TYPE) == null) commandBuffer.addComponent(ref, TYPE, new DeathComponent(damage));
    }

    public Damage getDeathInfo() {
        return deathInfo;
    }
}
