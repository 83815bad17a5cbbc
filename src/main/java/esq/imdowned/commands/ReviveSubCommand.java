/*
 * Starts a revive session on a downed player instead of reviving instantly. It checks in turn that
 * the target is downed, not already being revived and not carried, then picks a reviver entity and
 * refuses if that reviver already has a session. It links the two sides with a
 * ReviveSessionComponent on the reviver pointing at the target and a BeingRevivedComponent on the
 * target pointing back. It then fires the revive-started API event. Every message goes to the
 * command sender.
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
import esq.imdowned.api.ReviveServiceImpl;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.CarriedComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ReviveSubCommand extends AbstractTargetPlayerCommand {

    public ReviveSubCommand() {
        super("revive", "imdowned.command.revive.desc");
    }

    @Override
    protected void execute(@Nonnull CommandContext ctx,
                           @Nullable Ref<EntityStore> sourceRef,
                           @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef,
                           @Nonnull World world,
                           @Nonnull Store<EntityStore> store) {
        DownedComponent downed = store.getComponent(ref, DownedComponent.getComponentType());
        if (downed == null) {
            ctx.sendMessage(Message.translation("imdowned.command.revive.not_down"));
            return;
        }

        if (store.getComponent(ref, BeingRevivedComponent.getComponentType()) != null) {
            ctx.sendMessage(Message.translation("imdowned.command.revive.in_progress"));
            return;
        }

        if (store.getComponent(ref, CarriedComponent.getComponentType()) != null) {
            ctx.sendMessage(Message.translation("imdowned.command.revive.carried"));
            return;
        }

        // The sender is the reviver only when it is a valid entity in the same store as the
        // target. Otherwise, for example when there is no sender entity, the target becomes its
        // own reviver.
        Ref<EntityStore> reviverRef = (sourceRef != null && sourceRef.isValid() && sourceRef.getStore() == store)
                ? sourceRef
                : ref;

        // One session per reviver: an entity that already has a ReviveSessionComponent cannot
        // start a second one.
        if (store.getComponent(reviverRef, ReviveSessionComponent.getComponentType()) != null) {
            ctx.sendMessage(Message.translation("imdowned.command.revive.busy"));
            return;
        }

        // The session length comes from configuration. "command" is passed to the constructor and
        // also set as the source id, and the same tag is sent with the API event.
        ReviveSessionComponent session = new ReviveSessionComponent(
                ImDownedPlugin.getConfig().getReviveDurationSeconds(), "command");
        session.setTarget(ref);
        session.setSourceId("command");
        // Both components are added so each side can find the other: the reviver's session holds
        // the target, and the target's marker holds the reviver.
        store.addComponent(reviverRef, ReviveSessionComponent.getComponentType(), session);
        store.addComponent(ref, BeingRevivedComponent.getComponentType(), new BeingRevivedComponent(reviverRef));
        ImDownedPlugin.getInstance().getApiImpl().fireReviveStarted(ReviveServiceImpl.uuidOf(reviverRef, store), playerRef.getUuid(), "command");

        ctx.sendMessage(Message.translation("imdowned.command.revive.success"));
    }
}
