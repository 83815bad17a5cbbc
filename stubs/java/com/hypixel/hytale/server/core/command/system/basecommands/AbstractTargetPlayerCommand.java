// Stand-in for the game server's API (not the real server): a command whose argument names a player.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

public abstract class AbstractTargetPlayerCommand extends AbstractCommand {
    protected AbstractTargetPlayerCommand(String name, String description) {
        super(name, description);
    }

    @Override
    protected void execute(CommandContext ctx, List<String> args) {
        PlayerRef target = args.isEmpty() ? null : Universe.get().getPlayerByName(args.get(0));
        if (target == null) {
            ctx.sendMessage(Message.raw("No player named " + (args.isEmpty() ? "(none)" : args.get(0)) + " is online."));
            return;
        }
        Ref<EntityStore> ref = target.getReference();
        Store<EntityStore> store = ref.getStore();
        execute(ctx, ctx.isPlayer() ? ctx.sender().getReference() : null, ref, target, store.getExternalData().getWorld(), store);
    }

    protected abstract void execute(CommandContext ctx, Ref<EntityStore> sourceRef, Ref<EntityStore> ref, PlayerRef playerRef, World world, Store<EntityStore> store);
}
