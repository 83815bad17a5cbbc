// Stand-in for the game server's API (not the real server): a dependency on every system of a group.
package com.hypixel.hytale.component.dependency;

import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.system.ISystem;

public record SystemGroupDependency<ECS_TYPE>(Order order, SystemGroup<ECS_TYPE> group) implements Dependency<ECS_TYPE> {
    public Order getOrder() {
        return order;
    }

    public boolean names(ISystem<ECS_TYPE> system) {
        return system.getGroup() == group;
    }
}
