// Stand-in for the game server's API (not the real server): what a running interaction sees.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionSyncData;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class InteractionContext {
    private final CommandBuffer<EntityStore> commandBuffer;
    private final Ref<EntityStore> entity;
    private final Ref<EntityStore> targetEntity;
    private final ItemContainer heldItemContainer;
    private final int heldItemSlot;
    private final InteractionSyncData state = new InteractionSyncData();

    public InteractionContext(CommandBuffer<EntityStore> commandBuffer, Ref<EntityStore> entity, Ref<EntityStore> targetEntity, ItemContainer heldItemContainer, int heldItemSlot) {
        this.commandBuffer = commandBuffer;
        this.entity = entity;
        this.targetEntity = targetEntity;
        this.heldItemContainer = heldItemContainer;
        this.heldItemSlot = heldItemSlot;
    }

    public CommandBuffer<EntityStore> getCommandBuffer() {
        return commandBuffer;
    }

    public Ref<EntityStore> getEntity() {
        return entity;
    }

    public Ref<EntityStore> getTargetEntity() {
        return targetEntity;
    }

    public ItemStack getHeldItem() {
        return heldItemContainer == null ? null : heldItemContainer.getItemStack((short) heldItemSlot);
    }

    public ItemContainer getHeldItemContainer() {
        return heldItemContainer;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public InteractionSyncData getState() {
        return state;
    }
}
