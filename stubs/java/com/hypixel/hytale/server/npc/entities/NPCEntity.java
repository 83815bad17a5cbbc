// Stand-in for the game server's API (not the real server): the NPC part of an NPC's entity.
package com.hypixel.hytale.server.npc.entities;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.AnimationSlot;
import com.hypixel.hytale.server.core.entity.AnimationUtils;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class NPCEntity implements Component<EntityStore> {
    private static final ComponentType<EntityStore, NPCEntity> TYPE = ComponentType.of(NPCEntity.class, null, null, null);

    public static ComponentType<EntityStore, NPCEntity> getComponentType() {
        return TYPE;
    }

    /** Plays the animation on the slot; a null animation stops the slot. */
    public void playAnimation(Ref<EntityStore> ref, AnimationSlot slot, String animation, ComponentAccessor<EntityStore> accessor) {
        AnimationUtils.playAnimation(ref, slot, "Default", animation, false, accessor);
    }
}
