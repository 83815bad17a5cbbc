/*
 * Registers the "config" subcommand, which opens ImDownedConfigPage, bound to the sender's
 * PlayerRef, through that player's page manager. The description is given as a message key rather
 * than literal text, and CommandTest shows the page opening with the current configuration values
 * already filled in.
 */
package esq.imdowned.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ui.ImDownedConfigPage;

import javax.annotation.Nonnull;

/**
 * Opens the settings page for the player who runs it.
 */
public final class ConfigSubCommand extends AbstractPlayerCommand {

    public ConfigSubCommand() {
        super("config", "imdowned.command.config.desc");
    }

    @Override
    protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef, @Nonnull World world) {
        // The Player component supplies the page manager. An entity without one gets no page and
        // no message.
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player != null) {
            player.getPageManager().openCustomPage(ref, store, new ImDownedConfigPage(playerRef));
        }
    }
}
