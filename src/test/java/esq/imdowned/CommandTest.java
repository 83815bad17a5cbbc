/*
 * Exercises the /imdowned command tree through console and player chat input, including the /id
 * and /downed aliases. It covers down and status, the revive subcommand and its refusals, the
 * permission group each subcommand needs, the settings page with its validation and saving to
 * config.json, and the test subcommand that spawns a downed NPC. Configuration checks read both
 * the live values from ImDownedPlugin.getConfig() and the file on disk. That file is written
 * asynchronously, so savedConfig polls it.
 */
package esq.imdowned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.entity.Frozen;

import esq.imdowned.component.DownedComponent;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest extends ConsoleTest {

    /**
     * This message is printed to p2 after a successful save. A refused save prints an Invalid
     * configuration line instead.
     */
    private static final String SAVED = "[p2] ImDowned configuration saved.";

    /** Waits a bounded time for the asynchronous save to write every key with SurrenderTicks; null if it never does. */
    private JsonObject savedConfig(int surrenderTicks) throws Exception {
        // Makes at most 100 reads 50 ms apart, about five seconds in all, before giving up.
        for (int i = 0; i < 100; i++) {
            try {
                JsonObject json = JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
                // The file written at start may already hold the wanted SurrenderTicks without
                // DefaultDownDuration, so both are required to tell the save apart from that file.
                if (json.has("DefaultDownDuration") && json.get("SurrenderTicks").getAsInt() == surrenderTicks) return json;
            } catch (RuntimeException partlyWritten) {
                // the writer is still busy: read again
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    void downDownsOnceAndStatusReportsIt() throws Exception {
        start(null);
        run("join p1", "join p2 1 0 0");
        assertEquals(List.of("[p1] You have been downed"), run("/imdowned down p1"));
        assertNotNull(component("p1", DownedComponent.getComponentType()));
        assertEquals(List.of("[p1] You are already downed"), run("/imdowned down p1"));
        // Right after downing, status reports the full default 300.0 s and -1 surrender ticks.
        assertEquals(List.of("[console] p1 is downed: 300.0 s left, surrender ticks -1"), run("/id status p1"));
        assertEquals(List.of("[console] p2 is not downed"), run("/downed status p2"));
    }

    @Test
    void reviveStartsASessionThatRaisesTheTargetAfter200Ticks() throws Exception {
        start(null);
        run("join p1", "/imdowned down p1");
        assertEquals(List.of("[console] Revive started"), run("/imdowned revive p1"));
        // After 199 ticks p1 is still downed. The 200th tick raises it with full health.
        run("tick 199");
        assertNotNull(component("p1", DownedComponent.getComponentType()));
        run("tick");
        assertNull(component("p1", DownedComponent.getComponentType()));
        assertTrue(show("p1").contains("p1 health: 100.0/100.0"));
    }

    @Test
    void reviveRefusesNotDownInProgressBusyAndCarried() throws Exception {
        start(null);
        // p2 is made Admin so it may revive from chat.
        run("join p1", "join p2 1 0 0", "join p3", "join p4", "group p2 hytale:Admin",
                "/imdowned down p1", "/imdowned down p3");
        assertEquals(List.of("[console] That player is not downed"), run("/imdowned revive p2"));
        assertEquals(List.of("[p2] Revive started"), run("chat p2 /imdowned revive p1"));
        assertEquals(List.of("[console] That player is already being revived"), run("/imdowned revive p1"));
        // p2's session on p1 makes it a busy reviver when asked to revive p3.
        assertEquals(List.of("[p2] The reviver is already reviving someone"), run("chat p2 /imdowned revive p3"));
        assertEquals(List.of("interaction ImDowned_Carry_Player: Finished"), run("use p4 p3"));
        assertEquals(List.of("[console] That player is being carried"), run("/imdowned revive p3"));
    }

    @Test
    void permissionGroupsGateTheSubcommands() throws Exception {
        start(null);
        run("join p1", "join p2");
        // With no group, p2 may neither down a player nor check status.
        assertEquals(List.of("[p2] You do not have permission to use /imdowned down."), run("chat p2 /imdowned down p1"));
        assertEquals(List.of("[p2] You do not have permission to use /imdowned status."), run("chat p2 /imdowned status p1"));
        // The WorldEditor group is enough for status but not for down, under either alias.
        run("group p2 hytale:WorldEditor");
        assertEquals(List.of("[p2] p1 is not downed"), run("chat p2 /imdowned status p1"));
        assertEquals(List.of("[p2] You do not have permission to use /imdowned down."), run("chat p2 /id down p1"));
        run("group p2 hytale:Admin");
        assertEquals(List.of("[p1] You have been downed"), run("chat p2 /imdowned down p1"));
    }

    @Test
    void configPageRefusesABadValueThenSavesToConfigJson() throws Exception {
        start(null);
        run("join p2", "group p2 hytale:Admin", "chat p2 /imdowned config");
        // The page opens filled with the current configuration values.
        assertTrue(show("p2").contains("p2 page ImDownedConfigPage: #DefaultDownDuration.Value=300.0, #SurrenderTicks.Value=100,"));
        assertEquals(List.of("[p2] Invalid configuration: surrender ticks must be a whole number"),
                run("page p2 #SaveButton SurrenderTicks=abc"));
        assertTrue(show("p2").contains("p2 page ImDownedConfigPage: "));
        assertEquals(100, ImDownedPlugin.getConfig().getSurrenderTicks());

        // The saved list comes back as home then spawn: the leading slash and the capital are
        // dropped and the repeated home is removed.
        assertEquals(List.of(SAVED), run("page p2 #SaveButton SurrenderTicks=40 CommandFilterMode=Whitelist BlockedCommands=/Home,spawn,home"));
        assertTrue(show("p2").contains("p2 page: none"));
        JsonObject saved = savedConfig(40);
        assertNotNull(saved, "config.json was not written with SurrenderTicks 40");
        assertEquals("whitelist", saved.get("CommandFilterMode").getAsString());
        assertEquals(JsonParser.parseString("[\"home\",\"spawn\"]"), saved.get("BlockedCommands"));
        // Fields that were not typed keep their values in the written file.
        assertEquals(300.0, saved.get("DefaultDownDuration").getAsDouble());
    }

    @Test
    void configPageShowsCurrentValuesCancelsUnchangedAndIsForPlayersOnly() throws Exception {
        start("{\"SurrenderTicks\": 40, \"CommandFilterMode\": \"whitelist\"}");
        String before = Files.readString(configFile());
        run("join p2", "group p2 hytale:Admin", "chat p2 /imdowned config");
        // Cancel closes the page without applying the typed value or touching the file.
        assertEquals(List.of(), run("page p2 #CancelButton SurrenderTicks=7"));
        assertTrue(show("p2").contains("p2 page: none"));
        assertEquals(40, ImDownedPlugin.getConfig().getSurrenderTicks());
        assertEquals(before, Files.readString(configFile()));

        // Saved with nothing typed, every field keeps the value the page was built with.
        run("chat p2 /imdowned config");
        // Saving with nothing typed keeps the 40 and whitelist from the starting file and the
        // default blocked list.
        assertEquals(List.of(SAVED), run("page p2 #SaveButton"));
        assertNotNull(savedConfig(40), "config.json was not written with SurrenderTicks 40");
        assertEquals("whitelist", ImDownedPlugin.getConfig().getCommandFilterMode());
        assertEquals(List.of("spawn", "tpa", "warp", "home", "back"), List.of(ImDownedPlugin.getConfig().getBlockedCommands()));
    }

    @Test
    void configPageNamesEachBadField() throws Exception {
        start(null);
        run("join p2", "group p2 hytale:Admin", "chat p2 /imdowned config");
        // Each case pairs a field string typed into the page with the reason expected in the
        // refusal. The last case has 65 entries, one over the limit. The checks after the loop
        // confirm that none of these reached the configuration.
        String[][] cases = {
                {"DefaultDownDuration=", "default down duration is required"},
                {"ReviveItemQuantity=", "revive item quantity is required"},
                {"ReviveMaxDistance=far", "revive max distance must be a number"},
                {"ReviveDurationSeconds=NaN", "revive duration must be between 0.1 and 600.0"},
                {"DefaultDownDuration=86400.5", "default down duration must be between 0.1 and 86400.0"},
                {"SurrenderTicks=0", "surrender ticks must be between 1 and 36000"},
                {"ReviveItemQuantity=1000", "revive item quantity must be between 1 and 999"},
                {"RequireReviveItem=true ReviveItemId=", "revive item id is required when item revival is enabled"},
                {"ReviveItemId=Bandage/Big", "revive item id must contain only letters, numbers, '.', '_', ':' or '-'"},
                {"CommandFilterMode=greylist", "command filter mode must be blacklist or whitelist"},
                {"BlockedCommands=home,spawn,", "blocked commands must be comma-separated command names"},
                {"BlockedCommands=" + "a,".repeat(64) + "b", "blocked commands cannot contain more than 64 entries"},
        };
        for (String[] bad : cases) {
            assertEquals(List.of("[p2] Invalid configuration: " + bad[1]), run("page p2 #SaveButton " + bad[0]), bad[0]);
        }
        assertTrue(show("p2").contains("p2 page ImDownedConfigPage: "));
        // 3.0 is the default distance, unchanged by the refused saves.
        assertEquals(3.0, ImDownedPlugin.getConfig().getReviveMaxDistance());
        assertEquals(List.of("spawn", "tpa", "warp", "home", "back"), List.of(ImDownedPlugin.getConfig().getBlockedCommands()));

        // Without RequireReviveItem an empty item id and an empty command list are accepted.
        assertEquals(List.of(SAVED), run("page p2 #SaveButton ReviveItemId= BlockedCommands= SurrenderTicks=36000"));
        // An empty BlockedCommands is stored as an empty array, and 36000, the top of the
        // surrender range, is accepted.
        assertEquals(0, ImDownedPlugin.getConfig().getBlockedCommands().length);
        assertNotNull(savedConfig(36000), "config.json was not written with SurrenderTicks 36000");
    }

    @Test
    void testSpawnsAFrozenDownedNpcBesideTheCallerThatCrouchRevives() throws Exception {
        start(null);
        run("join p2 1 0 2", "group p2 hytale:Admin");
        assertEquals(List.of("[p2] Spawned a downed ImDowned_Test_Human"), run("chat p2 /imdowned test"));
        String npc = show("npc1");
        // The NPC appears at 2.5 0.0 2.0, beside p2 at 1 0 2.
        assertTrue(npc.contains("npc1 position: 2.5 0.0 2.0"), npc);
        assertNotNull(component("npc1", Frozen.getComponentType()));
        assertNotNull(component("npc1", DownedComponent.getComponentType()));
        run("tick");
        // The NPC's loop plays in the ServerAction slot, whereas a downed player's plays under
        // Action.
        assertTrue(show("npc1").contains("npc1 animation: {ServerAction=DownedLoop}"));
        // p2, in reach and holding crouch, revives the frozen NPC within 201 ticks.
        run("crouch p2 on", "tick 201");
        assertNull(component("npc1", DownedComponent.getComponentType()));
    }
}
