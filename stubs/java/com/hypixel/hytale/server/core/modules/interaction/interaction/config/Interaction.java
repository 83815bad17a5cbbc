// Stand-in for the game server's API (not the real server): the base of interaction types, decoded
// by the type id their JSON names.
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.codec.lookup.CodecMapCodec;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;

public abstract class Interaction {
    public static final CodecMapCodec<Interaction> CODEC = new CodecMapCodec<>("Type");

    public abstract void run(InteractionType type, InteractionContext context);
}
