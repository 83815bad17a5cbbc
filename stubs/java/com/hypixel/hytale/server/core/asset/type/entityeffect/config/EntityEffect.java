// Stand-in for the game server's API (not the real server): an effect on an entity, read from the
// asset pack's effects/ID.json.
package com.hypixel.hytale.server.core.asset.type.entityeffect.config;

import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.server.core.asset.AssetPack;

public final class EntityEffect {
    private static final AssetMap<EntityEffect> ASSETS = new AssetMap<>(id -> AssetPack.readJson("effects/" + id + ".json") == null ? null : new EntityEffect(id));

    private final String id;

    private EntityEffect(String id) {
        this.id = id;
    }

    public static AssetMap<EntityEffect> getAssetMap() {
        return ASSETS;
    }

    public String getId() {
        return id;
    }
}
