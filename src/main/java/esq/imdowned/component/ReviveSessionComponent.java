/*
 * Tracks one revive in progress: the target entity, the progress built up so far, the duration it
 * is measured against, and a source id that falls back to "crouch". The codec persists progress,
 * duration and source id but not the target reference, so a decoded session always has a null
 * target until setTarget is called.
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

public class ReviveSessionComponent implements Component<EntityStore> {

    @Nullable
    private Ref<EntityStore> target;
    private double progress;
    private double duration;
    private String sourceId = "crouch";

    /**
     * Static and unset until setComponentType runs, so getComponentType returns null before
     * registration.
     */
    private static ComponentType<EntityStore, ReviveSessionComponent> componentType;

    public static ComponentType<EntityStore, ReviveSessionComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, ReviveSessionComponent> type) {
        componentType = type;
    }

    /**
     * Starts from the no-arg constructor, so a decoded session has the 120.0 duration and "crouch"
     * until encoded values replace them, and a null source id decodes as "crouch".
     */
    public static final BuilderCodec<ReviveSessionComponent> CODEC = BuilderCodec
            .builder(ReviveSessionComponent.class, ReviveSessionComponent::new)
            .append(
                    new KeyedCodec<>("ReviveSessionProgress", Codec.DOUBLE),
                    (data, value) -> data.progress = value,
                    data -> data.progress)
            .add()
            .append(
                    new KeyedCodec<>("ReviveSessionDuration", Codec.DOUBLE),
                    (data, value) -> data.duration = value,
                    data -> data.duration)
            .add()
            .append(
                    new KeyedCodec<>("ReviveSessionSourceId", Codec.STRING),
                    (data, value) -> data.sourceId = value == null ? "crouch" : value,
                    data -> data.sourceId)
            .add()
            .build();

    /**
     * Default session with a 120.0 duration, "crouch" as its source, zero progress and no target.
     */
    public ReviveSessionComponent() {
        this(120.0, "crouch");
    }

    /**
     * Always resets progress to 0.0 and target to null, whatever the duration given.
     */
    public ReviveSessionComponent(double duration, String sourceId) {
        this.target = null;
        this.progress = 0.0;
        this.duration = duration;
        this.sourceId = sourceId;
    }

    /**
     * Copies the target reference itself, so a clone points at the same target Ref object.
     */
    public ReviveSessionComponent(ReviveSessionComponent other) {
        this.target = other.target;
        this.progress = other.progress;
        this.duration = other.duration;
        this.sourceId = other.sourceId;
    }

    @Nullable
    @Override
    public Component<EntityStore> clone() {
        return new ReviveSessionComponent(this);
    }

    @Nullable
    public Ref<EntityStore> getTarget() {
        return target;
    }

    public void setTarget(@Nullable Ref<EntityStore> target) {
        this.target = target;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    /**
     * Adds with no upper bound, so progress can pass duration; for example, two calls with 0.5
     * starting from 0.0 give 1.0.
     */
    public void incrementProgress(double delta) {
        this.progress += delta;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * A null argument becomes "crouch", the same fallback the codec uses.
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId == null ? "crouch" : sourceId;
    }
}
