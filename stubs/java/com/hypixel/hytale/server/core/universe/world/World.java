// Stand-in for the game server's API (not the real server): one world with its entity store and the
// tasks queued to run on its thread after the current console input.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

public final class World {
    /** Seconds a world tick lasts. */
    public static final float TICK_SECONDS = 0.05f;

    private final UUID worldUuid;
    private final Store<EntityStore> entityStore;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public World(String name) {
        this.worldUuid = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
        this.entityStore = new Store<>(new EntityStore(this));
    }

    public UUID getWorldUuid() {
        return worldUuid;
    }

    public Store<EntityStore> getEntityStore() {
        return entityStore;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, including those they queue. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
