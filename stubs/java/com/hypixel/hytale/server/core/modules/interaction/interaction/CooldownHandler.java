// Stand-in for the game server's API (not the real server): interaction cooldowns (none in the stand-in).
package com.hypixel.hytale.server.core.modules.interaction.interaction;

public final class CooldownHandler {
}
