/*
 * Sits on the carrier and holds the carried entity's reference plus a speed value. Only speed is
 * serialized, under the key CarrySessionSpeed. The target is runtime-only and stays null after
 * construction or decoding until setTarget is called. The no-argument constructor, which the codec
 * also uses, starts speed at 0.5, and a decoded CarrySessionSpeed value then overwrites it.
 */
package esq.imdowned.component;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

/**
 * In-progress carry state on the carrier.
 */
public class CarrySessionComponent implements Component<EntityStore> {
    private static ComponentType<EntityStore, CarrySessionComponent> componentType;

    public static ComponentType<EntityStore, CarrySessionComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, CarrySessionComponent> type) {
        componentType = type;
    }

    public static final BuilderCodec<CarrySessionComponent> CODEC = BuilderCodec.builder(
                    CarrySessionComponent.class, CarrySessionComponent::new)
            .append(new KeyedCodec<>("CarrySessionSpeed", Codec.DOUBLE),
                    (d, v) -> d.speed = v,
                    d -> d.speed)
            .add()
            .build();

    @Nullable
    private Ref<EntityStore> target;
    /**
     * There is no range check: any value given to the constructor, setSpeed or the codec is stored
     * as is.
     */
    private double speed;

    public CarrySessionComponent() {
        this(0.5);
    }

    public CarrySessionComponent(double speed) {
        this.target = null;
        this.speed = speed;
    }

    /**
     * Used by clone; speed is copied and the target Ref object is shared with the original.
     */
    public CarrySessionComponent(CarrySessionComponent other) {
        this.target = other.target;
        this.speed = other.speed;
    }

    @Override
    @Nullable
    public Component<EntityStore> clone() {
        return new CarrySessionComponent(this);
    }

    @Nullable
    public Ref<EntityStore> getTarget() {
        return target;
    }

    public void setTarget(@Nullable Ref<EntityStore> target) {
        this.target = target;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
