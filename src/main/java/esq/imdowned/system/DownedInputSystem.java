/*
 * Screens packets from players marked as downed and returns true for those to filter out; packets
 * from other players always pass. Jumps, slash commands rejected by the configured blacklist or
 * whitelist, and primary, Ability1 or restricted secondary item use are flagged. The downed set is
 * static, filled by setDowned and emptied by setRevived when the downed component is removed.
 */
package esq.imdowned.system;

import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.MovementStates;
import com.hypixel.hytale.protocol.Packet;
import com.hypixel.hytale.protocol.packets.interaction.SyncInteractionChain;
import com.hypixel.hytale.protocol.packets.interaction.SyncInteractionChains;
import com.hypixel.hytale.protocol.packets.interface_.ChatMessage;
import com.hypixel.hytale.protocol.packets.player.ClientMovement;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.io.adapter.PlayerPacketFilter;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import esq.imdowned.ImDownedPlugin;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DownedInputSystem implements PlayerPacketFilter {
    /**
     * Static and concurrent, so every filter instance and every caller of setDowned and setRevived
     * sees the same membership.
     */
    private static final Set<UUID> DOWNED_PLAYERS = ConcurrentHashMap.newKeySet();

    public static void setDowned(UUID playerUuid) { DOWNED_PLAYERS.add(playerUuid); }
    public static void setRevived(UUID playerUuid) { DOWNED_PLAYERS.remove(playerUuid); }

    @Override
    public boolean test(PlayerRef player, Packet packet) {
        if (!DOWNED_PLAYERS.contains(player.getUuid())) return false;

        if (packet instanceof ClientMovement move) {
            MovementStates st = move.movementStates;
            // Only a jump is flagged; other movement passes, and missing movement states count as
            // not jumping.
            return st != null && st.jumping;
        }

        if (packet instanceof ChatMessage chatMessage) {
            String message = chatMessage.message;
            if (message == null || !message.startsWith("/")) {
                return false;
            }
            if (!ImDownedPlugin.getConfig().isCommandFilterEnabled()) {
                return false;
            }

            String mode = ImDownedPlugin.getConfig().getCommandFilterMode().toLowerCase(java.util.Locale.ROOT);
            List<String> commands = ImDownedPlugin.getConfig().getBlockedCommandsList();
            // The command is the first word after the slash, lower-cased: "/Spawn home" gives
            // "spawn", which matches a listed "SPAWN" because the list is lower-cased too.
            String cmd = message.substring(1).split("\\s+")[0].toLowerCase(java.util.Locale.ROOT);

            boolean isListed = commands.stream()
                .map(s -> s.toLowerCase(java.util.Locale.ROOT))
                .anyMatch(s -> s.equals(cmd));

            // Blacklist flags listed commands, whitelist flags unlisted ones; any other mode value
            // lets every command through.
            if ("blacklist".equals(mode) && isListed) return true;
            return "whitelist".equals(mode) && !isListed;
        }

        // Combat and special actions should not bypass the downed restrictions.
        if (packet instanceof SyncInteractionChains chains) {
            // One Primary or Ability1 chain anywhere in the batch flags the whole packet.
            for (SyncInteractionChain item : chains.updates) {
                InteractionType type = item.interactionType;
                if (type == InteractionType.Ability1 || type == InteractionType.Primary) return true;

                if (type == InteractionType.Secondary && item.itemInHandId != null) {
                    boolean allowEating = ImDownedPlugin.getConfig().isAllowEatingWhenDowned();
                    boolean allowPlace = ImDownedPlugin.getConfig().isAllowBlockPlaceWhenDowned();
                    // The item lookup is skipped when both eating and placing are allowed; an item
                    // that is both consumable and a block is flagged if either is disallowed.
                    if (!allowEating || !allowPlace) {
                        ItemStack itemStack = new ItemStack(item.itemInHandId);
                        if (itemStack.getItem().isConsumable() && !allowEating) return true;
                        if (itemStack.getItem().hasBlockType() && !allowPlace) return true;
                    }
                }
            }
        }

        return false;
    }
}
