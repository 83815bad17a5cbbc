// Stand-in for the game server's API (not the real server): value checks run when a codec decodes.
package com.hypixel.hytale.codec.validation;

public final class Validators {
    private Validators() {}

    public static <T extends Comparable<T>> Validator<T> range(T min, T max) {
        return value -> {
            if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
                throw new IllegalArgumentException(value + " is not between " + min + " and " + max);
            }
        };
    }

    @FunctionalInterface
    public interface Validator<T> {
        void validate(T value);
    }
}
