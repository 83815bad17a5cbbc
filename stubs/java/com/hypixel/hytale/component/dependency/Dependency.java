// Stand-in for the game server's API (not the real server): places a system before or after others.
package com.hypixel.hytale.component.dependency;

import com.hypixel.hytale.component.system.ISystem;

public interface Dependency<ECS_TYPE> {
    Order getOrder();

    /** Whether this dependency names the given system. */
    boolean names(ISystem<ECS_TYPE> system);
}
