// Stand-in for the game server's API (not the real server): a codec bound to a JSON key.
package com.hypixel.hytale.codec;

public record KeyedCodec<T>(String key, Codec<T> codec) {
}
