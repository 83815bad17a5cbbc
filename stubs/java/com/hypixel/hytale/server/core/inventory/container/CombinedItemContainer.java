// Stand-in for the game server's API (not the real server): several containers seen as one.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public final class CombinedItemContainer extends ItemContainer {
    private final ItemContainer[] parts;

    public CombinedItemContainer(ItemContainer... parts) {
        super(0);
        this.parts = parts;
    }

    @Override
    public short getCapacity() {
        int capacity = 0;
        for (ItemContainer part : parts) capacity += part.getCapacity();
        return (short) capacity;
    }

    @Override
    public ItemStack getItemStack(short slot) {
        for (ItemContainer part : parts) {
            if (slot < part.getCapacity()) return part.getItemStack(slot);
            slot -= part.getCapacity();
        }
        throw new IndexOutOfBoundsException(slot);
    }

    @Override
    protected void setItemStack(short slot, ItemStack stack) {
        for (ItemContainer part : parts) {
            if (slot < part.getCapacity()) {
                part.setItemStack(slot, stack);
                return;
            }
            slot -= part.getCapacity();
        }
        throw new IndexOutOfBoundsException(slot);
    }
}
