// Stand-in for the game server's API (not the real server): one interaction a client started.
package com.hypixel.hytale.protocol.packets.interaction;

import com.hypixel.hytale.protocol.InteractionType;

public final class SyncInteractionChain {
    public InteractionType interactionType;
    public String itemInHandId;

    public SyncInteractionChain(InteractionType interactionType, String itemInHandId) {
        this.interactionType = interactionType;
        this.itemInHandId = itemInHandId;
    }
}
