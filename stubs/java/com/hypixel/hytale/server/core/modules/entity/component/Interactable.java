// Stand-in for the game server's API (not the real server): marks an entity others can interact with.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class Interactable implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Interactable> TYPE = ComponentType.of(Interactable.class, null, null, Interactable::new);

    public static ComponentType<EntityStore, Interactable> getComponentType() {
        return TYPE;
    }
}
