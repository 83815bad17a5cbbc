/*
 * Checks that a downed player's jumps, attacks, blocked chat commands and, when the config says
 * so, eating and block placing are filtered, while a standing player in the same world acts
 * normally. Each test starts the console server with an optional JSON config override, joins p1
 * and p2, and downs p1 with the admin command. It then compares the lines the console commands
 * print. Block placing is also checked at the event level, by sending a PlaceBlockEvent to an
 * entity's store and reading its cancelled flag.
 */
package esq.imdowned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 10 and 11: input and block restrictions while downed; p1 is downed, p2 is not. */
class RestrictionTest extends ConsoleTest {

    /**
     * p2 joins one block away on x, within reach of p1; p1 is downed by the admin command rather
     * than by damage.
     */
    private void startWithP1Downed(String configJson) throws Exception {
        start(configJson);
        run("join p1", "join p2 1 0 0", "/imdowned down p1");
    }

    /**
     * Sends a fresh PlaceBlockEvent to the named player's entity through the world's entity store
     * and reports whether a handler cancelled it, checking the event path apart from the console
     * "place" command.
     */
    private boolean placeCancelled(String name) {
        PlaceBlockEvent event = new PlaceBlockEvent();
        server.getWorld().getEntityStore().invoke(server.entity(name), event);
        return event.isCancelled();
    }

    @Test
    void aDownedPlayersJumpAttackAndBlockedCommandAreFilteredOthersPass() throws Exception {
        startWithP1Downed(null);
        assertEquals(List.of("filtered: p1 jump", "jumped: p2"), run("jump p1", "jump p2"));
        // p1's attack is filtered as a Primary interaction, so p2 keeps full health; the reverse
        // attack still lands on downed p1.
        assertEquals(List.of("filtered: p1 Primary"), run("attack p1 p2 5"));
        assertTrue(show("p2").contains("p2 health: 100.0/100.0"));
        assertTrue(run("attack p2 p1 5").get(0).startsWith("damaged: p1 5.0"));
        // With the default config /home is blocked for downed p1, while the same command from p2
        // reaches the command system and fails only because the test server has no such command.
        assertEquals(List.of("filtered: p1 chat /home", "error: unknown command /home"),
                run("chat p1 /home", "chat p2 /home"));
        // Eating and placing pass by default.
        assertEquals(List.of("ate: p1 Bread", "placed: p1 Stone"), run("eat p1 Bread", "place p1 Stone"));
    }

    @Test
    void aDownedPlayersBlockBreakIsCancelledOthersBreak() throws Exception {
        startWithP1Downed(null);
        // A downed player's break is reported as a cancelled break, not as filtered input.
        assertEquals(List.of("break cancelled: p1", "broken: p2"), run("break p1", "break p2"));
    }

    @Test
    void theBlacklistFiltersListedCommandsWhateverTheirCaseOrArguments() throws Exception {
        startWithP1Downed(null);
        // The default blacklist in action: unlisted /help and plain chat pass, while "/Home now"
        // is filtered despite its capital letter and argument.
        assertEquals(List.of("error: unknown command /help", "<p1> hello", "filtered: p1 chat /Home now"),
                run("chat p1 /help", "chat p1 hello", "chat p1 /Home now"));
    }

    @Test
    void theWhitelistLetsOnlyListedCommandsThrough() throws Exception {
        // Whitelist mode turns the list around: /home passes and the unlisted /help is filtered.
        startWithP1Downed("{\"CommandFilterMode\": \"whitelist\"}");
        assertEquals(List.of("error: unknown command /home", "filtered: p1 chat /help", "<p1> hello"),
                run("chat p1 /home", "chat p1 /help", "chat p1 hello"));
    }

    @Test
    void withTheCommandFilterOffEveryCommandPasses() throws Exception {
        startWithP1Downed("{\"CommandFilterEnabled\": false}");
        assertEquals(List.of("error: unknown command /home", "error: unknown command /help"),
                run("chat p1 /home", "chat p1 /help"));
    }

    @Test
    void eatingIsFilteredWhenNotAllowedButPlacingAndOtherItemsPass() throws Exception {
        startWithP1Downed("{\"AllowEatingWhenDowned\": false}");
        // Only eating food is filtered: Bread is stopped as a Secondary interaction, but the eat
        // command with a Sword passes, and p2 still eats.
        assertEquals(List.of("filtered: p1 Secondary Bread", "placed: p1 Stone", "ate: p1 Sword", "ate: p2 Bread"),
                run("eat p1 Bread", "place p1 Stone", "eat p1 Sword", "eat p2 Bread"));
    }

    @Test
    void placingIsFilteredAndItsEventCancelledWhenNotAllowed() throws Exception {
        startWithP1Downed("{\"AllowBlockPlaceWhenDowned\": false}");
        assertEquals(List.of("filtered: p1 Secondary Stone", "ate: p1 Bread", "placed: p2 Stone"),
                run("place p1 Stone", "eat p1 Bread", "place p2 Stone"));
        // The raw place event is cancelled for downed p1 only.
        assertTrue(placeCancelled("p1"));
        assertFalse(placeCancelled("p2"));
    }
}
