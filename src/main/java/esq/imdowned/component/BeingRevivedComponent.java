/*
 * Marks a downed entity while a revive is underway and holds a reference back to the reviver. The
 * codec has no fields, so the reviver is not persisted and a decoded instance has a null reviver.
 * getComponentType returns null until setComponentType has stored the registered type.
 */
package esq.imdowned.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

/**
 * Marks a downed entity (player or NPC) as currently being worked on by a reviver.
 */
public class BeingRevivedComponent implements Component<EntityStore> {
    private static ComponentType<EntityStore, BeingRevivedComponent> componentType;

    public static ComponentType<EntityStore, BeingRevivedComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, BeingRevivedComponent> type) {
        componentType = type;
    }

    public static final BuilderCodec<BeingRevivedComponent> CODEC = BuilderCodec.builder(
            BeingRevivedComponent.class, BeingRevivedComponent::new
    ).build();

    /**
     * Null when the component is built by the no-argument constructor or by the codec. The revive
     * command passes the chosen reviver here.
     */
    @Nullable
    private Ref<EntityStore> reviver;

    public BeingRevivedComponent() {
        this.reviver = null;
    }

    public BeingRevivedComponent(Ref<EntityStore> reviver) {
        this.reviver = reviver;
    }

    /**
     * Used by clone; the copy shares the same reviver Ref object.
     */
    public BeingRevivedComponent(BeingRevivedComponent other) {
        this.reviver = other.reviver;
    }

    @Override
    @Nullable
    public Component<EntityStore> clone() {
        return new BeingRevivedComponent(this);
    }

    @Nullable
    public Ref<EntityStore> getReviver() {
        return reviver;
    }

    public void setReviver(@Nullable Ref<EntityStore> reviver) {
        this.reviver = reviver;
    }
}
