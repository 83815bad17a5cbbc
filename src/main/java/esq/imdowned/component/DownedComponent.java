/*
 * Holds the per-entity state of a downed entity: a countdown with its starting length, a surrender
 * counter, who or what caused the downing, and two saved float values. Both the codec and the
 * no-arg constructor build from the same defaults. The copy constructor and clone let the
 * component store duplicate it. The aggressor reference is never encoded, so any instance built by
 * the codec starts with it null, and only the name and type strings persist.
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

public class DownedComponent implements Component<EntityStore> {

    /**
     * Counts down through decrementTimeLeft with no clamp, so it can go below zero; for example
     * 300 minus 0.05 gives 299.95.
     */
    private double timeLeft;
    private double maxDuration;
    /**
     * Starts at -1, so the first incrementSurrenderTicks call brings it to 0.
     */
    private int surrenderTicks;

    /**
     * Live entity handle that is left out of CODEC, so it does not survive encoding and stays null
     * until setAggressorRef is called.
     */
    @Nullable
    private Ref<EntityStore> aggressorRef;
    private String aggressorName = "";
    /**
     * The string setter and the codec setter both replace null with this default, so the field is
     * never null.
     */
    private String aggressorType = "ENVIRONMENT";
    private float savedJumpForce;
    private float savedSpeedBase;

    /**
     * Shared by all instances and null until setComponentType runs, so getComponentType returns
     * null before that call.
     */
    private static ComponentType<EntityStore, DownedComponent> componentType;

    public static ComponentType<EntityStore, DownedComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, DownedComponent> type) {
        componentType = type;
    }

    /**
     * Builds from the no-arg constructor, so a new instance starts with 300-second values and a
     * surrender count of -1. The two string setters turn a decoded null into "" or "ENVIRONMENT".
     */
    public static final BuilderCodec<DownedComponent> CODEC = BuilderCodec
            .builder(DownedComponent.class, DownedComponent::new)
            .append(
                    new KeyedCodec<>("DownedTimeLeft", Codec.DOUBLE),
                    (data, value) -> data.timeLeft = value,
                    data -> data.timeLeft)
            .add()
            .append(
                    new KeyedCodec<>("DownedMaxDuration", Codec.DOUBLE),
                    (data, value) -> data.maxDuration = value,
                    data -> data.maxDuration)
            .add()
            .append(
                    new KeyedCodec<>("DownedSurrenderTicks", Codec.INTEGER),
                    (data, value) -> data.surrenderTicks = value,
                    data -> data.surrenderTicks)
            .add()
            .append(
                    new KeyedCodec<>("DownedAggressorName", Codec.STRING),
                    (data, value) -> data.aggressorName = value == null ? "" : value,
                    data -> data.aggressorName)
            .add()
            .append(
                    new KeyedCodec<>("DownedAggressorType", Codec.STRING),
                    (data, value) -> data.aggressorType = value == null ? "ENVIRONMENT" : value,
                    data -> data.aggressorType)
            .add()
            .append(
                    new KeyedCodec<>("DownedSavedJumpForce", Codec.FLOAT),
                    (data, value) -> data.savedJumpForce = value,
                    data -> data.savedJumpForce)
            .add()
            .append(
                    new KeyedCodec<>("DownedSavedSpeedBase", Codec.FLOAT),
                    (data, value) -> data.savedSpeedBase = value,
                    data -> data.savedSpeedBase)
            .add()
            .build();

    /**
     * Sets both the remaining time and its maximum to 300.0.
     */
    public DownedComponent() {
        this(300.0, 300.0);
    }

    public DownedComponent(double timeLeft, double maxDuration) {
        this.timeLeft = timeLeft;
        this.maxDuration = maxDuration;
        this.surrenderTicks = -1;
        this.aggressorRef = null;
        this.aggressorName = "";
        this.aggressorType = "ENVIRONMENT";
        // Fixed starting values for the two saved floats, kept until a setter or the codec
        // replaces them.
        this.savedJumpForce = 0.42f;
        this.savedSpeedBase = 4.317f;
    }

    /**
     * Copies every field, including the aggressor reference itself, so the copy and the source
     * point at the same Ref object.
     */
    public DownedComponent(DownedComponent other) {
        this.timeLeft = other.timeLeft;
        this.maxDuration = other.maxDuration;
        this.surrenderTicks = other.surrenderTicks;
        this.aggressorRef = other.aggressorRef;
        this.aggressorName = other.aggressorName;
        this.aggressorType = other.aggressorType;
        this.savedJumpForce = other.savedJumpForce;
        this.savedSpeedBase = other.savedSpeedBase;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        return new DownedComponent(this);
    }

    public double getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(double timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void decrementTimeLeft(double delta) {
        this.timeLeft -= delta;
    }

    public double getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(double maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getSurrenderTicks() {
        return surrenderTicks;
    }

    public void setSurrenderTicks(int surrenderTicks) {
        this.surrenderTicks = surrenderTicks;
    }

    public void incrementSurrenderTicks() {
        this.surrenderTicks++;
    }

    @Nullable
    public Ref<EntityStore> getAggressorRef() {
        return aggressorRef;
    }

    public void setAggressorRef(@Nullable Ref<EntityStore> aggressorRef) {
        this.aggressorRef = aggressorRef;
    }

    public String getAggressorName() {
        return aggressorName;
    }

    /**
     * Maps null to an empty string, so callers can read the name without a null check.
     */
    public void setAggressorName(String aggressorName) {
        this.aggressorName = aggressorName == null ? "" : aggressorName;
    }

    public String getAggressorType() {
        return aggressorType;
    }

    public void setAggressorType(String aggressorType) {
        this.aggressorType = aggressorType == null ? "ENVIRONMENT" : aggressorType;
    }

    public float getSavedJumpForce() {
        return savedJumpForce;
    }

    public void setSavedJumpForce(float savedJumpForce) {
        this.savedJumpForce = savedJumpForce;
    }

    public float getSavedSpeedBase() {
        return savedSpeedBase;
    }

    public void setSavedSpeedBase(float savedSpeedBase) {
        this.savedSpeedBase = savedSpeedBase;
    }
}
