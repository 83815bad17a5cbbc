// Stand-in for the game server's API (not the real server): registers components and systems on
// the world's entity store.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.function.Supplier;

public final class EntityStoreRegistry {
    private final Store<EntityStore> store;

    EntityStoreRegistry(Store<EntityStore> store) {
        this.store = store;
    }

    public <T extends Component<EntityStore>> ComponentType<EntityStore, T> registerComponent(Class<T> type, String id, BuilderCodec<T> codec) {
        // In this stub the component type is created but not registered with the store, unlike the
        // server's registry.
        return ComponentType.of(type, id, codec, null);
    }

    public <T extends Component<EntityStore>> ComponentType<EntityStore, T> registerComponent(Class<T> type, Supplier<T> supplier) {
        return ComponentType.of(type, null, null, supplier);
    }

    public void registerSystem(ISystem<EntityStore> system) {
        store.registerSystem(system);
    }
}
