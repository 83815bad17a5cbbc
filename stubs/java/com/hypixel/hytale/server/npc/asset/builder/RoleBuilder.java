// Stand-in for the game server's API (not the real server): a validated role that can be spawned
// with the model its Appearance names.
package com.hypixel.hytale.server.npc.asset.builder;

import com.hypixel.hytale.server.npc.role.Role;
import com.hypixel.hytale.server.spawning.ISpawnableWithModel;

public record RoleBuilder(String appearance, boolean spawnable, float maxHealth) implements Builder<Role>, ISpawnableWithModel {
    @Override
    public boolean isSpawnable() {
        return spawnable;
    }

    @Override
    public String getSpawnModelName() {
        return appearance;
    }
}
