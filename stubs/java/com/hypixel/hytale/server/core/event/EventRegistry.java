// Stand-in for the game server's API (not the real server): event subscriptions and dispatch.
package com.hypixel.hytale.server.core.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class EventRegistry {
    private final List<Subscription<?>> subscriptions = new ArrayList<>();

    public <E> void register(Class<E> type, Consumer<? super E> handler) {
        subscriptions.add(new Subscription<>(type, handler));
    }

    public <E> void registerGlobal(Class<E> type, Consumer<? super E> handler) {
        register(type, handler);
    }

    public void dispatch(Object event) {
        for (Subscription<?> subscription : List.copyOf(subscriptions)) subscription.offer(event);
    }

    private record Subscription<E>(Class<E> type, Consumer<? super E> handler) {
        void offer(Object event) {
            if (type.isInstance(event)) handler.accept(type.cast(event));
        }
    }
}
