// Stand-in for the game server's API (not the real server): a handle to an entity, invalid once it is removed.
package com.hypixel.hytale.component;

public final class Ref<ECS_TYPE> {
    private final Store<ECS_TYPE> store;
    private final String name;
    private boolean valid = true;

    Ref(Store<ECS_TYPE> store, String name) {
        this.store = store;
        this.name = name;
    }

    public Store<ECS_TYPE> getStore() {
        return store;
    }

    public boolean isValid() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }

    /** The entity's name at the stand-in's console. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
