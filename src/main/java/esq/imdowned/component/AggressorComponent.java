/*
 * Records who or what caused an entity's downed state: a type string, a display name and an
 * optional entity reference. The codec persists only type and name, so source is runtime-only and
 * null after decoding. Type and name are never null, because decoding, the constructors and the
 * setters all map null to "ENVIRONMENT" and to the empty string.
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

public class AggressorComponent implements Component<EntityStore> {
    /**
     * Holds whatever setComponentType last stored and is null until then, so getComponentType only
     * yields a usable handle after that call.
     */
    private static ComponentType<EntityStore, AggressorComponent> componentType;

    public static ComponentType<EntityStore, AggressorComponent> getComponentType() {
        return componentType;
    }

    public static void setComponentType(ComponentType<EntityStore, AggressorComponent> type) {
        componentType = type;
    }

    /**
     * Missing or null values on decode fall back to the same defaults as the field initializers,
     * so an empty record decodes to type ENVIRONMENT with an empty name.
     */
    public static final BuilderCodec<AggressorComponent> CODEC = BuilderCodec.builder(AggressorComponent.class, AggressorComponent::new)
            .append(new KeyedCodec<>("AggressorType", Codec.STRING),
                    (data, value) -> data.type = value == null ? "ENVIRONMENT" : value,
                    data -> data.type)
            .add()
            .append(new KeyedCodec<>("AggressorName", Codec.STRING),
                    (data, value) -> data.name = value == null ? "" : value,
                    data -> data.name)
            .add()
            .build();

    private String type = "ENVIRONMENT";
    private String name = "";
    @Nullable
    private Ref<EntityStore> source;

    public AggressorComponent() {}

    public AggressorComponent(String type, String name, @Nullable Ref<EntityStore> source) {
        this.type = type == null ? "ENVIRONMENT" : type;
        this.name = name == null ? "" : name;
        this.source = source;
    }

    /**
     * Shallow copy: the clone shares the same source Ref object as the original.
     */
    public AggressorComponent(AggressorComponent other) {
        this.type = other.type;
        this.name = other.name;
        this.source = other.source;
    }

    @Override
    @Nullable
    public Component<EntityStore> clone() {
        return new AggressorComponent(this);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "ENVIRONMENT" : type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    @Nullable
    public Ref<EntityStore> getSource() {
        return source;
    }

    public void setSource(@Nullable Ref<EntityStore> source) {
        this.source = source;
    }
}
