// Stand-in for the game server's API (not the real server): slots holding item stacks.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

import java.util.function.Predicate;

public class ItemContainer {
    private final ItemStack[] slots;

    public ItemContainer(int capacity) {
        this.slots = new ItemStack[capacity];
    }

    public short getCapacity() {
        return (short) slots.length;
    }

    public ItemStack getItemStack(short slot) {
        return slots[slot];
    }

    protected void setItemStack(short slot, ItemStack stack) {
        slots[slot] = stack == null || stack.isEmpty() ? null : stack;
    }

    /** The number of items in the stacks that match. */
    public int countItemStacks(Predicate<ItemStack> filter) {
        int count = 0;
        for (short slot = 0; slot < getCapacity(); slot++) {
            ItemStack stack = getItemStack(slot);
            if (stack != null && filter.test(stack)) count += stack.getQuantity();
        }
        return count;
    }

    /** Removes the stack's quantity of its item; with allOrNothing, nothing when there is too little. */
    public ItemStackTransaction removeItemStack(ItemStack stack, boolean allOrNothing, boolean filter) {
        int left = stack.getQuantity();
        if (allOrNothing && countItemStacks(s -> s.getItemId().equals(stack.getItemId())) < left) return new ItemStackTransaction(false);
        for (short slot = 0; slot < getCapacity() && left > 0; slot++) {
            ItemStack held = getItemStack(slot);
            if (held == null || !held.getItemId().equals(stack.getItemId())) continue;
            int taken = Math.min(left, held.getQuantity());
            setItemStack(slot, new ItemStack(held.getItemId(), held.getQuantity() - taken));
            left -= taken;
        }
        return new ItemStackTransaction(left == 0);
    }

    public ItemStack removeItemStackFromSlot(short slot) {
        ItemStack removed = getItemStack(slot);
        setItemStack(slot, null);
        return removed;
    }

    public ItemStackTransaction addItemStackToSlot(short slot, ItemStack stack) {
        if (getItemStack(slot) != null) return new ItemStackTransaction(false);
        setItemStack(slot, stack);
        return new ItemStackTransaction(true);
    }

    /** Puts the stack in the first empty slot. */
    public ItemStackTransaction addItemStack(ItemStack stack) {
        for (short slot = 0; slot < getCapacity(); slot++) {
            if (getItemStack(slot) == null) return addItemStackToSlot(slot, stack);
        }
        return new ItemStackTransaction(false);
    }

    public record ItemStackTransaction(boolean succeeded) {
    }
}
