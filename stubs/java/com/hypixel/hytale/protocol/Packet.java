// Stand-in for the game server's API (not the real server): a message between client and server.
package com.hypixel.hytale.protocol;

public interface Packet {
}
