/*
 * Puts a targeted player into the downed state. If a DownedComponent is already present it
 * refuses. Otherwise it attaches one using the configured default duration, registers the player's
 * UUID with DownedInputSystem, fires the player-downed API event and applies DownedEffect. The
 * result message goes to the target player, not to the command sender.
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

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.effect.DownedEffect;
import esq.imdowned.system.DownedInputSystem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DownSubCommand extends AbstractTargetPlayerCommand {

    public DownSubCommand() {
        super("down", "imdowned.command.down.desc");
    }

    @Override
    protected void execute(@Nonnull CommandContext ctx,
                           @Nullable Ref<EntityStore> sourceRef,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world,
                           @Nonnull Store<EntityStore> store) {
        // The existing component is the only guard against downing a player twice; when it is
        // found, nothing else in the method runs.
        DownedComponent existing = store.getComponent(ref, DownedComponent.getComponentType());
        if (existing != null) {
            playerRef.sendMessage(Message.translation("imdowned.command.down.already"));
            return;
        }

        double duration = ImDownedPlugin.getConfig().getDefaultDownDuration();
        // Both constructor arguments take the same configured value.
        DownedComponent downed = new DownedComponent(duration, duration);
        store.addComponent(ref, DownedComponent.getComponentType(), downed);

        DownedInputSystem.setDowned(playerRef.getUuid());
        // The component is already stored when listeners are notified. The aggressor name they
        // receive is read from this freshly built component, which this command never sets.
        ImDownedPlugin.getInstance().getApiImpl().firePlayerDowned(playerRef.getUuid(), downed.getAggressorName());
        DownedEffect.apply(ref, store);

        playerRef.sendMessage(Message.translation("imdowned.command.down.success"));
    }
}
