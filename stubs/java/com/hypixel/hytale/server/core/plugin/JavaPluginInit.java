// Stand-in for the game server's API (not the real server): what a plugin is created with.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

public record JavaPluginInit(Path dataDirectory) {
}
