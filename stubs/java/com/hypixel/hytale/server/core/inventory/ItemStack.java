// Stand-in for the game server's API (not the real server): a quantity of one item.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.server.core.asset.type.item.config.Item;

public record ItemStack(String itemId, int quantity) {
    public ItemStack(String itemId) {
        this(itemId, 1);
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isEmpty() {
        return itemId == null || quantity <= 0;
    }

    public Item getItem() {
        return Item.get(itemId);
    }

    @Override
    public String toString() {
        return itemId + " x" + quantity;
    }
}
