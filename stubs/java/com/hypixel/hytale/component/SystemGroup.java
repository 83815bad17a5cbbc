// Stand-in for the game server's API (not the real server): a named set of systems others can order against.
package com.hypixel.hytale.component;

public record SystemGroup<ECS_TYPE>(String name) {
}
