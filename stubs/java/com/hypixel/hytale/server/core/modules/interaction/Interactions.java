// Stand-in for the game server's API (not the real server): the root interaction ids an entity
// offers per interaction type, with the hint shown for Use.
package com.hypixel.hytale.server.core.modules.interaction;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.EnumMap;
import java.util.Map;

public final class Interactions implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Interactions> TYPE = ComponentType.of(Interactions.class, null, null, Interactions::new);

    private final Map<InteractionType, String> interactionIds = new EnumMap<>(InteractionType.class);
    private String interactionHint;
    private boolean overrideAll;

    public static ComponentType<EntityStore, Interactions> getComponentType() {
        return TYPE;
    }

    public String getInteractionId(InteractionType type) {
        return interactionIds.get(type);
    }

    public void setInteractionId(InteractionType type, String id) {
        interactionIds.put(type, id);
    }

    public void removeInteractionId(InteractionType type) {
        interactionIds.remove(type);
    }

    public String getInteractionHint() {
        return interactionHint;
    }

    public void setInteractionHint(String interactionHint) {
        this.interactionHint = interactionHint;
    }

    public boolean isOverrideAll() {
        return overrideAll;
    }

    public void setOverrideAll(boolean overrideAll) {
        this.overrideAll = overrideAll;
    }

    public boolean isEmpty() {
        return interactionIds.isEmpty() && interactionHint == null;
    }
}
