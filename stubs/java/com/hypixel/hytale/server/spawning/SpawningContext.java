// Stand-in for the game server's API (not the real server): where and with what model a spawn happens.
package com.hypixel.hytale.server.spawning;

import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.universe.world.World;

import org.joml.Vector3d;

public final class SpawningContext {
    private Model model;
    private Vector3d position;

    public boolean setSpawnable(ISpawnableWithModel spawnable) {
        String name = spawnable.getSpawnModelName();
        model = name == null ? null : new Model(name);
        return model != null;
    }

    /** The stand-in's worlds hold no blocks, so every spot has room. */
    public boolean set(World world, double x, double y, double z) {
        position = new Vector3d(x, y, z);
        return true;
    }

    public Model getModel() {
        return model;
    }

    public Vector3d newPosition() {
        return new Vector3d(position);
    }

    public void releaseFull() {
        model = null;
        position = null;
    }
}
