// Stand-in for the game server's API (not the real server): the indexes of the built-in stats.
package com.hypixel.hytale.server.core.modules.entitystats.asset;

public final class DefaultEntityStatTypes {
    private DefaultEntityStatTypes() {}

    public static int getHealth() {
        return 0;
    }

    public static int getStamina() {
        return 1;
    }
}
