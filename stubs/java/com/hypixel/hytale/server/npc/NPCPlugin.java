// Stand-in for the game server's API (not the real server): NPC roles from the asset pack's
// roles/ID.json, their validation and spawning.
package com.hypixel.hytale.server.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hypixel.hytale.assetstore.AssetMap;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.AssetPack;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.asset.builder.Builder;
import com.hypixel.hytale.server.npc.asset.builder.BuilderInfo;
import com.hypixel.hytale.server.npc.asset.builder.RoleBuilder;
import com.hypixel.hytale.server.npc.entities.NPCEntity;
import com.hypixel.hytale.server.npc.role.Role;

import it.unimi.dsi.fastutil.Pair;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.joml.Vector3d;
import org.joml.Vector3f;

public final class NPCPlugin {
    private static final NPCPlugin INSTANCE = new NPCPlugin();

    private final AssetMap<BuilderInfo> roles = new AssetMap<>(this::read);
    private final Map<Integer, RoleBuilder> validRoles = new HashMap<>();
    private int nextIndex;

    public static NPCPlugin get() {
        return INSTANCE;
    }

    /** The role's index, or -1 when the asset pack has no such role. */
    public int getIndex(String name) {
        return roles.getIndex(name);
    }

    public void forceValidation(int index) {
        validRoles.remove(index);
    }

    public BuilderInfo getRoleBuilderInfo(int index) {
        return roles.getAsset(index);
    }

    /** A role needs an Appearance; MaxHealth, when given, must be positive. */
    public boolean testAndValidateRole(BuilderInfo info) {
        JsonObject json = info.json();
        JsonElement appearance = json.get("Appearance");
        float maxHealth = json.has("MaxHealth") ? json.get("MaxHealth").getAsFloat() : 100f;
        if (appearance == null || appearance.getAsString().isBlank() || maxHealth <= 0) return false;
        boolean spawnable = !json.has("Spawnable") || json.get("Spawnable").getAsBoolean();
        validRoles.put(info.index(), new RoleBuilder(appearance.getAsString(), spawnable, maxHealth));
        return true;
    }

    public Builder<Role> tryGetCachedValidRole(int index) {
        return validRoles.get(index);
    }

    /**
     * This stub ignores the model and gives the new entity only the NPC component plus the base
     * components.
     */
    public Pair<Ref<EntityStore>, NPCEntity> spawnEntity(Store<EntityStore> store, int roleIndex, Vector3d position, Vector3f rotation, Model model, Consumer<NPCEntity> onSpawned) {
        RoleBuilder role = validRoles.get(roleIndex);
        if (role == null) return null;
        NPCEntity npc = new NPCEntity();
        Map<ComponentType<EntityStore, ?>, Component<EntityStore>> components = new LinkedHashMap<>();
        components.put(NPCEntity.getComponentType(), npc);
        components.putAll(HytaleServer.baseComponents(position, rotation, role.maxHealth()));
        Ref<EntityStore> ref = store.addEntity(HytaleServer.current().nextNpcName(), components);
        if (onSpawned != null) onSpawned.accept(npc);
        return Pair.of(ref, npc);
    }

    private BuilderInfo read(String name) {
        JsonObject json = AssetPack.readJson("roles/" + name + ".json");
        return json == null ? null : new BuilderInfo(nextIndex++, name, json);
    }
}
