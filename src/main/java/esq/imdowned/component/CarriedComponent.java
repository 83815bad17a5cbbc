/*
 * Marks a downed entity while another entity carries it and holds a reference to the carrier. The
 * codec stores nothing, so a decoded instance has a null carrier. The revive command checks only
 * for this component's presence when it refuses to revive a carried entity.
 */
package esq.imdowned.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

/**
 * Marks a downed entity (player or NPC) as currently being carried by a carrier.
 */
public class CarriedComponent implements Component<EntityStore> {
    private static ComponentType<EntityStore, CarriedComponent> componentType;

    public static ComponentType<EntityStore, CarriedComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, CarriedComponent> type) {
        componentType = type;
    }

    public static final BuilderCodec<CarriedComponent> CODEC = BuilderCodec.builder(
            CarriedComponent.class, CarriedComponent::new
    ).build();

    /**
     * Null after the no-argument constructor or decoding, so getCarrier may return null.
     */
    @Nullable
    private Ref<EntityStore> carrier;

    public CarriedComponent() {
        this.carrier = null;
    }

    public CarriedComponent(Ref<EntityStore> carrier) {
        this.carrier = carrier;
    }

    /**
     * Used by clone; the copy points at the same carrier Ref object.
     */
    public CarriedComponent(CarriedComponent other) {
        this.carrier = other.carrier;
    }

    @Override
    @Nullable
    public Component<EntityStore> clone() {
        return new CarriedComponent(this);
    }

    @Nullable
    public Ref<EntityStore> getCarrier() {
        return carrier;
    }

    public void setCarrier(@Nullable Ref<EntityStore> carrier) {
        this.carrier = carrier;
    }
}
