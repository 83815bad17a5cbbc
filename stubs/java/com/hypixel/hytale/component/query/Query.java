// Stand-in for the game server's API (not the real server): a test on the component types an entity holds.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Archetype;

@FunctionalInterface
public interface Query<ECS_TYPE> {
    boolean test(Archetype<ECS_TYPE> archetype);

    @SafeVarargs
    static <ECS_TYPE> Query<ECS_TYPE> and(Query<ECS_TYPE>... queries) {
        return archetype -> {
            for (Query<ECS_TYPE> query : queries) if (!query.test(archetype)) return false;
            return true;
        };
    }

    static <ECS_TYPE> Query<ECS_TYPE> not(Query<ECS_TYPE> query) {
        return archetype -> !query.test(archetype);
    }
}
