// Stand-in for the game server's API (not the real server): the model an entity is drawn with.
package com.hypixel.hytale.server.core.asset.type.model.config;

public record Model(String name) {
}
