package esq.reviveme.api;

import java.util.UUID;

/**
 * Predicate that can veto a revive attempt. If any registered predicate returns
 * {@code false}, the revive is blocked.
 */
@FunctionalInterface
public interface ReviveAuthPredicate {

    /**
     * @param reviverId the UUID of the player attempting to revive
     * @param targetId  the UUID of the downed player being revived
     * @param sourceId  the stable identifier of the {@link ReviveSource}
     * @return {@code true} if the revive is permitted; {@code false} to block it
     */
    boolean canRevive(UUID reviverId, UUID targetId, String sourceId);
}
