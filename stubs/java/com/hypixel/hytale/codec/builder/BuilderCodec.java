// Stand-in for the game server's API (not the real server): builds an object from the keys of a JSON
// object, keeping the defaults of absent keys, and writes it back.
package com.hypixel.hytale.codec.builder;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.validation.Validators.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class BuilderCodec<T> implements Codec<T> {
    private final Class<T> type;
    private final Supplier<T> constructor;
    private final List<Field<T, ?>> fields;

    private BuilderCodec(Class<T> type, Supplier<T> constructor, List<Field<T, ?>> fields) {
        this.type = type;
        this.constructor = constructor;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> constructor) {
        return new Builder<>(type, constructor, List.of());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Builder<T> builder(Class<T> type, Supplier<T> constructor, BuilderCodec<? super T> parent) {
        return new Builder<>(type, constructor, (List) parent.fields);
    }

    public static <T> Builder<T> abstractBuilder(Class<T> type) {
        return new Builder<>(type, null, List.of());
    }

    @Override
    public T decode(JsonElement json) {
        if (constructor == null) throw new IllegalStateException(type.getSimpleName() + " is abstract");
        T value = constructor.get();
        JsonObject object = json == null || json.isJsonNull() ? new JsonObject() : json.getAsJsonObject();
        for (Field<T, ?> field : fields) field.decode(object, value);
        return value;
    }

    @Override
    public JsonElement encode(T value) {
        JsonObject object = new JsonObject();
        for (Field<T, ?> field : fields) field.encode(value, object);
        return object;
    }

    private record Field<T, F>(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter, List<Validator<? super F>> validators) {
        void decode(JsonObject object, T target) {
            JsonElement json = object.get(key.key());
            if (json == null || json.isJsonNull()) return;
            F value;
            try {
                value = key.codec().decode(json);
                for (Validator<? super F> validator : validators) validator.validate(value);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Invalid value for " + key.key() + ": " + e.getMessage(), e);
            }
            setter.accept(target, value);
        }

        void encode(T source, JsonObject object) {
            F value = getter.apply(source);
            object.add(key.key(), value == null ? JsonNull.INSTANCE : key.codec().encode(value));
        }
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final Supplier<T> constructor;
        private final List<Field<T, ?>> fields;

        private Builder(Class<T> type, Supplier<T> constructor, List<Field<T, ?>> parentFields) {
            this.type = type;
            this.constructor = constructor;
            this.fields = new ArrayList<>(parentFields);
        }

        public <F> FieldBuilder<T, F> append(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            return new FieldBuilder<>(this, key, setter, getter);
        }

        public Builder<T> documentation(String documentation) {
            return this;
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(type, constructor, List.copyOf(fields));
        }
    }

    public static final class FieldBuilder<T, F> {
        private final Builder<T> parent;
        private final KeyedCodec<F> key;
        private final BiConsumer<T, F> setter;
        private final Function<T, F> getter;
        private final List<Validator<? super F>> validators = new ArrayList<>();

        private FieldBuilder(Builder<T> parent, KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            this.parent = parent;
            this.key = key;
            this.setter = setter;
            this.getter = getter;
        }

        public FieldBuilder<T, F> addValidator(Validator<? super F> validator) {
            validators.add(validator);
            return this;
        }

        public Builder<T> add() {
            parent.fields.add(new Field<>(key, setter, getter, List.copyOf(validators)));
            return parent;
        }
    }
}
