// Stand-in for the game server's API (not the real server): a connected player, held as a component
// of the player's entity.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.io.PacketHandler;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class PlayerRef implements Component<EntityStore> {
    private static final ComponentType<EntityStore, PlayerRef> TYPE = ComponentType.of(PlayerRef.class, null, null, null);

    private final UUID uuid;
    private final String username;
    private final UUID worldUuid;
    private final PacketHandler packetHandler = new PacketHandler();
    private Ref<EntityStore> reference;

    public PlayerRef(String username, UUID worldUuid) {
        // In this stub the UUID is derived from the username, not from the player's account.
        this.uuid = UUID.nameUUIDFromBytes(("player:" + username).getBytes(StandardCharsets.UTF_8));
        this.username = username;
        this.worldUuid = worldUuid;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return TYPE;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public UUID getWorldUuid() {
        return worldUuid;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public void setReference(Ref<EntityStore> reference) {
        this.reference = reference;
    }

    public PacketHandler getPacketHandler() {
        return packetHandler;
    }

    public TransformComponent getTransform() {
        return reference.getStore().getComponent(reference, TransformComponent.getComponentType());
    }

    public void sendMessage(Message message) {
        // In this stub the message is printed to the server output instead of being sent to the
        // player's client.
        HytaleServer.print("[" + username + "] " + message.render());
    }
}
