// Stand-in for the game server's API (not the real server): assets by id and by index. Assets not
// yet known are read from the asset pack on first look-up through the given loader.
package com.hypixel.hytale.assetstore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class AssetMap<T> {
    private final Function<String, T> loader;
    private final List<T> assets = new ArrayList<>();
    private final Map<String, Integer> indexes = new HashMap<>();

    public AssetMap(Function<String, T> loader) {
        this.loader = loader;
    }

    public synchronized void put(String id, T asset) {
        indexes.put(id, assets.size());
        assets.add(asset);
    }

    public synchronized int getIndex(String id) {
        if (!indexes.containsKey(id)) {
            T asset = loader.apply(id);
            if (asset == null) return -1;
            put(id, asset);
        }
        return indexes.get(id);
    }

    public T getAsset(String id) {
        int index = getIndex(id);
        return index < 0 ? null : assets.get(index);
    }

    public synchronized T getAsset(int index) {
        return index >= 0 && index < assets.size() ? assets.get(index) : null;
    }
}
