// Stand-in for the game server's API (not the real server): the base of every system.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;

import java.util.Set;

public interface ISystem<ECS_TYPE> {
    Query<ECS_TYPE> getQuery();

    default Set<Dependency<ECS_TYPE>> getDependencies() {
        return Set.of();
    }

    default SystemGroup<ECS_TYPE> getGroup() {
        return null;
    }
}
