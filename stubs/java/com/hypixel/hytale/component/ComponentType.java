// Stand-in for the game server's API (not the real server): a registered kind of component. One
// instance a class for the life of the JVM, so queries built from it stay valid across restarts.
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.query.Query;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class ComponentType<ECS_TYPE, T extends Component<ECS_TYPE>> implements Query<ECS_TYPE> {
    private static final Map<Class<?>, ComponentType<?, ?>> TYPES = new ConcurrentHashMap<>();

    private final Class<T> typeClass;
    private volatile String id;
    private volatile BuilderCodec<T> codec;
    private volatile Supplier<T> supplier;

    private ComponentType(Class<T> typeClass) {
        this.typeClass = typeClass;
    }

    @SuppressWarnings("unchecked")
    public static <S, T extends Component<S>> ComponentType<S, T> of(Class<T> typeClass, String id, BuilderCodec<T> codec, Supplier<T> supplier) {
        ComponentType<S, T> type = (ComponentType<S, T>) TYPES.computeIfAbsent(typeClass, k -> new ComponentType<S, T>(typeClass));
        type.id = id;
        type.codec = codec;
        type.supplier = supplier != null ? supplier : codec != null ? () -> codec.decode(null) : null;
        return type;
    }

    /** The type registered with this id and a codec, or null. */
    public static ComponentType<?, ?> byId(String id) {
        return TYPES.values().stream().filter(type -> id.equals(type.id) && type.codec != null).findFirst().orElse(null);
    }

    public String getId() {
        return id;
    }

    public BuilderCodec<T> getCodec() {
        return codec;
    }

    public T newInstance() {
        if (supplier == null) throw new IllegalStateException(typeClass.getSimpleName() + " has no constructor registered");
        return supplier.get();
    }

    @Override
    public boolean test(Archetype<ECS_TYPE> archetype) {
        return archetype.contains(this);
    }

    @Override
    public String toString() {
        return typeClass.getSimpleName();
    }
}
