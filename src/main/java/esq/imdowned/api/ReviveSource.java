package esq.imdowned.api;

import javax.annotation.Nullable;

/**
 * Identifies a revive source registered by an external plugin via {@link ReviveService}.
 *
 * <p>Example registration:
 * <pre>
 *   ReviveService.get().registerReviveSource(new ReviveSource("mybedrevive", 8.0));
 * </pre>
 */
public final class ReviveSource {

    /**
     * There is no equals override, so ReviveService removes a source only by the exact instance
     * that was registered.
     */
    private final String id;

    /**
     * Duration override in seconds. {@code null} causes ImDowned to fall back to the value in
     * {@link esq.imdowned.assets.ImDownedConfig#getReviveDurationSeconds()}.
     */
    @Nullable
    private final Double durationSeconds;

    /**
     * A null or blank id is rejected. A null duration means use the config default. Duration is
     * not range-checked.
     */
    public ReviveSource(String id, @Nullable Double durationSeconds) {
        if (id == null || id.isBlank())
            throw new IllegalArgumentException("ReviveSource id must not be blank");
        this.id = id;
        this.durationSeconds = durationSeconds;
    }

    public ReviveSource(String id) {
        this(id, null);
    }

    public String getId() {
        return id;
    }

    @Nullable
    public Double getDurationSeconds() {
        return durationSeconds;
    }
}
