// Stand-in for the game server's API (not the real server): the connection to a player's client; it
// keeps what was written for the console to show.
package com.hypixel.hytale.server.core.io;

import com.hypixel.hytale.protocol.Packet;

import java.util.ArrayList;
import java.util.List;

public final class PacketHandler {
    private final List<Packet> written = new ArrayList<>();

    public void writeNoCache(Packet packet) {
        written.add(packet);
    }

    public List<Packet> getWritten() {
        return written;
    }
}
