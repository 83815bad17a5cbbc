// Stand-in for the game server's API (not the real server): one stat's value and bounds.
package com.hypixel.hytale.server.core.modules.entitystats;

public final class EntityStatValue {
    private final float min;
    private final float max;
    private float value;

    public EntityStatValue(float min, float max) {
        this.min = min;
        this.max = max;
        this.value = max;
    }

    public float get() {
        return value;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    void set(float value) {
        this.value = Math.clamp(value, min, max);
    }
}
