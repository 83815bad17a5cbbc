// Stand-in for the game server's API (not the real server): the kinds of damage the stand-in knows.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.assetstore.AssetMap;

public final class DamageCause {
    /**
     * Only the causes registered in this class exist in this stub, since its loader gives null for
     * any other id; the server loads damage causes from asset files.
     */
    private static final AssetMap<DamageCause> ASSETS = new AssetMap<>(id -> null);
    public static final DamageCause PHYSICAL = register("Physical");
    public static final DamageCause ENVIRONMENT = register("Environment");

    static {
        for (String id : new String[]{"Fall", "Drowning", "Fire", "Suffocation", "Projectile"}) register(id);
    }

    private final String id;

    private DamageCause(String id) {
        this.id = id;
    }

    private static DamageCause register(String id) {
        DamageCause cause = new DamageCause(id);
        ASSETS.put(id, cause);
        return cause;
    }

    public static AssetMap<DamageCause> getAssetMap() {
        return ASSETS;
    }

    public String getId() {
        return id;
    }
}
