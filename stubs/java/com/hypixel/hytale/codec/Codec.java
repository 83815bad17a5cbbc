// Stand-in for the game server's API (not the real server): reads and writes JSON values through Gson.
package com.hypixel.hytale.codec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

public interface Codec<T> {
    Codec<String> STRING = of(JsonElement::getAsString, JsonPrimitive::new);
    Codec<Double> DOUBLE = of(JsonElement::getAsDouble, JsonPrimitive::new);
    Codec<Integer> INTEGER = of(JsonElement::getAsInt, JsonPrimitive::new);
    Codec<Float> FLOAT = of(JsonElement::getAsFloat, JsonPrimitive::new);
    Codec<Boolean> BOOLEAN = of(JsonElement::getAsBoolean, JsonPrimitive::new);
    Codec<String[]> STRING_ARRAY = of(json -> {
        JsonArray array = json.getAsJsonArray();
        String[] values = new String[array.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsString();
        return values;
    }, values -> {
        JsonArray array = new JsonArray();
        for (String value : values) array.add(value);
        return array;
    });

    T decode(JsonElement json);

    JsonElement encode(T value);

    static <T> Codec<T> of(Function<JsonElement, T> decoder, Function<T, JsonElement> encoder) {
        return new Codec<>() {
            public T decode(JsonElement json) { return decoder.apply(json); }
            public JsonElement encode(T value) { return encoder.apply(value); }
        };
    }
}
