// Stand-in for the game server's API (not the real server): an entity's stats by index.
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.TreeMap;

public final class EntityStatMap implements Component<EntityStore> {
    private static final ComponentType<EntityStore, EntityStatMap> TYPE = ComponentType.of(EntityStatMap.class, null, null, null);

    private final Map<Integer, EntityStatValue> values = new TreeMap<>();

    public EntityStatMap(Map<Integer, EntityStatValue> values) {
        this.values.putAll(values);
    }

    public static ComponentType<EntityStore, EntityStatMap> getComponentType() {
        return TYPE;
    }

    public EntityStatValue get(int index) {
        return values.get(index);
    }

    public void setStatValue(int index, float value) {
        EntityStatValue stat = values.get(index);
        if (stat != null) stat.set(value);
    }

    public void maximizeStatValue(int index) {
        EntityStatValue stat = values.get(index);
        if (stat != null) stat.set(stat.getMax());
    }
}
