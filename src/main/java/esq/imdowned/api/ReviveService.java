package esq.imdowned.api;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Public API for interacting with the ImDowned revive mechanic from other plugins.
 *
 * <p>Obtain the singleton via {@link #get()}. Check for {@code null} before use.
 *
 * <h3>Custom revive sources</h3>
 * Register a {@link ReviveSource} to give a source ID its own revive duration, used when no
 * explicit duration is supplied.
 *
 * <h3>Authorization predicates</h3>
 * Register a {@link ReviveAuthPredicate} to add a gate to every revive attempt. ALL predicates
 * must return {@code true}.
 *
 * <h3>Event listeners</h3>
 * Register a {@link ReviveEventListener} to react to lifecycle events.
 */
public final class ReviveService {

    @Nullable
    private static ReviveService instance;

    private final ReviveServiceImpl impl;

    /**
     * Package-private, so outside plugins reach the facade only through get().
     */
    ReviveService(ReviveServiceImpl impl) {
        this.impl = impl;
    }

    @Nullable
    public static ReviveService get() {
        return instance;
    }

    public static void init(ReviveServiceImpl impl) {
        // Every call replaces the facade. The plugin calls it once, during setup.
        instance = new ReviveService(impl);
    }

    // -------------------------------------------------------------------------
    // State inspection
    // -------------------------------------------------------------------------

    /**
     * Returns {@code true} if {@code targetId} currently has a {@link esq.imdowned.component.DownedComponent}.
     * Returns {@code false} if the player is offline or not downed.
     */
    public boolean isDowned(UUID targetId) {
        // False also when the player is offline or has no valid entity reference.
        return impl.isDowned(targetId);
    }

    /** Returns {@code true} if {@code targetId} currently has a
     *  {@link esq.imdowned.component.BeingRevivedComponent}. */
    public boolean isBeingRevived(UUID targetId) {
        return impl.isBeingRevived(targetId);
    }

    // -------------------------------------------------------------------------
    // Revive session management
    // -------------------------------------------------------------------------

    /**
     * Attempts to start a revive session on {@code targetId}.
     *
     * @param reviverId UUID of the player initiating the revive (must not already be reviving)
     * @param targetId  UUID of the downed player to revive
     * @param sourceId  the revive source ID
     * @return {@code true} if the session was created; {@code false} if conditions were not met
     *         (player offline, target not downed, already being revived, reviver already reviving,
     *         authorization failed)
     */
    public boolean beginRevive(UUID reviverId, UUID targetId, String sourceId) {
        // On success, onReviveStarted listeners have already run by the time this returns.
        return impl.beginRevive(reviverId, targetId, sourceId);
    }

    /**
     * Attempts to start a revive session with an explicit duration override.
     *
     * @param durationSeconds duration to use instead of the source or config default.
     */
    public boolean beginRevive(UUID reviverId, UUID targetId, String sourceId, double durationSeconds) {
        // The duration is not range-checked. Zero or a negative value goes straight into the
        // session.
        return impl.beginRevive(reviverId, targetId, sourceId, durationSeconds);
    }

    /**
     * Cancels the active revive session on {@code reviverId}, if any.
     * Safe to call even if no session exists.
     */
    public void cancelRevive(UUID reviverId) {
        // Removes the session and the target's being-revived marker, then notifies
        // onReviveCancelled listeners.
        impl.cancelRevive(reviverId);
    }

    // -------------------------------------------------------------------------
    // Revive sources
    // -------------------------------------------------------------------------

    /**
     * Registers a custom revive source. Its duration is used for revives begun with its ID
     * when no explicit duration is supplied.
     */
    public void registerReviveSource(ReviveSource source) {
        // Duplicate ids are not rejected. Lookup uses the first registered source with a matching
        // id.
        impl.registerReviveSource(source);
    }

    /** Removes a previously registered source. Safe to call with an unregistered source. */
    public void unregisterReviveSource(ReviveSource source) {
        // ReviveSource does not override equals, so only the same instance that was registered is
        // removed.
        impl.unregisterReviveSource(source);
    }

    // -------------------------------------------------------------------------
    // Authorization
    // -------------------------------------------------------------------------

    /**
     * Registers an authorization predicate checked on every revive attempt.
     * ALL predicates must return {@code true} for a revive to begin.
     *
     * @see ReviveAuthPredicate
     */
    public void registerAuthorizationPredicate(ReviveAuthPredicate predicate) {
        impl.registerAuthorizationPredicate(predicate);
    }

    /** Removes a previously registered predicate. */
    public void removeAuthorizationPredicate(ReviveAuthPredicate predicate) {
        impl.removeAuthorizationPredicate(predicate);
    }

    // -------------------------------------------------------------------------
    // Event listeners
    // -------------------------------------------------------------------------

    /**
     * Registers a {@link ReviveEventListener}.
     * Remove via {@link #removeListener}.
     */
    public void addListener(ReviveEventListener listener) {
        // The same listener added twice is called twice per event.
        impl.addListener(listener);
    }

    /** Removes a previously registered listener. */
    public void removeListener(ReviveEventListener listener) {
        impl.removeListener(listener);
    }
}
