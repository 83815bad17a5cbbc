// Stand-in for the game server's API (not the real server): a role asset as read from the asset pack.
package com.hypixel.hytale.server.npc.asset.builder;

import com.google.gson.JsonObject;

public record BuilderInfo(int index, String name, JsonObject json) {
}
