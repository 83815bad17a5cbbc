// Stand-in for the game server's API (not the real server): a dependency on a system class.
package com.hypixel.hytale.component.dependency;

import com.hypixel.hytale.component.system.ISystem;

public record SystemDependency<ECS_TYPE>(Order order, Class<?> systemClass) implements Dependency<ECS_TYPE> {
    public Order getOrder() {
        return order;
    }

    public boolean names(ISystem<ECS_TYPE> system) {
        return systemClass.isInstance(system);
    }
}
