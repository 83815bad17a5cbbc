// Stand-in for the game server's API (not the real server): an entity's current movement states
// and the ones last sent, which the world copies from the current ones after each tick.
package com.hypixel.hytale.server.core.entity.movement;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.protocol.MovementStates;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class MovementStatesComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, MovementStatesComponent> TYPE = ComponentType.of(MovementStatesComponent.class, null, null, MovementStatesComponent::new);

    private final MovementStates movementStates = new MovementStates();
    private final MovementStates sentMovementStates = new MovementStates();

    public static ComponentType<EntityStore, MovementStatesComponent> getComponentType() {
        return TYPE;
    }

    public MovementStates getMovementStates() {
        return movementStates;
    }

    public MovementStates getSentMovementStates() {
        return sentMovementStates;
    }
}
