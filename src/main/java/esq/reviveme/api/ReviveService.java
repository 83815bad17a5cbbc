package esq.reviveme.api;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Cross-mod revive service.
 *
 * <p>Allows external mods to participate in the downed/revive lifecycle.
 * Obtain the instance via {@link #get()}.
 */
public final class ReviveService {

    /**
     * This stays null until init runs, so every caller of get() must check for null.
     */
    @Nullable
    private static ReviveService instance;

    private final ReviveServiceImpl impl;

    /**
     * The constructor is package-private, so external code cannot create instances and must go
     * through get().
     */
    ReviveService(ReviveServiceImpl impl) {
        this.impl = impl;
    }

    /** Returns the singleton, or {@code null} if it has not been initialized yet. */
    @Nullable
    public static ReviveService get() {
        return instance;
    }

    /**
     * Registers the backing impl and creates the singleton.
     */
    public static void init(ReviveServiceImpl impl) {
        // Each call replaces the singleton. Code holding an earlier instance keeps talking to the
        // earlier impl.
        instance = new ReviveService(impl);
    }

    /** Returns {@code true} if {@code target} currently has a {@code DownedComponent}. */
    public boolean isDowned(UUID target) {
        return impl.isDowned(target);
    }

    /** Returns {@code true} if {@code target} currently has a {@code BeingRevivedComponent}. */
    public boolean isBeingRevived(UUID target) {
        return impl.isBeingRevived(target);
    }

    /**
     * Start a revive session between {@code reviver} and {@code target} using the
     * duration of the source {@code sourceId}, or the configured default.
     */
    public boolean beginRevive(UUID reviver, UUID target, String sourceId) {
        // Returns false if either player is offline, a predicate vetoes, or the current components
        // forbid a new session.
        return impl.beginRevive(reviver, target, sourceId);
    }

    /**
     * Start a revive session with a custom duration (in seconds).
     */
    public boolean beginRevive(UUID reviver, UUID target, String sourceId, double durationSeconds) {
        // The duration is stored in seconds, as ReviveProgressSystem counts it. It is not
        // range-checked.
        return impl.beginRevive(reviver, target, sourceId, durationSeconds);
    }

    /** Cancel a revive session started by {@code reviver}. */
    public void cancelRevive(UUID reviver) {
        // Does nothing if the reviver is offline or has no session.
        impl.cancelRevive(reviver);
    }

    /** Register a custom {@link ReviveSource} so it appears in the revive source registry. */
    public void registerReviveSource(ReviveSource source) {
        impl.registerReviveSource(source);
    }

    /** Unregister a previously registered {@link ReviveSource}. */
    public void unregisterReviveSource(ReviveSource source) {
        impl.unregisterReviveSource(source);
    }

    /** Register an authorization predicate that can veto a revive attempt. */
    public void registerAuthorizationPredicate(ReviveAuthPredicate predicate) {
        impl.registerAuthorizationPredicate(predicate);
    }

    /** Remove a previously registered authorization predicate. */
    public void removeAuthorizationPredicate(ReviveAuthPredicate predicate) {
        impl.removeAuthorizationPredicate(predicate);
    }

    /** Register a listener for downed/revive lifecycle events. */
    public void addListener(ReviveEventListener listener) {
        impl.addListener(listener);
    }

    /** Remove a previously registered event listener. */
    public void removeListener(ReviveEventListener listener) {
        impl.removeListener(listener);
    }
}
