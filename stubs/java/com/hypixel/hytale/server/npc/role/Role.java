// Stand-in for the game server's API (not the real server): an NPC's behaviour role.
package com.hypixel.hytale.server.npc.role;

public final class Role {
}
