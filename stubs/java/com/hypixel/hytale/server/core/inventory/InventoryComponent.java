// Stand-in for the game server's API (not the real server): a player's hotbar, storage and
// backpack; the held item is the one in the active hotbar slot.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.inventory.container.CombinedItemContainer;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class InventoryComponent implements Component<EntityStore> {
    public static final int HOTBAR = 0;
    public static final int STORAGE = 1;
    public static final int BACKPACK = 2;
    public static final int[] HOTBAR_STORAGE_BACKPACK = {HOTBAR, STORAGE, BACKPACK};
    private static final ComponentType<EntityStore, InventoryComponent> TYPE = ComponentType.of(InventoryComponent.class, null, null, InventoryComponent::new);

    private final ItemContainer[] sections = {new ItemContainer(9), new ItemContainer(36), new ItemContainer(9)};
    private int activeHotbarSlot;

    public static ComponentType<EntityStore, InventoryComponent> getComponentType() {
        return TYPE;
    }

    public static ItemContainer getCombined(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref, int[] sectionIds) {
        InventoryComponent inventory = accessor.getComponent(ref, TYPE);
        if (inventory == null) throw new IllegalStateException(ref + " has no inventory");
        ItemContainer[] parts = new ItemContainer[sectionIds.length];
        for (int i = 0; i < parts.length; i++) parts[i] = inventory.sections[sectionIds[i]];
        return new CombinedItemContainer(parts);
    }

    public ItemContainer getSection(int sectionId) {
        return sections[sectionId];
    }

    public int getActiveHotbarSlot() {
        return activeHotbarSlot;
    }
}
