// Stand-in for the game server's API (not the real server): whether a player can reach an entity.
package com.hypixel.hytale.server.core.modules.interaction.interaction.util;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class InteractionValidation {
    /** How far, in blocks, a player reaches. */
    public static final double REACH = 5.0;

    private InteractionValidation() {}

    public static boolean canPlayerInteractWithEntity(Ref<EntityStore> player, ComponentAccessor<EntityStore> accessor, ItemStack heldItem, Ref<EntityStore> target) {
        TransformComponent from = accessor.getComponent(player, TransformComponent.getComponentType());
        TransformComponent to = accessor.getComponent(target, TransformComponent.getComponentType());
        return from != null && to != null && from.getPosition().distance(to.getPosition()) <= REACH;
    }
}
