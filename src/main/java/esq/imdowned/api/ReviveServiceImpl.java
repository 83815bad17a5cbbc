/*
 * Holds the revive state and registries behind ReviveService. It finds players by UUID through the
 * universe, reads and writes the downed, being-revived and revive-session components on their
 * entities, and keeps lists of revive sources, authorization predicates and event listeners.
 * beginRevive ties these together: it resolves both players, runs the predicates, checks component
 * state, picks a duration, and pairs a session on the reviver with a being-revived marker on the
 * target. cancelRevive removes both halves, and each fire method hands an event to every listener
 * in turn.
 */
package esq.imdowned.api;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Default implementation behind {@link ReviveService}. External code should interact via
 * {@link ReviveService}. ImDowned initialises exactly one instance at setup.
 */
public final class ReviveServiceImpl {

    /**
     * Copy-on-write lists let entries be added or removed from other threads or during a fire or
     * check loop; each loop walks the snapshot taken when it began. Duplicates are kept, so a
     * listener added twice hears each event twice, and one remove drops only one copy.
     */
    private final List<ReviveSource> sources = new CopyOnWriteArrayList<>();
    private final List<ReviveAuthPredicate> predicates = new CopyOnWriteArrayList<>();
    private final List<ReviveEventListener> listeners = new CopyOnWriteArrayList<>();

    // -------------------------------------------------------------------------
    // State inspection
    // -------------------------------------------------------------------------

    public boolean isDowned(UUID targetId) {
        // An offline player or one without a valid entity resolves to null and counts as not
        // downed.
        EntityRefs refs = resolve(targetId);
        if (refs == null) return false;
        return refs.store.getComponent(refs.ref, DownedComponent.getComponentType()) != null;
    }

    /**
     * Same lookup as isDowned; true only while the being-revived marker sits on the target.
     */
    public boolean isBeingRevived(UUID targetId) {
        EntityRefs refs = resolve(targetId);
        if (refs == null) return false;
        return refs.store.getComponent(refs.ref, BeingRevivedComponent.getComponentType()) != null;
    }

    // -------------------------------------------------------------------------
    // Revive session
    // -------------------------------------------------------------------------

    public boolean beginRevive(UUID reviverId, UUID targetId, String sourceId) {
        // A null override makes the duration come from the source or the config below.
        return beginRevive(reviverId, targetId, sourceId, null);
    }

    public boolean beginRevive(UUID reviverId, UUID targetId, String sourceId,
                               @Nullable Double durationOverride) {
        EntityRefs reviverRefs = resolve(reviverId);
        EntityRefs targetRefs = resolve(targetId);
        // Both players must be online with a valid entity before anything else is checked.
        if (reviverRefs == null || targetRefs == null) return false;

        // Check authorization predicates
        if (!checkPredicates(reviverId, targetId, sourceId)) return false;

        // Target must be downed
        DownedComponent targetDowned = reviverRefs.store.getComponent(targetRefs.ref,
                DownedComponent.getComponentType());
        if (targetDowned == null) {
            log("beginRevive: target %s is not downed", targetId);
            return false;
        }

        // Target must not already have a BeingRevivedComponent
        BeingRevivedComponent alreadyBeingRevived = reviverRefs.store.getComponent(targetRefs.ref,
                BeingRevivedComponent.getComponentType());
        if (alreadyBeingRevived != null) {
            log("beginRevive: target %s is already being revived", targetId);
            return false;
        }

        // Reviver must not already have a session
        ReviveSessionComponent existingSession = reviverRefs.store.getComponent(reviverRefs.ref,
                ReviveSessionComponent.getComponentType());
        // One session per reviver: a second attempt fails here even when it names a different
        // target.
        if (existingSession != null) {
            log("beginRevive: reviver %s is already in a revive session", reviverId);
            return false;
        }

        // Resolve duration: explicit override → registered source duration → global config
        double durationSeconds;
        // Example: an override of 5.0 gives 5 seconds; with no override, a source registered as
        // ("mybedrevive", 8.0) gives 8; a source with a null duration or an unregistered id falls
        // back to the config's revive duration.
        if (durationOverride != null) {
            durationSeconds = durationOverride;
        } else {
            ReviveSource src = findSource(sourceId);
            durationSeconds = (src != null && src.getDurationSeconds() != null)
                    ? src.getDurationSeconds()
                    : ImDownedPlugin.getConfig().getReviveDurationSeconds();
        }

        // Create ReviveSessionComponent on reviver
        ReviveSessionComponent session = new ReviveSessionComponent();
        session.setTarget(targetRefs.ref);
        session.setSourceId(sourceId);
        session.setProgress(0.0);
        session.setDuration(durationSeconds);
        // The session on the reviver and the marker on the target are added as a pair;
        // cancelRevive removes both, and the checks above test each half.
        reviverRefs.store.addComponent(reviverRefs.ref, ReviveSessionComponent.getComponentType(), session);

        // Create BeingRevivedComponent on target
        BeingRevivedComponent beingRevived = new BeingRevivedComponent(reviverRefs.ref);
        reviverRefs.store.addComponent(targetRefs.ref, BeingRevivedComponent.getComponentType(), beingRevived);

        // Listeners hear the start only after both components are in place.
        fireReviveStarted(reviverId, targetId, sourceId);
        return true;
    }

    public void cancelRevive(UUID reviverId) {
        EntityRefs refs = resolve(reviverId);
        if (refs == null) return;

        ReviveSessionComponent session = refs.store.getComponent(refs.ref,
                ReviveSessionComponent.getComponentType());
        // No session means nothing to cancel, and no event is fired.
        if (session == null) return;

        Ref<EntityStore> targetRef = session.getTarget();
        UUID targetId = null;
        // If the target entity is gone, its marker is not touched and listeners receive a null
        // target id; uuidOf also yields null for a target without a player component.
        if (targetRef != null && targetRef.isValid()) {
            targetId = uuidOf(targetRef, refs.store);
            refs.store.removeComponent(targetRef, BeingRevivedComponent.getComponentType());
        }
        refs.store.removeComponent(refs.ref, ReviveSessionComponent.getComponentType());
        // Fired after both removals, with the source id kept on the session.
        fireReviveCancelled(reviverId, targetId, session.getSourceId());
    }

    // -------------------------------------------------------------------------
    // Sources
    // -------------------------------------------------------------------------

    public void registerReviveSource(@Nonnull ReviveSource source) {
        sources.add(source);
    }

    public void unregisterReviveSource(@Nonnull ReviveSource source) {
        // Removal uses equals, which ReviveSource does not override, so only the same instance is
        // removed.
        sources.remove(source);
    }

    // -------------------------------------------------------------------------
    // Authorization
    // -------------------------------------------------------------------------

    public void registerAuthorizationPredicate(@Nonnull ReviveAuthPredicate predicate) {
        predicates.add(predicate);
    }

    public void removeAuthorizationPredicate(@Nonnull ReviveAuthPredicate predicate) {
        predicates.remove(predicate);
    }

    // -------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------

    public void addListener(@Nonnull ReviveEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@Nonnull ReviveEventListener listener) {
        listeners.remove(listener);
    }

    /** Called by ImDowned internals to notify external listeners. */
    public void firePlayerDowned(UUID targetId, String aggressorId) {
        // Each listener is called inside its own try, so one that throws is logged and the rest
        // still hear the event; the other fire methods follow the same pattern.
        for (ReviveEventListener l : listeners) {
            try { l.onPlayerDowned(targetId, aggressorId); }
            catch (Exception e) { log("ReviveEventListener.onPlayerDowned threw: %s", e.getMessage()); }
        }
    }

    /** Called by ImDowned internals to notify external listeners. */
    public void fireReviveStarted(UUID reviverId, UUID targetId, String sourceId) {
        for (ReviveEventListener l : listeners) {
            try { l.onReviveStarted(reviverId, targetId, sourceId); }
            catch (Exception e) { log("ReviveEventListener.onReviveStarted threw: %s", e.getMessage()); }
        }
    }

    /** Called by ImDowned internals to notify external listeners. */
    public void fireReviveCancelled(UUID reviverId, UUID targetId, String sourceId) {
        for (ReviveEventListener l : listeners) {
            try { l.onReviveCancelled(reviverId, targetId, sourceId); }
            catch (Exception e) { log("ReviveEventListener.onReviveCancelled threw: %s", e.getMessage()); }
        }
    }

    /** Called by ImDowned internals to notify external listeners. */
    public void fireReviveCompleted(UUID reviverId, UUID targetId, String sourceId) {
        for (ReviveEventListener l : listeners) {
            try { l.onReviveCompleted(reviverId, targetId, sourceId); }
            catch (Exception e) { log("ReviveEventListener.onReviveCompleted threw: %s", e.getMessage()); }
        }
    }

    /**
     * Checks all registered predicates. Returns {@code true} only if every predicate allows it.
     * Called by {@link #beginRevive} before creating a session.
     */
    public boolean checkPredicates(UUID reviverId, UUID targetId, String sourceId) {
        // An empty predicate list allows every revive; the first predicate that returns false ends
        // the loop with a denial.
        for (ReviveAuthPredicate p : predicates) {
            try {
                if (!p.canRevive(reviverId, targetId, sourceId)) return false;
            } catch (Exception e) {
                log("ReviveAuthPredicate threw: %s", e.getMessage());
                return false; // fail-safe: deny on error
            }
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    @Nullable
    private static EntityRefs resolve(@Nonnull UUID uuid) {
        // Resolution chain: online PlayerRef, then its entity ref, which must be valid, then that
        // ref's store; any missing step gives null.
        PlayerRef playerRef = Universe.get().getPlayer(uuid);
        if (playerRef == null) return null;
        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) return null;
        Store<EntityStore> store = ref.getStore();
        if (store == null) return null;
        return new EntityRefs(ref, store);
    }

    /** The player UUID of an entity, or null for no entity or one that is not a player. */
    @Nullable
    public static UUID uuidOf(@Nullable Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        PlayerRef playerRef = ref != null ? store.getComponent(ref, PlayerRef.getComponentType()) : null;
        return playerRef != null ? playerRef.getUuid() : null;
    }

    /**
     * Returns the first registered source whose id equals the given one, so with duplicate ids the
     * earliest registration wins; a null id matches nothing.
     */
    private ReviveSource findSource(String id) {
        for (ReviveSource s : sources) {
            if (s.getId().equals(id)) return s;
        }
        return null;
    }

    private static void log(String message, Object... args) {
        // The message is formatted with its args before logging, at FINE level under the named
        // logger.
        HytaleLogger.get("ReviveMe").at(Level.FINE).log(String.format("[ReviveServiceImpl] " + message, args));
    }

    // -------------------------------------------------------------------------
    // Inner types
    // -------------------------------------------------------------------------

    private record EntityRefs(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {}
}
