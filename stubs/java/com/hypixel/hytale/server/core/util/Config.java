// Stand-in for the game server's API (not the real server): a plugin's JSON settings file, read
// through its codec and written back asynchronously.
package com.hypixel.hytale.server.core.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public final class Config<T> {
    private final Path path;
    private final BuilderCodec<T> codec;
    private T value;

    public Config(Path path, BuilderCodec<T> codec) {
        this.path = path;
        this.codec = codec;
    }

    /** Reads the file, or writes the defaults when there is none. A refused value throws. */
    public void load() {
        if (Files.exists(path)) {
            try {
                value = codec.decode(JsonParser.parseString(Files.readString(path)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            value = codec.decode(null);
            write(value);
        }
    }

    public T get() {
        if (value == null) load();
        return value;
    }

    public CompletableFuture<Void> save() {
        T current = get();
        return CompletableFuture.runAsync(() -> write(current));
    }

    private synchronized void write(T current) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(codec.encode(current)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
