package esq.imdowned.api;

import java.util.UUID;

/**
 * Callback to authorize an individual revive attempt. ALL registered predicates must return
 * {@code true} for a revive to proceed; failing any predicate blocks the revive.
 *
 * @see ReviveService#registerAuthorizationPredicate
 */
@FunctionalInterface
public interface ReviveAuthPredicate {
    /**
     * @param reviverId UUID of the player attempting to revive
     * @param targetId  UUID of the downed target
     * @param sourceId  the {@link ReviveSource} id being used
     * @return {@code true} to allow the revive, {@code false} to block it
     */
    boolean canRevive(UUID reviverId, UUID targetId, String sourceId);
}
