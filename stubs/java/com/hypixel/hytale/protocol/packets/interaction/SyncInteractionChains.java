// Stand-in for the game server's API (not the real server): the interactions a client sent at once.
package com.hypixel.hytale.protocol.packets.interaction;

import com.hypixel.hytale.protocol.Packet;

public final class SyncInteractionChains implements Packet {
    public SyncInteractionChain[] updates;

    public SyncInteractionChains(SyncInteractionChain... updates) {
        this.updates = updates;
    }
}
