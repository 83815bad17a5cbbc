// Stand-in for the game server's API (not the real server): builds an asset such as an NPC role.
package com.hypixel.hytale.server.npc.asset.builder;

public interface Builder<T> {
    boolean isSpawnable();
}
