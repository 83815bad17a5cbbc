// Stand-in for the game server's API (not the real server): the filters every inbound packet passes.
package com.hypixel.hytale.server.core.io.adapter;

import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PacketAdapters {
    private static final List<PlayerPacketFilter> INBOUND = new CopyOnWriteArrayList<>();

    private PacketAdapters() {}

    public static void registerInbound(PlayerPacketFilter filter) {
        INBOUND.add(filter);
    }

    /** True when a registered filter drops the packet. */
    public static boolean isFiltered(PlayerRef player, Packet packet) {
        return INBOUND.stream().anyMatch(filter -> filter.test(player, packet));
    }

    public static void clear() {
        INBOUND.clear();
    }
}
