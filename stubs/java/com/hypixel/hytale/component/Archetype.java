// Stand-in for the game server's API (not the real server): the set of component types an entity holds.
package com.hypixel.hytale.component;

import java.util.Set;

public final class Archetype<ECS_TYPE> {
    private final Set<ComponentType<ECS_TYPE, ?>> types;

    public Archetype(Set<ComponentType<ECS_TYPE, ?>> types) {
        this.types = types;
    }

    public boolean contains(ComponentType<ECS_TYPE, ?> type) {
        return types.contains(type);
    }
}
