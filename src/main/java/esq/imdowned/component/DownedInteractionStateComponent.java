/*
 * Records five values taken when the component is built: three flags and two nullable strings. All
 * fields are final with no setters, so a changed value needs a new instance. No codec is defined
 * here, and clone builds a fresh instance with the same five values.
 */
package esq.imdowned.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

public final class DownedInteractionStateComponent implements Component<EntityStore> {

    /**
     * Static and null until setComponentType is called, so lookups through getComponentType fail
     * before that call.
     */
    private static ComponentType<EntityStore, DownedInteractionStateComponent> componentType;

    private final boolean hadInteractions;
    private final boolean hadInteractable;
    private final boolean previousOverrideAll;

    @Nullable
    private final String previousUseInteractionId;

    @Nullable
    private final String previousInteractionHint;

    public static ComponentType<EntityStore, DownedInteractionStateComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, DownedInteractionStateComponent> type) {
        componentType = type;
    }

    /**
     * Default instance with all three flags false and both strings null.
     */
    public DownedInteractionStateComponent() {
        this(false, false, false, null, null);
    }

    public DownedInteractionStateComponent(
        boolean hadInteractions,
        boolean hadInteractable,
        boolean previousOverrideAll,
        @Nullable String previousUseInteractionId,
        @Nullable String previousInteractionHint
    ) {
        this.hadInteractions = hadInteractions;
        this.hadInteractable = hadInteractable;
        this.previousOverrideAll = previousOverrideAll;
        this.previousUseInteractionId = previousUseInteractionId;
        this.previousInteractionHint = previousInteractionHint;
    }

    public boolean hadInteractions() {
        return hadInteractions;
    }

    public boolean hadInteractable() {
        return hadInteractable;
    }

    public boolean previousOverrideAll() {
        return previousOverrideAll;
    }

    @Nullable
    public String previousUseInteractionId() {
        return previousUseInteractionId;
    }

    @Nullable
    public String previousInteractionHint() {
        return previousInteractionHint;
    }

    /**
     * Every field is a boolean or an immutable String, so a field-by-field copy is enough for an
     * independent clone.
     */
    @Override
    public Component<EntityStore> clone() {
        return new DownedInteractionStateComponent(
            this.hadInteractions,
            this.hadInteractable,
            this.previousOverrideAll,
            this.previousUseInteractionId,
            this.previousInteractionHint
        );
    }
}
