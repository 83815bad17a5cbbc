// Stand-in for the game server's API (not the real server): something spawned with a model.
package com.hypixel.hytale.server.spawning;

public interface ISpawnableWithModel {
    String getSpawnModelName();
}
