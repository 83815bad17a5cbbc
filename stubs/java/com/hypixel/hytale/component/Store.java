// Stand-in for the game server's API (not the real server): holds the entities of one world, runs
// the systems registered on it and applies command buffers.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.component.system.RefChangeSystem;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public final class Store<ECS_TYPE> implements ComponentAccessor<ECS_TYPE> {
    private final ECS_TYPE externalData;
    private final Map<Ref<ECS_TYPE>, Map<ComponentType<ECS_TYPE, ?>, Component<ECS_TYPE>>> entities = new LinkedHashMap<>();
    private final List<ISystem<ECS_TYPE>> systems = new ArrayList<>();

    public Store(ECS_TYPE externalData) {
        this.externalData = externalData;
    }

    public ECS_TYPE getExternalData() {
        return externalData;
    }

    // --- Entities ---

    /** Creates an entity holding the given components at once, with no change callbacks. */
    public Ref<ECS_TYPE> addEntity(String name, Map<ComponentType<ECS_TYPE, ?>, Component<ECS_TYPE>> components) {
        Ref<ECS_TYPE> ref = new Ref<>(this, name);
        entities.put(ref, new LinkedHashMap<>(components));
        return ref;
    }

    /** Removes the entity with no change callbacks; its ref turns invalid. */
    public void removeEntity(Ref<ECS_TYPE> ref) {
        entities.remove(ref);
        ref.invalidate();
    }

    public List<Ref<ECS_TYPE>> getEntities() {
        return new ArrayList<>(entities.keySet());
    }

    /** The components an entity holds, in the order they were added. */
    public Map<ComponentType<ECS_TYPE, ?>, Component<ECS_TYPE>> getComponents(Ref<ECS_TYPE> ref) {
        Map<ComponentType<ECS_TYPE, ?>, Component<ECS_TYPE>> components = entities.get(ref);
        return components == null ? Map.of() : new LinkedHashMap<>(components);
    }

    public Archetype<ECS_TYPE> getArchetype(Ref<ECS_TYPE> ref) {
        return new Archetype<>(new LinkedHashSet<>(getComponents(ref).keySet()));
    }

    // --- Components ---

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Component<ECS_TYPE>> T getComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        Map<ComponentType<ECS_TYPE, ?>, Component<ECS_TYPE>> components = entities.get(ref);
        return components == null ? null : (T) components.get(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Component<ECS_TYPE>> void addComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type, T component) {
        Map<ComponentType<ECS_TYPE, ?>, Component<ECS_TYPE>> components = entities.get(ref);
        if (components == null) throw new IllegalStateException("entity " + ref + " is gone");
        T old = (T) components.put(type, component);
        for (RefChangeSystem<ECS_TYPE, T> system : changeSystems(ref, type)) {
            CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
            if (old == null) system.onComponentAdded(ref, component, this, buffer);
            else system.onComponentSet(ref, old, component, this, buffer);
            buffer.apply();
        }
    }

    @Override
    public <T extends Component<ECS_TYPE>> void removeComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        tryRemoveComponent(ref, type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Component<ECS_TYPE>> boolean tryRemoveComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        Map<ComponentType<ECS_TYPE, ?>, Component<ECS_TYPE>> components = entities.get(ref);
        if (components == null || !components.containsKey(type)) return false;
        List<RefChangeSystem<ECS_TYPE, T>> listeners = changeSystems(ref, type);
        T old = (T) components.remove(type);
        for (RefChangeSystem<ECS_TYPE, T> system : listeners) {
            CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
            system.onComponentRemoved(ref, old, this, buffer);
            buffer.apply();
        }
        return true;
    }

    public <T extends Component<ECS_TYPE>> void ensureComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        ensureAndGetComponent(ref, type);
    }

    @Override
    public <T extends Component<ECS_TYPE>> T ensureAndGetComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        T component = getComponent(ref, type);
        if (component == null) {
            component = type.newInstance();
            addComponent(ref, type, component);
        }
        return component;
    }

    public void forEachChunk(BiConsumer<ArchetypeChunk<ECS_TYPE>, CommandBuffer<ECS_TYPE>> consumer) {
        CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
        for (Ref<ECS_TYPE> ref : getEntities()) {
            // Each entity is passed in a chunk of its own, where the real server groups every
            // entity of one archetype into a chunk. All entities in one call share a single
            // buffer, and it is applied after the whole loop.
            if (ref.isValid()) consumer.accept(new ArchetypeChunk<>(this, List.of(ref)), buffer);
        }
        buffer.apply();
    }

    // --- Systems ---

    public void registerSystem(ISystem<ECS_TYPE> system) {
        systems.add(system);
    }

    /** One world tick: every ticking system in registration order, each followed by its buffer. */
    public void tick(float dt) {
        for (ISystem<ECS_TYPE> system : List.copyOf(systems)) {
            if (!(system instanceof EntityTickingSystem<ECS_TYPE> ticking)) continue;
            CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
            for (Ref<ECS_TYPE> ref : getEntities()) {
                if (ref.isValid() && ticking.getQuery().test(getArchetype(ref))) {
                    // The index is always 0 and the chunk holds only this entity, where the real
                    // server hands a system chunks of many entities with an index for each. Code
                    // that loops over a chunk's size therefore sees one entity per call here.
                    ticking.tick(dt, 0, new ArchetypeChunk<>(this, List.of(ref)), this, buffer);
                }
            }
            buffer.apply();
        }
    }

    /** Raises an event on one entity: each matching event system in dependency order. */
    @SuppressWarnings("unchecked")
    public <E> void invoke(Ref<ECS_TYPE> ref, E event) {
        for (ISystem<ECS_TYPE> system : sorted(event.getClass())) {
            if (!ref.isValid() || !system.getQuery().test(getArchetype(ref))) continue;
            CommandBuffer<ECS_TYPE> buffer = new CommandBuffer<>(this);
            ((EntityEventSystem<ECS_TYPE, E>) system).handle(0, new ArchetypeChunk<>(this, List.of(ref)), this, buffer, event);
            buffer.apply();
        }
    }

    private List<ISystem<ECS_TYPE>> sorted(Class<?> eventType) {
        List<ISystem<ECS_TYPE>> pending = new ArrayList<>();
        for (ISystem<ECS_TYPE> system : systems) {
            if (system instanceof EntityEventSystem<ECS_TYPE, ?> events && events.getEventType().isAssignableFrom(eventType)) pending.add(system);
        }
        List<ISystem<ECS_TYPE>> order = new ArrayList<>();
        while (!pending.isEmpty()) {
            ISystem<ECS_TYPE> next = pending.stream().filter(a -> pending.stream().noneMatch(b -> b != a && mustPrecede(b, a))).findFirst().orElse(pending.get(0));
            pending.remove(next);
            order.add(next);
        }
        return order;
    }

    private static <S> boolean mustPrecede(ISystem<S> first, ISystem<S> second) {
        for (Dependency<S> dependency : first.getDependencies()) {
            if (dependency.getOrder() == Order.BEFORE && dependency.names(second)) return true;
        }
        for (Dependency<S> dependency : second.getDependencies()) {
            if (dependency.getOrder() == Order.AFTER && dependency.names(first)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private <T extends Component<ECS_TYPE>> List<RefChangeSystem<ECS_TYPE, T>> changeSystems(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        List<RefChangeSystem<ECS_TYPE, T>> matching = new ArrayList<>();
        Archetype<ECS_TYPE> archetype = getArchetype(ref);
        for (ISystem<ECS_TYPE> system : systems) {
            if (system instanceof RefChangeSystem<ECS_TYPE, ?> change && change.componentType() == type
                    && (change.getQuery() == null || change.getQuery().test(archetype))) {
                matching.add((RefChangeSystem<ECS_TYPE, T>) change);
            }
        }
        return matching;
    }
}
