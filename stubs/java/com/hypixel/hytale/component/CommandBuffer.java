// Stand-in for the game server's API (not the real server): queues component changes and applies
// them later, in order; its reads see the store.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandBuffer<ECS_TYPE> implements ComponentAccessor<ECS_TYPE> {
    private final Store<ECS_TYPE> store;
    private final List<Runnable> commands = new ArrayList<>();
    private final Map<List<Object>, Component<ECS_TYPE>> pendingAdds = new HashMap<>();

    public CommandBuffer(Store<ECS_TYPE> store) {
        this.store = store;
    }

    @Override
    public <T extends Component<ECS_TYPE>> T getComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        return store.getComponent(ref, type);
    }

    @Override
    public <T extends Component<ECS_TYPE>> void addComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type, T component) {
        pendingAdds.put(List.of(ref, type), component);
        commands.add(() -> {
            if (ref.isValid()) store.addComponent(ref, type, component);
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Component<ECS_TYPE>> T ensureAndGetComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        T component = store.getComponent(ref, type);
        if (component == null) component = (T) pendingAdds.get(List.of(ref, type));
        if (component == null) {
            component = type.newInstance();
            addComponent(ref, type, component);
        }
        return component;
    }

    @Override
    public <T extends Component<ECS_TYPE>> void removeComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        tryRemoveComponent(ref, type);
    }

    @Override
    public <T extends Component<ECS_TYPE>> boolean tryRemoveComponent(Ref<ECS_TYPE> ref, ComponentType<ECS_TYPE, T> type) {
        pendingAdds.remove(List.of(ref, type));
        commands.add(() -> store.tryRemoveComponent(ref, type));
        return store.getComponent(ref, type) != null;
    }

    /** Runs the queued changes in the order they were queued. */
    public void apply() {
        for (int i = 0; i < commands.size(); i++) commands.get(i).run();
        commands.clear();
        pendingAdds.clear();
    }
}
