// Stand-in for the game server's API (not the real server): movement sent by a client.
package com.hypixel.hytale.protocol.packets.player;

import com.hypixel.hytale.protocol.MovementStates;
import com.hypixel.hytale.protocol.Packet;

public final class ClientMovement implements Packet {
    public MovementStates movementStates;

    public ClientMovement(MovementStates movementStates) {
        this.movementStates = movementStates;
    }
}
