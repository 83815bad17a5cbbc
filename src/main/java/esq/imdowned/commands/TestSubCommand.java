/*
 * Spawns an NPC of a fixed role next to the calling player and puts it straight into the downed
 * state. The stages run in order: read the player's transform, then resolve and validate the role
 * through NPCPlugin and bind its builder to a SpawningContext. Next it finds room 1.5 blocks along
 * x and spawns the NPC with the player's rotation. Last it freezes the NPC and attaches a
 * DownedComponent and the downed effect. Each failed stage sends a message and returns. A
 * RuntimeException is logged and reported, and the finally block releases the spawning context on
 * every exit from the try.
 */
package esq.imdowned.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.Frozen;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;
import com.hypixel.hytale.server.npc.asset.builder.Builder;
import com.hypixel.hytale.server.npc.asset.builder.BuilderInfo;
import com.hypixel.hytale.server.npc.entities.NPCEntity;
import com.hypixel.hytale.server.npc.role.Role;
import com.hypixel.hytale.server.spawning.ISpawnableWithModel;
import com.hypixel.hytale.server.spawning.SpawningContext;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.effect.DownedEffect;

import it.unimi.dsi.fastutil.Pair;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

public final class TestSubCommand extends AbstractPlayerCommand {
    private static final Logger LOG = Logger.getLogger(TestSubCommand.class.getName());
    /**
     * A role name looked up by index through NPCPlugin; a negative index is reported with this
     * name in the message.
     */
    private static final String TEST_ROLE = "ImDowned_Test_Human";

    public TestSubCommand() {
        super("test", "imdowned.command.test.desc");
    }

    @Override
    protected void execute(
            @Nonnull CommandContext ctx,
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef,
            @Nonnull World world) {
        TransformComponent playerTransform = store.getComponent(ref, TransformComponent.getComponentType());
        if (playerTransform == null) {
            ctx.sendMessage(Message.translation("imdowned.command.test.failed"));
            return;
        }

        NPCPlugin plugin = NPCPlugin.get();
        int roleIndex = plugin.getIndex(TEST_ROLE);
        if (roleIndex < 0) {
            ctx.sendMessage(Message.translation("imdowned.command.test.roleMissing")
                    .param("role", TEST_ROLE));
            return;
        }

        // Created just before the try so the finally block releases it whichever stage fails.
        SpawningContext spawningContext = new SpawningContext();
        try {
            // Validation is forced before the builder info is read, and the role must pass
            // testAndValidateRole before a cached builder is requested.
            plugin.forceValidation(roleIndex);
            BuilderInfo buildInfo = plugin.getRoleBuilderInfo(roleIndex);
            if (!plugin.testAndValidateRole(buildInfo)) {
                ctx.sendMessage(Message.translation("imdowned.command.test.failed"));
                return;
            }

            Builder<Role> buildable = plugin.tryGetCachedValidRole(roleIndex);
            // The checks short-circuit in order: no cached builder, not spawnable, not an
            // ISpawnableWithModel, or rejected by the context. The pattern variable is bound only
            // after the instanceof test passes, so setSpawnable never receives null.
            if (buildable == null
                    || !buildable.isSpawnable()
                    || !(buildable instanceof ISpawnableWithModel spawnableWithModel)
                    || !spawningContext.setSpawnable(spawnableWithModel)) {
                ctx.sendMessage(Message.translation("imdowned.command.test.failed"));
                return;
            }

            Vector3d position = playerTransform.getPosition();
            // The spot is offset 1.5 along x, so a player at (10, 64, 5) tries (11.5, 64, 5). A
            // false return is reported as no space rather than as a general failure.
            if (!spawningContext.set(world, position.x() + 1.5d, position.y(), position.z())) {
                ctx.sendMessage(Message.translation("imdowned.command.test.noSpace"));
                return;
            }

            Model model = spawningContext.getModel();
            if (model == null) {
                ctx.sendMessage(Message.translation("imdowned.command.test.failed"));
                return;
            }

            // The NPC spawns at the position the context holds after set succeeded, faces the
            // player's rotation, and receives null as the last argument.
            Pair<Ref<EntityStore>, NPCEntity> spawned = plugin.spawnEntity(
                    store,
                    roleIndex,
                    spawningContext.newPosition(),
                    playerTransform.getRotation(),
                    model,
                    null);
            if (spawned == null) {
                ctx.sendMessage(Message.translation("imdowned.command.test.failed"));
                return;
            }

            Ref<EntityStore> npcRef = spawned.first();
            // ensureComponent adds Frozen only if absent, and the NPC is frozen before it is
            // downed.
            store.ensureComponent(npcRef, Frozen.getComponentType());
            double duration = ImDownedPlugin.getConfig().getDefaultDownDuration();
            DownedComponent downedComponent = new DownedComponent(duration, duration);
            // Unlike the down command, this path fills in the aggressor fields, so the NPC carries
            // a fixed name and the type ENVIRONMENT.
            downedComponent.setAggressorName("ReviveMe test");
            downedComponent.setAggressorType("ENVIRONMENT");
            store.addComponent(npcRef, DownedComponent.getComponentType(), downedComponent);
            DownedEffect.apply(npcRef, store);

            ctx.sendMessage(Message.translation("imdowned.command.test.spawned").param("role", TEST_ROLE));
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "Failed to spawn the ReviveMe test NPC", e);
            ctx.sendMessage(Message.translation("imdowned.command.test.failed"));
        } finally {
            spawningContext.releaseFull();
        }
    }
}
