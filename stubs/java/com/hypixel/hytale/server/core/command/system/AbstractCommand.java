// Stand-in for the game server's API (not the real server): a command with its aliases, subcommands
// and permission groups.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCommand {
    private final String name;
    private final String description;
    private final List<String> aliases = new ArrayList<>();
    private final List<String> permissionGroups = new ArrayList<>();
    private final Map<String, AbstractCommand> subCommands = new LinkedHashMap<>();
    private AbstractCommand parent;

    protected AbstractCommand(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public void addAliases(String... names) {
        Collections.addAll(aliases, names);
    }

    public void setPermissionGroups(String... groups) {
        permissionGroups.clear();
        Collections.addAll(permissionGroups, groups);
    }

    public void addSubCommand(AbstractCommand command) {
        command.parent = this;
        subCommands.put(command.name, command);
    }

    public boolean matches(String input) {
        return name.equalsIgnoreCase(input) || aliases.stream().anyMatch(input::equalsIgnoreCase);
    }

    /** Runs the command or the subcommand its first argument names, if the sender may. */
    public void dispatch(CommandContext ctx, List<String> args) {
        if (!args.isEmpty()) {
            for (AbstractCommand sub : subCommands.values()) {
                if (sub.matches(args.get(0))) {
                    sub.dispatch(ctx, args.subList(1, args.size()));
                    return;
                }
            }
        }
        if (!isAllowed(ctx)) {
            ctx.sendMessage(Message.raw("You do not have permission to use /" + path() + "."));
            return;
        }
        execute(ctx, args);
    }

    protected void execute(CommandContext ctx, List<String> args) {
        ctx.sendMessage(Message.raw("Usage: /" + path() + " <" + String.join("|", subCommands.keySet()) + ">"));
        for (AbstractCommand sub : subCommands.values()) {
            ctx.sendMessage(Message.raw("  " + sub.name + " - " + Message.translation(sub.description).render()));
        }
    }

    /** The console may run everything; a player needs a group set on this command or a parent. */
    private boolean isAllowed(CommandContext ctx) {
        if (!ctx.isPlayer()) return true;
        Set<String> groups = new HashSet<>();
        for (AbstractCommand command = this; command != null; command = command.parent) groups.addAll(command.permissionGroups);
        return groups.isEmpty() || groups.stream().anyMatch(ctx.senderGroups()::contains);
    }

    private String path() {
        return parent == null ? name : parent.path() + " " + name;
    }
}
