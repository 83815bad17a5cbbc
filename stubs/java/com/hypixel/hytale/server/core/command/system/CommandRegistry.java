// Stand-in for the game server's API (not the real server): the registered commands.
package com.hypixel.hytale.server.core.command.system;

import java.util.ArrayList;
import java.util.List;

public final class CommandRegistry {
    private final List<AbstractCommand> commands = new ArrayList<>();

    public void registerCommand(AbstractCommand command) {
        commands.add(command);
    }

    public AbstractCommand find(String name) {
        return commands.stream().filter(command -> command.matches(name)).findFirst().orElse(null);
    }
}
