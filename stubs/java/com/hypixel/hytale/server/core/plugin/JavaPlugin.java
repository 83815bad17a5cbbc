// Stand-in for the game server's API (not the real server): the base of a plugin and its registries.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.lookup.CodecMapCodec;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.event.EventRegistry;
import com.hypixel.hytale.server.core.util.Config;

import java.util.ArrayList;
import java.util.List;

public abstract class JavaPlugin {
    private final JavaPluginInit init;
    private final List<Config<?>> configs = new ArrayList<>();

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    protected <T> Config<T> withConfig(BuilderCodec<T> codec) {
        Config<T> config = new Config<>(init.dataDirectory().resolve("config.json"), codec);
        configs.add(config);
        return config;
    }

    protected void setup() {
    }

    protected void start() {
    }

    public <T> CodecMapCodec<T> getCodecRegistry(CodecMapCodec<T> codec) {
        return codec;
    }

    public CommandRegistry getCommandRegistry() {
        return HytaleServer.current().getCommandRegistry();
    }

    public EntityStoreRegistry getEntityStoreRegistry() {
        return new EntityStoreRegistry(HytaleServer.current().getWorld().getEntityStore());
    }

    public EventRegistry getEventRegistry() {
        return HytaleServer.current().getEventRegistry();
    }

    /** Loads the configs, then runs setup() and start(), as the server does on load. */
    void load() {
        for (Config<?> config : configs) config.load();
        setup();
        start();
    }
}
