// Stand-in for the game server's API (not the real server): chat text sent by a client.
package com.hypixel.hytale.protocol.packets.interface_;

import com.hypixel.hytale.protocol.Packet;

public final class ChatMessage implements Packet {
    public String message;

    public ChatMessage(String message) {
        this.message = message;
    }
}
