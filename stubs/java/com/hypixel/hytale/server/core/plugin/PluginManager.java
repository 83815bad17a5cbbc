// Stand-in for the game server's API (not the real server): finds a plugin by the manifest.json on
// the class path, creates its Main class with its data folder and starts it.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class PluginManager {
    private PluginManager() {}

    public static JavaPlugin load(Path dataRoot) throws IOException, ReflectiveOperationException {
        JsonObject manifest;
        try (InputStream in = PluginManager.class.getClassLoader().getResourceAsStream("manifest.json")) {
            if (in == null) throw new IOException("no manifest.json on the class path");
            manifest = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String folder = manifest.get("Group").getAsString() + "_" + manifest.get("Name").getAsString();
        JavaPluginInit init = new JavaPluginInit(dataRoot.resolve("mods").resolve(folder));
        JavaPlugin plugin = (JavaPlugin) Class.forName(manifest.get("Main").getAsString())
                .getConstructor(JavaPluginInit.class).newInstance(init);
        plugin.load();
        return plugin;
    }
}
