// Stand-in for the game server's API (not the real server): who runs a command, and where replies go.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Set;

/** The sender is a player, or the console when it is null. */
public record CommandContext(PlayerRef sender, Set<String> senderGroups) {
    public void sendMessage(Message message) {
        if (sender == null) HytaleServer.print("[console] " + message.render());
        else sender.sendMessage(message);
    }

    public boolean isPlayer() {
        return sender != null;
    }
}
