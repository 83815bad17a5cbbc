// Stand-in for the game server's API (not the real server): picks the codec registered for the
// JSON object's type key.
package com.hypixel.hytale.codec.lookup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hypixel.hytale.codec.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CodecMapCodec<T> {
    private final String typeKey;
    private final Map<String, Codec<? extends T>> codecs = new LinkedHashMap<>();

    public CodecMapCodec(String typeKey) {
        this.typeKey = typeKey;
    }

    public CodecMapCodec<T> register(String id, Class<? extends T> type, Codec<? extends T> codec) {
        codecs.put(id, codec);
        return this;
    }

    public T decode(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        String id = object.has(typeKey) ? object.get(typeKey).getAsString() : null;
        Codec<? extends T> codec = codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("No " + typeKey + " registered as " + id);
        return codec.decode(object);
    }
}
