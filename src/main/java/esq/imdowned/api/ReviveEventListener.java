package esq.imdowned.api;

import java.util.UUID;

/**
 * Listener for revive lifecycle events.
 *
 * @see ReviveService#addListener
 */
public interface ReviveEventListener {
    /** A player just transitioned to the downed state. */
    void onPlayerDowned(UUID targetId, String aggressorId);

    /** A reviver has started a revive session on a target. */
    void onReviveStarted(UUID reviverId, UUID targetId, String sourceId);

    /** A revive session was cancelled before completing. */
    void onReviveCancelled(UUID reviverId, UUID targetId, String sourceId);

    /** A revive completed. */
    void onReviveCompleted(UUID reviverId, UUID targetId, String sourceId);
}
