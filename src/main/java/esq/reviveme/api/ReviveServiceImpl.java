/*
 * Links ReviveService to the entity world: each call maps a player's UUID to its live entity ref
 * and store, then reads or changes the downed and revive components on that entity. beginRevive
 * runs a fixed chain of checks, picks a duration, adds a ReviveSessionComponent to the reviver and
 * a BeingRevivedComponent to the target, and only then tells listeners. cancelRevive removes that
 * same pair of components. Sources, predicates and listeners are kept in copy-on-write lists, so a
 * loop sees a snapshot even if another mod registers or removes entries meanwhile.
 */
package esq.reviveme.api;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.CarriedComponent;
import esq.imdowned.component.CarrySessionComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation backing {@link ReviveService}.
 */
public final class ReviveServiceImpl {

    /**
     * Looked up by id in registration order, so if two sources share an id, findSource returns the
     * one registered first.
     */
    private final List<ReviveSource> sources = new CopyOnWriteArrayList<>();
    private final List<ReviveAuthPredicate> predicates = new CopyOnWriteArrayList<>();
    private final List<ReviveEventListener> listeners = new CopyOnWriteArrayList<>();

    public boolean isDowned(UUID target) {
        var refs = resolve(target);
        if (refs == null) return false;
        return refs.store.getComponent(
            refs.ref, DownedComponent.getComponentType()
        ) != null;
    }

    public boolean isBeingRevived(UUID target) {
        var refs = resolve(target);
        if (refs == null) return false;
        return refs.store.getComponent(
            refs.ref, BeingRevivedComponent.getComponentType()
        ) != null;
    }

    public boolean beginRevive(UUID reviverId, UUID targetId, String sourceId) {
        // A null override means the duration comes from the matching source, or else from the
        // plugin config.
        return beginRevive(reviverId, targetId, sourceId, null);
    }

    public boolean beginRevive(UUID reviverId, UUID targetId, String sourceId,
            @Nullable Double durationOverride) {

        var reviverRefs = resolve(reviverId);
        var targetRefs  = resolve(targetId);
        // A player who is offline or has no valid entity ref ends the attempt here, without a log
        // line.
        if (reviverRefs == null || targetRefs == null) return false;

        // Check authorization predicates
        if (!checkPredicates(reviverId, targetId, sourceId)) return false;

        // Reviver carrying check
        if (reviverRefs.store.getComponent(
                reviverRefs.ref, CarrySessionComponent.getComponentType()) != null) {
            // A reviver with a CarrySessionComponent is busy carrying someone and cannot start a
            // revive.
            log("beginRevive: reviver is carrying a player");
            return false;
        }

        // Target must be downed
        var targetDowned = reviverRefs.store.getComponent(
            targetRefs.ref, DownedComponent.getComponentType()
        );
        // Only a downed target can be revived; the remaining checks assume this holds.
        if (targetDowned == null) {
            log("beginRevive: target %s is not downed", targetId);
            return false;
        }

        // Target must not be carried
        if (reviverRefs.store.getComponent(
                targetRefs.ref, CarriedComponent.getComponentType()) != null) {
            log("beginRevive: target %s is being carried", targetId);
            return false;
        }

        // Target must not already be getting revived
        var alreadyBeingRevived = reviverRefs.store.getComponent(
            targetRefs.ref, BeingRevivedComponent.getComponentType()
        );
        if (alreadyBeingRevived != null) {
            log("beginRevive: target %s is already being revived", targetId);
            return false;
        }

        // Reviver must not already be in a revive session
        var existingSession = reviverRefs.store.getComponent(
            reviverRefs.ref, ReviveSessionComponent.getComponentType()
        );
        if (existingSession != null) {
            log("beginRevive: reviver %s is already in a revive session", reviverId);
            return false;
        }

        // Determine duration
        double durationSeconds;
        // The duration is chosen in this order: explicit override, then the source's own duration,
        // then the config default. For example, with "drone-revive" registered at 4.0 and no
        // override, the duration is 4.0. A source built with no duration, or an id that was never
        // registered, falls back to getReviveDurationSeconds().
        if (durationOverride != null) {
            durationSeconds = durationOverride;
        } else {
            var src = findSource(sourceId);
            durationSeconds = (src != null && src.getDurationSeconds() != null)
                ? src.getDurationSeconds()
                : ImDownedPlugin.getConfig().getReviveDurationSeconds();
        }

        // Build and apply components (duration is stored in seconds)
        var session = new ReviveSessionComponent();
        session.setTarget(targetRefs.ref);
        session.setSourceId(sourceId);
        // Each session starts at zero progress, so the full duration must pass before the revive
        // completes.
        session.setProgress(0.0);
        session.setDuration(durationSeconds);
        // The reviver's session is added first and the target's marker second, and listeners are
        // fired only after both are in place. As a result, onReviveStarted already sees the
        // applied state.
        reviverRefs.store.addComponent(
            reviverRefs.ref, ReviveSessionComponent.getComponentType(), session
        );

        // The target keeps the reviver's ref, which links it back to the player reviving it.
        var beingRevived = new BeingRevivedComponent(reviverRefs.ref);
        reviverRefs.store.addComponent(
            targetRefs.ref, BeingRevivedComponent.getComponentType(), beingRevived
        );

        fireReviveStarted(reviverId, targetId, sourceId);
        return true;
    }

    /**
     * Does nothing, and fires no event, if the reviver cannot be resolved or has no session.
     */
    public void cancelRevive(UUID reviverId) {
        var refs = resolve(reviverId);
        if (refs == null) return;

        var session = refs.store.getComponent(
            refs.ref, ReviveSessionComponent.getComponentType()
        );
        if (session == null) return;

        // Remove BeingRevivedComponent from target
        Ref<EntityStore> targetRef = session.getTarget();
        // targetId stays null when the stored target ref is missing or no longer valid. In that
        // case the target's marker is not touched, and listeners get a null target.
        UUID targetId = null;
        if (targetRef != null && targetRef.isValid()) {
            targetId = esq.imdowned.api.ReviveServiceImpl.uuidOf(targetRef, refs.store);
            refs.store.removeComponent(
                targetRef, BeingRevivedComponent.getComponentType()
            );
        }

        // The reviver's session is removed whatever state the target is in. The local session
        // object still supplies the sourceId passed to the event.
        refs.store.removeComponent(refs.ref, ReviveSessionComponent.getComponentType());
        fireReviveCancelled(reviverId, targetId, session.getSourceId());
    }

    public void registerReviveSource(@Nonnull ReviveSource source) {
        sources.add(source);
    }

    public void unregisterReviveSource(@Nonnull ReviveSource source) {
        // ReviveSource does not override equals, so removal works only with the same instance that
        // was registered.
        sources.remove(source);
    }

    public void registerAuthorizationPredicate(@Nonnull ReviveAuthPredicate predicate) {
        predicates.add(predicate);
    }

    public void removeAuthorizationPredicate(@Nonnull ReviveAuthPredicate predicate) {
        // Matched by equals, so a lambda must be removed through the same reference that was
        // registered.
        predicates.remove(predicate);
    }

    public void addListener(@Nonnull ReviveEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@Nonnull ReviveEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener call is wrapped on its own, so one that throws is logged and the listeners
     * after it still run.
     */
    public void firePlayerDowned(UUID player, String aggressorId) {
        for (var l : listeners) {
            try { l.onPlayerDowned(player, aggressorId); }
            catch (Exception e) { log("ReviveEventListener.onPlayerDowned threw: %s", e.getMessage()); }
        }
    }

    public void fireReviveStarted(UUID reviverId, UUID target, String sourceId) {
        for (var l : listeners) {
            try { l.onReviveStarted(reviverId, target, sourceId); }
            catch (Exception e) { log("ReviveEventListener.onReviveStarted threw: %s", e.getMessage()); }
        }
    }

    public void fireReviveCancelled(UUID reviverId, UUID target, String sourceId) {
        for (var l : listeners) {
            try { l.onReviveCancelled(reviverId, target, sourceId); }
            catch (Exception e) { log("ReviveEventListener.onReviveCancelled threw: %s", e.getMessage()); }
        }
    }

    public void fireReviveCompleted(UUID reviverId, UUID target, String sourceId) {
        for (var l : listeners) {
            try { l.onReviveCompleted(reviverId, target, sourceId); }
            catch (Exception e) { log("ReviveEventListener.onReviveCompleted threw: %s", e.getMessage()); }
        }
    }

    /** Returns true if all registered predicates allow the revive. */
    public boolean checkPredicates(UUID reviver, UUID target, String sourceId) {
        // Stops at the first false. With no predicates registered, every revive is allowed.
        for (var p : predicates) {
            try {
                if (!p.canRevive(reviver, target, sourceId)) return false;
            } catch (Exception e) {
                // A predicate that throws counts as a veto, so a broken predicate blocks revives
                // instead of being skipped.
                log("ReviveAuthPredicate threw: %s", e.getMessage());
                return false;
            }
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private record EntityRefs(
        @Nonnull Ref<EntityStore>   ref,
        @Nonnull Store<EntityStore> store
    ) {}

    @Nullable
    private static EntityRefs resolve(@Nonnull UUID uuid) {
        // Returns null for a UUID that does not belong to a connected player, and resolve then
        // returns null too.
        PlayerRef playerRef = Universe.get().getPlayer(uuid);
        if (playerRef == null) return null;
        var ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) return null;
        var store = ref.getStore();
        if (store == null) return null;
        return new EntityRefs(ref, store);
    }

    /**
     * Returns null when no id matches. A null id also gives null, because every registered id is
     * non-blank and so non-null.
     */
    private ReviveSource findSource(String id) {
        for (var s : sources) {
            if (s.getId().equals(id)) return s;
        }
        return null;
    }

    /**
     * Messages go out at FINE level with a class prefix, so they show only when that level is
     * enabled for the ReviveMe logger.
     */
    private static void log(String message, Object... args) {
        HytaleLogger.get("ReviveMe").at(Level.FINE).log(
            String.format("[ReviveServiceImpl] " + message, args)
        );
    }
}
