// Stand-in for the game server's API (not the real server): reads the plugin's asset pack, the
// assets/ folder of its resources on the class path.
package com.hypixel.hytale.server.core.asset;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class AssetPack {
    private AssetPack() {}

    /** The text of assets/PATH, or null when the pack has no such file. */
    public static String read(String path) {
        try (InputStream in = AssetPack.class.getClassLoader().getResourceAsStream("assets/" + path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The JSON object in assets/PATH, or null when the pack has no such file. */
    public static JsonObject readJson(String path) {
        String text = read(path);
        return text == null ? null : JsonParser.parseString(text).getAsJsonObject();
    }
}
