/*
 * Reports a targeted player's downed state to the command sender, and this subcommand also sets
 * the hytale:WorldEditor permission group. Without a DownedComponent it sends a not-down message
 * with the player's name. Otherwise it sends the remaining time and surrender ticks, read straight
 * from the component.
 */
package esq.imdowned.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractTargetPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.component.DownedComponent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StatusSubCommand extends AbstractTargetPlayerCommand {

    public StatusSubCommand() {
        super("status", "imdowned.command.status.desc");
        this.setPermissionGroups("hytale:WorldEditor");
    }

    @Override
    protected void execute(@Nonnull CommandContext ctx,
                           @Nullable Ref<EntityStore> sourceRef,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world,
                           @Nonnull Store<EntityStore> store) {
        // Only the presence of DownedComponent decides whether the player counts as down; no other
        // component is consulted.
        DownedComponent downed = store.getComponent(ref, DownedComponent.getComponentType());
        if (downed == null) {
            ctx.sendMessage(Message.translation("imdowned.command.status.not_down")
                    .param("player", playerRef.getUsername()));
            return;
        }

        // The values are passed unformatted as the parameters player, time and surrender, so the
        // translation text must use these names.
        ctx.sendMessage(Message.translation("imdowned.command.status.down")
                .param("player", playerRef.getUsername())
                .param("time", downed.getTimeLeft())
                .param("surrender", downed.getSurrenderTicks()));
    }
}
