// Stand-in for the game server's API (not the real server): the animation each entity plays, per slot.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.AnimationSlot;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class AnimationUtils {
    private static final Map<Ref<EntityStore>, Map<AnimationSlot, String>> PLAYING = new WeakHashMap<>();

    private AnimationUtils() {}

    public static void playAnimation(Ref<EntityStore> ref, AnimationSlot slot, String animationSet, String animation, boolean sendToSelf, ComponentAccessor<EntityStore> accessor) {
        if (animation == null) stopAnimation(ref, slot, sendToSelf, accessor);
        else PLAYING.computeIfAbsent(ref, r -> new EnumMap<>(AnimationSlot.class)).put(slot, animation);
    }

    public static void stopAnimation(Ref<EntityStore> ref, AnimationSlot slot, boolean sendToSelf, ComponentAccessor<EntityStore> accessor) {
        Map<AnimationSlot, String> slots = PLAYING.get(ref);
        if (slots != null) slots.remove(slot);
    }

    public static Map<AnimationSlot, String> getPlaying(Ref<EntityStore> ref) {
        return PLAYING.getOrDefault(ref, Map.of());
    }
}
