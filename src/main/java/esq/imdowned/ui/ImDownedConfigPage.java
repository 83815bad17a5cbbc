/*
 * Backs an in-game settings page for the downed-and-revive feature. When built, it loads a UI
 * layout, fills each field from the current plugin config and binds the Save and Cancel buttons to
 * events that carry the field values. Those events are decoded into Data and passed to
 * handleDataEvent. On save, every field is parsed and validated first, then written to the config,
 * which is saved asynchronously before the page closes. A validation failure keeps the page open
 * and tells the player what was wrong.
 */
package esq.imdowned.ui;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.protocol.packets.interface_.Page;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import esq.imdowned.ImDownedPlugin;
import esq.imdowned.assets.ImDownedConfig;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Each open instance belongs to one player; handleDataEvent runs once per button activation, and
 * any persistent state lives in the plugin config rather than on the page.
 */
public final class ImDownedConfigPage
extends InteractiveCustomUIPage<ImDownedConfigPage.Data> {
    private static final Logger LOG = Logger.getLogger(ImDownedConfigPage.class.getName());
    /**
     * Lowercase only, because parseCommands lowercases each entry before matching; the "+" also
     * rejects the empty entries left by stray commas.
     */
    private static final Pattern COMMAND_NAME = Pattern.compile("[a-z0-9._:-]+");
    /**
     * Unlike command names, item ids keep their case, so uppercase letters are allowed here.
     */
    private static final Pattern ITEM_ID = Pattern.compile("[A-Za-z0-9._:-]+");
    /**
     * Checked against the raw comma-split count, so duplicates count toward the limit even though
     * they are later merged.
     */
    private static final int MAX_BLOCKED_COMMANDS = 64;
    private static final int MAX_COMMAND_NAME_LENGTH = 64;
    private static final int MAX_ITEM_ID_LENGTH = 128;

    /**
     * CanDismiss lets the player close the page without either button; Data.CODEC decodes the
     * payload of every bound event.
     */
    public ImDownedConfigPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismiss, Data.CODEC);
    }

    /**
     * The layout must be appended before any set call, since the selectors refer to its elements.
     * Numbers are written with Double.toString or Integer.toString, so a duration of 5 appears as
     * "5.0", which parseDouble reads back unchanged.
     */
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commandBuilder, @Nonnull UIEventBuilder eventBuilder, @Nonnull Store<EntityStore> store) {
        commandBuilder.append("Pages/ImDownedConfigPage.ui");
        ImDownedConfig config = ImDownedPlugin.getConfig();
        commandBuilder.set("#DefaultDownDuration.Value", Double.toString(config.getDefaultDownDuration()));
        commandBuilder.set("#SurrenderTicks.Value", Integer.toString(config.getSurrenderTicks()));
        commandBuilder.set("#AllowPlayerDamageWhenDowned #CheckBox.Value", config.isAllowPlayerDamageWhenDowned());
        commandBuilder.set("#AllowMobDamageWhenDowned #CheckBox.Value", config.isAllowMobDamageWhenDowned());
        commandBuilder.set("#AllowEatingWhenDowned #CheckBox.Value", config.isAllowEatingWhenDowned());
        commandBuilder.set("#AllowBlockPlaceWhenDowned #CheckBox.Value", config.isAllowBlockPlaceWhenDowned());
        commandBuilder.set("#ReviveDurationSeconds.Value", Double.toString(config.getReviveDurationSeconds()));
        commandBuilder.set("#ReviveMaxDistance.Value", Double.toString(config.getReviveMaxDistance()));
        commandBuilder.set("#RequireReviveItem #CheckBox.Value", config.isRequireReviveItem());
        commandBuilder.set("#ReviveItemId.Value", config.getReviveItemId());
        commandBuilder.set("#ReviveItemQuantity.Value", Integer.toString(config.getReviveItemQuantity()));
        commandBuilder.set("#ConsumeReviveItem #CheckBox.Value", config.isConsumeReviveItem());
        commandBuilder.set("#CommandFilterEnabled #CheckBox.Value", config.isCommandFilterEnabled());
        commandBuilder.set("#CommandFilterMode.Value", config.getCommandFilterMode());
        // Joined with ", " so that the text shown is the same format parseCommands accepts, e.g.
        // ["spawn","home"] becomes "spawn, home".
        commandBuilder.set("#BlockedCommands.Value", String.join(", ", config.getBlockedCommands()));
        // Each "@" key is filled with the named element's value when Save is activated, so the
        // event reflects the player's edits rather than the values set above.
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#SaveButton", EventData.of("Action", "save").append("@DefaultDownDuration", "#DefaultDownDuration.Value").append("@SurrenderTicks", "#SurrenderTicks.Value").append("@AllowPlayerDamageWhenDowned", "#AllowPlayerDamageWhenDowned #CheckBox.Value").append("@AllowMobDamageWhenDowned", "#AllowMobDamageWhenDowned #CheckBox.Value").append("@AllowEatingWhenDowned", "#AllowEatingWhenDowned #CheckBox.Value").append("@AllowBlockPlaceWhenDowned", "#AllowBlockPlaceWhenDowned #CheckBox.Value").append("@ReviveDurationSeconds", "#ReviveDurationSeconds.Value").append("@ReviveMaxDistance", "#ReviveMaxDistance.Value").append("@RequireReviveItem", "#RequireReviveItem #CheckBox.Value").append("@ReviveItemId", "#ReviveItemId.Value").append("@ReviveItemQuantity", "#ReviveItemQuantity.Value").append("@ConsumeReviveItem", "#ConsumeReviveItem #CheckBox.Value").append("@CommandFilterEnabled", "#CommandFilterEnabled #CheckBox.Value").append("@CommandFilterMode", "#CommandFilterMode.Value").append("@BlockedCommands", "#BlockedCommands.Value"), false);
        // Cancel carries only the action, so every other Data field stays at its default and is
        // never read on this path.
        eventBuilder.addEventBinding(CustomUIEventBindingType.Activating, "#CancelButton", EventData.of("Action", "cancel"), false);
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull Data data) {
        // equalsIgnoreCase returns false for a null action, so a missing action falls through to
        // the ignore branch below.
        if ("cancel".equalsIgnoreCase(data.action)) {
            ImDownedConfigPage.close(ref, store);
            return;
        }
        if (!"save".equalsIgnoreCase(data.action)) {
            return;
        }
        // All parsing happens before the first setter, so one bad field throws before the config
        // is touched and no partial update is applied.
        try {
            double downDuration = ImDownedConfigPage.parseDouble(data.defaultDownDuration, "default down duration", 0.1, 86400.0);
            int surrenderTicks = ImDownedConfigPage.parseInteger(data.surrenderTicks, "surrender ticks", 1, 36000);
            boolean allowPlayerDamage = data.allowPlayerDamageWhenDowned;
            boolean allowMobDamage = data.allowMobDamageWhenDowned;
            boolean allowEating = data.allowEatingWhenDowned;
            boolean allowBlockPlace = data.allowBlockPlaceWhenDowned;
            double reviveDuration = ImDownedConfigPage.parseDouble(data.reviveDurationSeconds, "revive duration", 0.1, 600.0);
            double reviveMaxDistance = ImDownedConfigPage.parseDouble(data.reviveMaxDistance, "revive max distance", 0.1, 100.0);
            boolean requireReviveItem = data.requireReviveItem;
            // An empty id is accepted only when no revive item is required; otherwise it must
            // match ITEM_ID.
            String reviveItemId = ImDownedConfigPage.parseItemId(data.reviveItemId, requireReviveItem);
            // Quantity is validated even when no revive item is required, so an out-of-range value
            // blocks saving in either case.
            int reviveItemQuantity = ImDownedConfigPage.parseInteger(data.reviveItemQuantity, "revive item quantity", 1, 999);
            boolean consumeReviveItem = data.consumeReviveItem;
            boolean commandFilterEnabled = data.commandFilterEnabled;
            String commandFilterMode = ImDownedConfigPage.parseMode(data.commandFilterMode);
            String[] blockedCommands = ImDownedConfigPage.parseCommands(data.blockedCommands);
            // From here on no validation remains, so the setters apply as one group once every
            // input has passed.
            ImDownedConfig config = ImDownedPlugin.getConfig();
            config.setDefaultDownDuration(downDuration);
            config.setSurrenderTicks(surrenderTicks);
            config.setAllowPlayerDamageWhenDowned(allowPlayerDamage);
            config.setAllowMobDamageWhenDowned(allowMobDamage);
            config.setAllowEatingWhenDowned(allowEating);
            config.setAllowBlockPlaceWhenDowned(allowBlockPlace);
            config.setReviveDurationSeconds(reviveDuration);
            config.setReviveMaxDistance(reviveMaxDistance);
            config.setRequireReviveItem(requireReviveItem);
            config.setReviveItemId(reviveItemId);
            config.setReviveItemQuantity(reviveItemQuantity);
            config.setConsumeReviveItem(consumeReviveItem);
            config.setCommandFilterEnabled(commandFilterEnabled);
            config.setCommandFilterMode(commandFilterMode);
            config.setBlockedCommands(blockedCommands);
            // The save is not awaited: the player is told it succeeded and the page closes at
            // once, and a later failure only reaches the server log.
            CompletableFuture<Void> save = ImDownedPlugin.getInstance().saveConfig();
            save.whenComplete((ignored, failure) -> {
                if (failure != null) {
                    LOG.log(Level.SEVERE, "Failed to save ImDowned configuration", failure);
                }
            });
            // The confirmation is skipped when the entity has no PlayerRef component; closing
            // still goes ahead.
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (playerRef != null) {
                playerRef.sendMessage(Message.raw("ImDowned configuration saved."));
            }
            ImDownedConfigPage.close(ref, store);
        }
        catch (IllegalArgumentException error) {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (playerRef != null) {
                playerRef.sendMessage(Message.raw("Invalid configuration: " + error.getMessage()));
            }
        }
    }

    /**
     * Replaces the current page with Page.None; does nothing if the entity has no Player
     * component.
     */
    private static void close(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        Player player = store.getComponent(ref, Player.getComponentType());
        if (player != null) {
            player.getPageManager().setPage(ref, store, Page.None);
        }
    }

    /**
     * Trims before parsing, so " 2.5 " gives 2.5. Text such as "NaN" or "Infinity" parses but
     * fails the isFinite check. For revive duration, "1e3" parses to 1000.0 and is rejected as
     * above 600.0.
     */
    private static double parseDouble(String raw, String name, double min, double max) {
        double value;
        if (raw == null || raw.isBlank()) {
            throw new IllegalArgumentException(name + " is required");
        }
        try {
            value = Double.parseDouble(raw.trim());
        }
        catch (NumberFormatException error) {
            throw new IllegalArgumentException(name + " must be a number");
        }
        if (!Double.isFinite(value) || value < min || value > max) {
            throw new IllegalArgumentException(name + " must be between " + min + " and " + max);
        }
        return value;
    }

    /**
     * Decimal text such as "12.0", and values outside the int range, both throw
     * NumberFormatException and are reported as not a whole number instead of out of range.
     */
    private static int parseInteger(String raw, String name, int min, int max) {
        int value;
        if (raw == null || raw.isBlank()) {
            throw new IllegalArgumentException(name + " is required");
        }
        try {
            value = Integer.parseInt(raw.trim());
        }
        catch (NumberFormatException error) {
            throw new IllegalArgumentException(name + " must be a whole number");
        }
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " must be between " + min + " and " + max);
        }
        return value;
    }

    /**
     * Null or blank input becomes "". It is returned as-is when allowed, so the config stores an
     * empty id rather than null.
     */
    @Nonnull
    private static String parseItemId(String raw, boolean required) {
        String itemId = raw == null ? "" : raw.trim();
        if (itemId.isEmpty()) {
            if (required) {
                throw new IllegalArgumentException("revive item id is required when item revival is enabled");
            }
            return "";
        }
        // The length check runs first, so an id of 129 characters is rejected even if every
        // character is allowed.
        if (itemId.length() > MAX_ITEM_ID_LENGTH || !ITEM_ID.matcher(itemId).matches()) {
            throw new IllegalArgumentException("revive item id must contain only letters, numbers, '.', '_', ':' or '-'");
        }
        return itemId;
    }

    /**
     * Matching is case-insensitive and the result is stored in lowercase, e.g. " Whitelist "
     * becomes "whitelist"; null becomes "" and is rejected.
     */
    @Nonnull
    private static String parseMode(String raw) {
        String mode = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (!"blacklist".equals(mode) && !"whitelist".equals(mode)) {
            throw new IllegalArgumentException("command filter mode must be blacklist or whitelist");
        }
        return mode;
    }

    /**
     * Blank input clears the list to an empty array. Example: "/Spawn, home,spawn" splits into
     * "/Spawn", " home" and "spawn", normalizes to spawn, home, spawn, and returns
     * ["spawn","home"].
     */
    @Nonnull
    private static String[] parseCommands(String raw) {
        if (raw == null || raw.isBlank()) {
            return new String[0];
        }
        // Keep empty entries so stray commas are rejected below
        String[] values = raw.split(",", -1);
        // The count is checked before any entry is parsed, so 65 entries fail here even if they
        // are all valid.
        if (values.length > MAX_BLOCKED_COMMANDS) {
            throw new IllegalArgumentException("blocked commands cannot contain more than " + MAX_BLOCKED_COMMANDS + " entries");
        }
        // LinkedHashSet drops repeats while keeping the order in which each command first
        // appeared.
        Set<String> commands = new LinkedHashSet<>();
        for (String value : values) {
            String command = value.trim();
            // Only one leading slash is removed, so "//tp" becomes "/tp" and then fails
            // COMMAND_NAME.
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            command = command.toLowerCase(Locale.ROOT);
            // Empty entries from "a,,b" or a trailing comma fail here because COMMAND_NAME needs
            // at least one character.
            if (command.length() > MAX_COMMAND_NAME_LENGTH || !COMMAND_NAME.matcher(command).matches()) {
                throw new IllegalArgumentException("blocked commands must be comma-separated command names");
            }
            commands.add(command);
        }
        return commands.toArray(new String[0]);
    }

    /**
     * Decoded event payload. Numeric and text fields stay raw strings so that handleDataEvent can
     * report bad input with its own messages, while checkbox values arrive as booleans.
     */
    public static final class Data {
        // Keys starting with '@' are filled from the bound UI element values
        static final BuilderCodec<Data> CODEC = BuilderCodec.builder(Data.class, Data::new)
                .append(new KeyedCodec<>("Action", Codec.STRING), (data, value) -> data.action = value, data -> data.action).add()
                .append(new KeyedCodec<>("@DefaultDownDuration", Codec.STRING), (data, value) -> data.defaultDownDuration = value, data -> data.defaultDownDuration).add()
                .append(new KeyedCodec<>("@SurrenderTicks", Codec.STRING), (data, value) -> data.surrenderTicks = value, data -> data.surrenderTicks).add()
                .append(new KeyedCodec<>("@AllowPlayerDamageWhenDowned", Codec.BOOLEAN), (data, value) -> data.allowPlayerDamageWhenDowned = value, data -> data.allowPlayerDamageWhenDowned).add()
                .append(new KeyedCodec<>("@AllowMobDamageWhenDowned", Codec.BOOLEAN), (data, value) -> data.allowMobDamageWhenDowned = value, data -> data.allowMobDamageWhenDowned).add()
                .append(new KeyedCodec<>("@AllowEatingWhenDowned", Codec.BOOLEAN), (data, value) -> data.allowEatingWhenDowned = value, data -> data.allowEatingWhenDowned).add()
                .append(new KeyedCodec<>("@AllowBlockPlaceWhenDowned", Codec.BOOLEAN), (data, value) -> data.allowBlockPlaceWhenDowned = value, data -> data.allowBlockPlaceWhenDowned).add()
                .append(new KeyedCodec<>("@ReviveDurationSeconds", Codec.STRING), (data, value) -> data.reviveDurationSeconds = value, data -> data.reviveDurationSeconds).add()
                .append(new KeyedCodec<>("@ReviveMaxDistance", Codec.STRING), (data, value) -> data.reviveMaxDistance = value, data -> data.reviveMaxDistance).add()
                .append(new KeyedCodec<>("@RequireReviveItem", Codec.BOOLEAN), (data, value) -> data.requireReviveItem = value, data -> data.requireReviveItem).add()
                .append(new KeyedCodec<>("@ReviveItemId", Codec.STRING), (data, value) -> data.reviveItemId = value, data -> data.reviveItemId).add()
                .append(new KeyedCodec<>("@ReviveItemQuantity", Codec.STRING), (data, value) -> data.reviveItemQuantity = value, data -> data.reviveItemQuantity).add()
                .append(new KeyedCodec<>("@ConsumeReviveItem", Codec.BOOLEAN), (data, value) -> data.consumeReviveItem = value, data -> data.consumeReviveItem).add()
                .append(new KeyedCodec<>("@CommandFilterEnabled", Codec.BOOLEAN), (data, value) -> data.commandFilterEnabled = value, data -> data.commandFilterEnabled).add()
                .append(new KeyedCodec<>("@CommandFilterMode", Codec.STRING), (data, value) -> data.commandFilterMode = value, data -> data.commandFilterMode).add()
                .append(new KeyedCodec<>("@BlockedCommands", Codec.STRING), (data, value) -> data.blockedCommands = value, data -> data.blockedCommands).add()
                .build();
        /**
         * "save" or "cancel" from the bindings in build; any other value is ignored by
         * handleDataEvent.
         */
        private String action;
        /**
         * Raw text from the page, parsed by parseDouble with a range of 0.1 to 86400.0.
         */
        private String defaultDownDuration;
        private String surrenderTicks;
        private boolean allowPlayerDamageWhenDowned;
        private boolean allowMobDamageWhenDowned;
        private boolean allowEatingWhenDowned;
        private boolean allowBlockPlaceWhenDowned;
        private String reviveDurationSeconds;
        private String reviveMaxDistance;
        private boolean requireReviveItem;
        /**
         * Raw text checked by parseItemId against requireReviveItem from the same event.
         */
        private String reviveItemId;
        private String reviveItemQuantity;
        private boolean consumeReviveItem;
        private boolean commandFilterEnabled;
        private String commandFilterMode;
        /**
         * Comma-separated text as edited on the page, normalized by parseCommands into the stored
         * array.
         */
        private String blockedCommands;
    }
}
