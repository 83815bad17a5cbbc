// Stand-in for the game server's API (not the real server): data held by an entity.
package com.hypixel.hytale.component;

public interface Component<ECS_TYPE> {
}
