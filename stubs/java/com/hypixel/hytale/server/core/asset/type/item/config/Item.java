// Stand-in for the game server's API (not the real server): an item type, from the stand-in's own
// small item list (standin/items.txt: one id a line, then the words consumable and/or block).
package com.hypixel.hytale.server.core.asset.type.item.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public record Item(String id, boolean consumable, boolean block) {
    private static final Map<String, Item> ITEMS = load();

    /** The listed item, or a plain item with neither flag for an unlisted id. */
    public static Item get(String id) {
        return ITEMS.getOrDefault(id, new Item(id, false, false));
    }

    public boolean isConsumable() {
        return consumable;
    }

    public boolean hasBlockType() {
        return block;
    }

    private static Map<String, Item> load() {
        Map<String, Item> items = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Item.class.getClassLoader().getResourceAsStream("standin/items.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                List<String> words = List.of(line.trim().split("\\s+"));
                if (!words.get(0).isEmpty()) items.put(words.get(0), new Item(words.get(0), words.contains("consumable"), words.contains("block")));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return items;
    }
}
