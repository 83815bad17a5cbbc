package esq.reviveme.api;

import javax.annotation.Nullable;

/**
 * Describes a source type that can initiate a revive.
 *
 * <p>Instances are immutable and can be registered as singletons:
 * <pre>{@code
 * ReviveSource DRONE_REVIVE = new ReviveSource("drone-revive", 4.0);
 * ReviveService.get().registerReviveSource(DRONE_REVIVE);
 * }</pre>
 */
public final class ReviveSource {

    /**
     * Equality is identity, so unregistering needs the original instance.
     */
    private final String  id;
    private final @Nullable Double durationSeconds;

    /**
     * @param id               stable identifier for this source (must not be blank)
     * @param durationSeconds  revival duration for this source in seconds,
     *                         or {@code null} to use the global default ({@code reviveDurationSeconds})
     */
    public ReviveSource(String id, @Nullable Double durationSeconds) {
        // Rejecting null or blank ids here means every registered source has an id that findSource
        // can match against.
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("ReviveSource id must not be blank");
        }
        this.id = id;
        // The duration is not range-checked. Null defers to the configured reviveDurationSeconds,
        // and a caller's explicit duration beats this value.
        this.durationSeconds = durationSeconds;
    }

    /** Creates a source that uses the global default revive duration. */
    public ReviveSource(String id) {
        this(id, null);
    }

    /** Stable identifier for this revive source. */
    public String getId() { return id; }

    /**
     * Revive duration for this source in seconds, or {@code null} if the source
     * defers to the global default.
     */
    @Nullable
    public Double getDurationSeconds() { return durationSeconds; }
}
