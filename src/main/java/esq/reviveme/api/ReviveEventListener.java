package esq.reviveme.api;

import java.util.UUID;

/**
 * Lifecycle event listener for downed/revive events.
 */
public interface ReviveEventListener {

    /** Fired when a player is downed. */
    void onPlayerDowned(UUID playerId, String aggressorId);

    /** Fired when a revive session starts (internal state is already applied). */
    void onReviveStarted(UUID reviverId, UUID targetId, String sourceId);

    /** Fired when a revive session is cancelled. */
    void onReviveCancelled(UUID reviverId, UUID targetId, String sourceId);

    /** Fired when a revive completes. */
    void onReviveCompleted(UUID reviverId, UUID targetId, String sourceId);
}
