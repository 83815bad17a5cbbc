// Stand-in for the game server's API (not the real server): the effects active on an entity.
package com.hypixel.hytale.server.core.entity.effect;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.TreeMap;

public final class EffectControllerComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, EffectControllerComponent> TYPE = ComponentType.of(EffectControllerComponent.class, null, null, EffectControllerComponent::new);

    private final Map<Integer, EntityEffect> active = new TreeMap<>();

    public static ComponentType<EntityStore, EffectControllerComponent> getComponentType() {
        return TYPE;
    }

    public boolean addEffect(Ref<EntityStore> ref, EntityEffect effect, ComponentAccessor<EntityStore> accessor) {
        return active.put(EntityEffect.getAssetMap().getIndex(effect.getId()), effect) == null;
    }

    public void removeEffect(Ref<EntityStore> ref, int effectIndex, ComponentAccessor<EntityStore> accessor) {
        active.remove(effectIndex);
    }

    public Map<Integer, EntityEffect> getActiveEffects() {
        return active;
    }
}
