/*
 * Holds the tunable settings for the downed state, for reviving with an optional item cost, and
 * for filtering commands, and reads and writes them through CODEC under PascalCase keys. Each
 * field starts at the default written on its declaration, and the codec's get and set lambdas
 * touch the fields directly, so decoded values skip the setters' null handling. The numeric keys
 * carry range validators in the codec, while the public setters store whatever they are given. The
 * string and array getters fall back to a default when a field is null, and the array accessors
 * copy so callers cannot change the stored list through them.
 */
package esq.imdowned.assets;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.validation.Validators;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public final class ImDownedConfig {

    /**
     * Instances are built with the no-argument constructor, then each keyed entry is applied;
     * every entry pairs a setter lambda with a getter lambda over one field, and the key string is
     * the name used in the serialized form, so a renamed key no longer matches data written under
     * the old name.
     */
    public static final BuilderCodec<ImDownedConfig> CODEC = BuilderCodec.builder(ImDownedConfig.class, ImDownedConfig::new)
            .append(new KeyedCodec<>("DefaultDownDuration", Codec.DOUBLE),
                    (config, value) -> config.defaultDownDuration = value,
                    config -> config.defaultDownDuration)
            .addValidator(Validators.range(0.1, 86400.0))
            .add()
            .append(new KeyedCodec<>("SurrenderTicks", Codec.INTEGER),
                    (config, value) -> config.surrenderTicks = value,
                    config -> config.surrenderTicks)
            .addValidator(Validators.range(1, 36000))
            .add()
            .append(new KeyedCodec<>("AllowPlayerDamageWhenDowned", Codec.BOOLEAN),
                    (config, value) -> config.allowPlayerDamageWhenDowned = value,
                    config -> config.allowPlayerDamageWhenDowned)
            .add()
            .append(new KeyedCodec<>("AllowMobDamageWhenDowned", Codec.BOOLEAN),
                    (config, value) -> config.allowMobDamageWhenDowned = value,
                    config -> config.allowMobDamageWhenDowned)
            .add()
            .append(new KeyedCodec<>("AllowEatingWhenDowned", Codec.BOOLEAN),
                    (config, value) -> config.allowEatingWhenDowned = value,
                    config -> config.allowEatingWhenDowned)
            .add()
            .append(new KeyedCodec<>("AllowBlockPlaceWhenDowned", Codec.BOOLEAN),
                    (config, value) -> config.allowBlockPlaceWhenDowned = value,
                    config -> config.allowBlockPlaceWhenDowned)
            .add()
            .append(new KeyedCodec<>("ReviveDurationSeconds", Codec.DOUBLE),
                    (config, value) -> config.reviveDurationSeconds = value,
                    config -> config.reviveDurationSeconds)
            .addValidator(Validators.range(0.1, 600.0))
            .add()
            .append(new KeyedCodec<>("ReviveMaxDistance", Codec.DOUBLE),
                    (config, value) -> config.reviveMaxDistance = value,
                    config -> config.reviveMaxDistance)
            .addValidator(Validators.range(0.1, 100.0))
            .add()
            .append(new KeyedCodec<>("RequireReviveItem", Codec.BOOLEAN),
                    (config, value) -> config.requireReviveItem = value,
                    config -> config.requireReviveItem)
            .add()
            .append(new KeyedCodec<>("ReviveItemId", Codec.STRING),
                    (config, value) -> config.reviveItemId = value,
                    config -> config.reviveItemId)
            .add()
            .append(new KeyedCodec<>("ReviveItemQuantity", Codec.INTEGER),
                    (config, value) -> config.reviveItemQuantity = value,
                    config -> config.reviveItemQuantity)
            .addValidator(Validators.range(1, 999))
            .add()
            .append(new KeyedCodec<>("ConsumeReviveItem", Codec.BOOLEAN),
                    (config, value) -> config.consumeReviveItem = value,
                    config -> config.consumeReviveItem)
            .add()
            .append(new KeyedCodec<>("CommandFilterEnabled", Codec.BOOLEAN),
                    (config, value) -> config.commandFilterEnabled = value,
                    config -> config.commandFilterEnabled)
            .add()
            .append(new KeyedCodec<>("CommandFilterMode", Codec.STRING),
                    (config, value) -> config.commandFilterMode = value,
                    config -> config.commandFilterMode)
            .add()
            .append(new KeyedCodec<>("BlockedCommands", Codec.STRING_ARRAY),
                    (config, value) -> config.blockedCommands = value,
                    config -> config.blockedCommands)
            .add()
            .build();

    /**
     * These initializers are the values for any key the codec does not set, because every instance
     * starts from the no-argument constructor.
     */
    private double defaultDownDuration = 300.0;
    private int surrenderTicks = 100;
    private boolean allowPlayerDamageWhenDowned = true;
    private boolean allowMobDamageWhenDowned = true;
    private boolean allowEatingWhenDowned = true;
    private boolean allowBlockPlaceWhenDowned = true;
    private double reviveDurationSeconds = 10.0;
    private double reviveMaxDistance = 3.0;
    private boolean requireReviveItem = false;
    private String reviveItemId = "";
    private int reviveItemQuantity = 1;
    private boolean consumeReviveItem = true;
    private boolean commandFilterEnabled = true;
    /**
     * No validator restricts this string, so any mode text decodes as-is; a null is replaced only
     * by the getter.
     */
    private String commandFilterMode = "blacklist";
    /**
     * The codec reads and writes this array directly, without the copying that the public
     * accessors do.
     */
    private String[] blockedCommands = new String[]{"spawn", "tpa", "warp", "home", "back"};

    public double getDefaultDownDuration() {
        return this.defaultDownDuration;
    }

    public void setDefaultDownDuration(double defaultDownDuration) {
        this.defaultDownDuration = defaultDownDuration;
    }

    public int getSurrenderTicks() {
        return this.surrenderTicks;
    }

    public void setSurrenderTicks(int surrenderTicks) {
        this.surrenderTicks = surrenderTicks;
    }

    public boolean isAllowPlayerDamageWhenDowned() {
        return this.allowPlayerDamageWhenDowned;
    }

    public void setAllowPlayerDamageWhenDowned(boolean allowPlayerDamageWhenDowned) {
        this.allowPlayerDamageWhenDowned = allowPlayerDamageWhenDowned;
    }

    public boolean isAllowMobDamageWhenDowned() {
        return this.allowMobDamageWhenDowned;
    }

    public void setAllowMobDamageWhenDowned(boolean allowMobDamageWhenDowned) {
        this.allowMobDamageWhenDowned = allowMobDamageWhenDowned;
    }

    public boolean isAllowEatingWhenDowned() {
        return this.allowEatingWhenDowned;
    }

    public void setAllowEatingWhenDowned(boolean allowEatingWhenDowned) {
        this.allowEatingWhenDowned = allowEatingWhenDowned;
    }

    public boolean isAllowBlockPlaceWhenDowned() {
        return this.allowBlockPlaceWhenDowned;
    }

    public void setAllowBlockPlaceWhenDowned(boolean allowBlockPlaceWhenDowned) {
        this.allowBlockPlaceWhenDowned = allowBlockPlaceWhenDowned;
    }

    public double getReviveDurationSeconds() {
        return this.reviveDurationSeconds;
    }

    public void setReviveDurationSeconds(double reviveDurationSeconds) {
        this.reviveDurationSeconds = reviveDurationSeconds;
    }

    public double getReviveMaxDistance() {
        return this.reviveMaxDistance;
    }

    public void setReviveMaxDistance(double reviveMaxDistance) {
        this.reviveMaxDistance = reviveMaxDistance;
    }

    public boolean isRequireReviveItem() {
        return this.requireReviveItem;
    }

    public void setRequireReviveItem(boolean requireReviveItem) {
        this.requireReviveItem = requireReviveItem;
    }

    @Nonnull
    public String getReviveItemId() {
        // A decoded null can reach the field because the codec lambda assigns it directly; this
        // turns it into an empty string to keep the @Nonnull contract.
        return this.reviveItemId != null ? this.reviveItemId : "";
    }

    public void setReviveItemId(String reviveItemId) {
        // Null maps to an empty string here, so after this setter the field is never null.
        this.reviveItemId = reviveItemId != null ? reviveItemId : "";
    }

    public int getReviveItemQuantity() {
        return this.reviveItemQuantity;
    }

    public void setReviveItemQuantity(int reviveItemQuantity) {
        this.reviveItemQuantity = reviveItemQuantity;
    }

    public boolean isConsumeReviveItem() {
        return this.consumeReviveItem;
    }

    public void setConsumeReviveItem(boolean consumeReviveItem) {
        this.consumeReviveItem = consumeReviveItem;
    }

    public boolean isCommandFilterEnabled() {
        return this.commandFilterEnabled;
    }

    public void setCommandFilterEnabled(boolean commandFilterEnabled) {
        this.commandFilterEnabled = commandFilterEnabled;
    }

    @Nonnull
    public String getCommandFilterMode() {
        // Falls back to the same "blacklist" default as the field initializer when a null was
        // decoded or passed to the setter, which does no null check of its own.
        return this.commandFilterMode != null ? this.commandFilterMode : "blacklist";
    }

    public void setCommandFilterMode(@Nonnull String commandFilterMode) {
        this.commandFilterMode = commandFilterMode;
    }

    @Nonnull
    public String[] getBlockedCommands() {
        // Returns a copy so edits to the result leave the stored commands unchanged; a null field,
        // for example after decoding a null value, yields an empty array.
        return this.blockedCommands != null ? this.blockedCommands.clone() : new String[0];
    }

    public void setBlockedCommands(String[] blockedCommands) {
        // Copies the argument so later changes to the caller's array do not reach the config; null
        // becomes an empty array rather than null.
        this.blockedCommands = blockedCommands != null ? blockedCommands.clone() : new String[0];
    }

    @Nonnull
    public List<String> getBlockedCommandsList() {
        // Wraps the stored array without copying: the list is read-only to callers, but it stays
        // tied to the array held at call time, so a later setBlockedCommands call, which swaps in
        // a new array, is not seen by lists already handed out.
        return this.blockedCommands != null ? Collections.unmodifiableList(Arrays.asList(this.blockedCommands)) : Collections.emptyList();
    }
}
