/*
 * Uses the public revive service the way another plugin would: it fetches the service, registers
 * listeners and authorization predicates, starts and cancels revives, and queries downed and
 * being-revived state by UUID. Recorder implements the listener interfaces of both the current and
 * the older API package and turns each event into a text line, resolving names through the
 * Universe, so a test can compare the whole event sequence. Tests also read components directly,
 * confirming that refused or cancelled revives leave no session on the reviver and no marker on
 * the target.
 */
package esq.imdowned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

import esq.imdowned.api.ReviveService;
import esq.imdowned.api.ReviveSource;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Plays another plugin that uses the revive API, on players joined at the console. */
class ReviveApiTest extends ConsoleTest {

    /** A listener of either package: both have the same four methods. */
    static class Recorder implements esq.imdowned.api.ReviveEventListener, esq.reviveme.api.ReviveEventListener {
        /**
         * Event lines in arrival order, compared whole at the end of each test.
         */
        final List<String> heard = new ArrayList<>();
        public void onPlayerDowned(UUID t, String by) { heard.add("downed " + name(t) + " by " + by); }
        public void onReviveStarted(UUID r, UUID t, String s) { heard.add("started " + name(r) + " " + name(t) + " " + s); }
        public void onReviveCancelled(UUID r, UUID t, String s) { heard.add("cancelled " + name(r) + " " + name(t) + " " + s); }
        public void onReviveCompleted(UUID r, UUID t, String s) { heard.add("completed " + name(r) + " " + name(t) + " " + s); }
    }

    /**
     * Falls back to String.valueOf when the id is null or no online player has it, so such an id
     * prints as "null" or as its UUID text.
     */
    static String name(UUID id) {
        PlayerRef player = id == null ? null : Universe.get().getPlayer(id);
        return player == null ? String.valueOf(id) : player.getUsername();
    }

    static UUID id(String name) {
        return Universe.get().getPlayerByName(name).getUuid();
    }

    /**
     * True while the named entity carries a DownedComponent.
     */
    boolean downed(String name) {
        return component(name, DownedComponent.getComponentType()) != null;
    }

    @Test
    void anotherPluginRevivesADownedPlayerAndHearsEachStep() throws Exception {
        start(null);
        ReviveService api = ReviveService.get();
        assertNotNull(api);
        // This listener throws on the downed and completed events and is registered first; the
        // recorder added after it still hears both events, so one failing listener does not stop
        // delivery to later ones.
        api.addListener(new Recorder() {
            @Override public void onPlayerDowned(UUID t, String by) { throw new IllegalStateException("listener fault"); }
            @Override public void onReviveCompleted(UUID r, UUID t, String s) { throw new IllegalStateException("listener fault"); }
        });
        Recorder recorder = new Recorder();
        api.addListener(recorder);
        run("join p1", "join p2 1 0 0", "damage p1 150 by p2");
        assertTrue(api.isDowned(id("p1")));
        assertFalse(api.isDowned(id("p2")));
        assertFalse(api.isBeingRevived(id("p1")));
        assertTrue(api.beginRevive(id("p2"), id("p1"), "kit"));
        assertTrue(api.isBeingRevived(id("p1")));
        // Crouching and then releasing crouch cancels a revive begun through the API, and the
        // cancellation is heard with the same "kit" source.
        run("crouch p2 on", "tick", "crouch p2 off", "tick");
        assertFalse(api.isBeingRevived(id("p1")));
        assertTrue(api.beginRevive(id("p2"), id("p1"), "kit"));
        // At 20 ticks per second, 200 ticks cover the default 10 s revive, so the second session
        // completes.
        run("tick 200");
        assertFalse(api.isDowned(id("p1")));
        assertEquals(List.of("downed p1 by p2", "started p2 p1 kit", "cancelled p2 p1 kit",
                "started p2 p1 kit", "completed p2 p1 kit"), recorder.heard);
    }

    @Test
    void theOlderPackageServesTheSameCallsAndEvents() throws Exception {
        start(null);
        // The older esq.reviveme package has its own service, which reports the same downed state
        // and sends the same events.
        esq.reviveme.api.ReviveService old = esq.reviveme.api.ReviveService.get();
        assertNotNull(old);
        Recorder recorder = new Recorder();
        old.addListener(recorder);
        // p1 is downed by the admin command, so the downed event carries an empty source and is
        // heard as "downed p1 by ".
        run("join p1", "join p2 1 0 0", "/imdowned down p1");
        assertTrue(old.isDowned(id("p1")));
        // The fourth argument is an explicit duration in seconds: 3.0 s is 60 ticks, which is why
        // p1 is still downed after tick 59 and revived on tick 60.
        assertTrue(old.beginRevive(id("p2"), id("p1"), "old", 3.0));
        assertTrue(old.isBeingRevived(id("p1")));
        old.cancelRevive(id("p2"));
        assertTrue(old.beginRevive(id("p2"), id("p1"), "old", 3.0));
        // Moving p2 five blocks away, over the 3-block range, cancels the session on the next
        // tick; moving back to one block lets a new revive begin.
        run("move p2 5 0 0", "tick", "move p2 1 0 0");
        assertTrue(old.beginRevive(id("p2"), id("p1"), "old", 3.0));
        run("tick 59");
        assertTrue(downed("p1"));
        run("tick");
        assertFalse(old.isDowned(id("p1")));
        assertEquals(List.of("downed p1 by ", "started p2 p1 old", "cancelled p2 p1 old", "started p2 p1 old",
                "cancelled p2 p1 old", "started p2 p1 old", "completed p2 p1 old"), recorder.heard);
    }

    @Test
    void beginReviveRefusesWhenItMustAndCancelReviveUndoesIt() throws Exception {
        start(null);
        ReviveService api = ReviveService.get();
        Recorder recorder = new Recorder();
        api.addListener(recorder);
        run("join p1", "join p2 1 0 0", "join p3 0 1 0", "join p4 0 0 1", "damage p1 150 by p2", "damage p4 150 by p2");
        recorder.heard.clear();
        // The revive is refused because no online player has this random reviver UUID.
        assertFalse(api.beginRevive(UUID.randomUUID(), id("p1"), "kit"));
        // p3 was never downed, so it cannot be a revive target.
        assertFalse(api.beginRevive(id("p2"), id("p3"), "kit"));
        esq.imdowned.api.ReviveAuthPredicate veto = (r, t, s) -> !s.equals("banned");
        // Predicates run on each beginRevive: veto refuses the "banned" source, and faulty throws
        // for "faulty".
        esq.imdowned.api.ReviveAuthPredicate faulty = (r, t, s) -> { if (s.equals("faulty")) throw new IllegalStateException(); return true; };
        api.registerAuthorizationPredicate(veto);
        api.registerAuthorizationPredicate(faulty);
        assertFalse(api.beginRevive(id("p2"), id("p1"), "banned"));
        // A predicate that throws refuses the revive instead of letting it through, and p2 gets no
        // session component.
        assertFalse(api.beginRevive(id("p2"), id("p1"), "faulty"));
        assertNull(component("p2", ReviveSessionComponent.getComponentType()));
        assertTrue(api.beginRevive(id("p2"), id("p1"), "kit"));
        // p1 already has a reviver, so p3 is refused; p2 is already reviving, so it cannot take p4
        // as well.
        assertFalse(api.beginRevive(id("p3"), id("p1"), "kit"));
        assertFalse(api.beginRevive(id("p2"), id("p4"), "kit"));
        assertNull(component("p3", ReviveSessionComponent.getComponentType()));
        assertNull(component("p4", BeingRevivedComponent.getComponentType()));
        api.cancelRevive(id("p2"));
        assertNull(component("p2", ReviveSessionComponent.getComponentType()));
        assertNull(component("p1", BeingRevivedComponent.getComponentType()));
        // Only the accepted revive and its cancellation were heard; refused calls send no events.
        assertEquals(List.of("started p2 p1 kit", "cancelled p2 p1 kit"), recorder.heard);
        // A session that ends with its target's death is heard as cancelled.
        assertTrue(api.beginRevive(id("p2"), id("p1"), "kit"));
        List<String> printed = run("damage p1 50 cause Fall");
        assertTrue(printed.stream().anyMatch(line -> line.startsWith("died: p1")), printed.toString());
        assertNull(component("p2", ReviveSessionComponent.getComponentType()));
        assertEquals("cancelled p2 p1 kit", recorder.heard.get(recorder.heard.size() - 1));
    }

    @Test
    void theDurationIsTheExplicitOneElseTheSourcesElseTheConfigs() throws Exception {
        start("{\"ReviveDurationSeconds\": 1.5}");
        ReviveService api = ReviveService.get();
        api.registerReviveSource(new ReviveSource("kit", 2.0));
        run("join p1", "join p2 1 0 0", "damage p1 150 by p2");
        // The explicit 0.5 s wins over both the source's 2.0 s and the config's 1.5 s.
        assertTrue(api.beginRevive(id("p2"), id("p1"), "kit", 0.5));
        assertEquals(0.5, component("p2", ReviveSessionComponent.getComponentType()).getDuration());
        api.cancelRevive(id("p2"));
        // No source is registered as "other", so the config's 1.5 s applies.
        assertTrue(api.beginRevive(id("p2"), id("p1"), "other"));
        assertEquals(1.5, component("p2", ReviveSessionComponent.getComponentType()).getDuration());
        api.cancelRevive(id("p2"));
        // Without an explicit duration, "kit" takes its source's 2.0 s, which is 40 ticks: p1 is
        // still downed after 39 ticks and revived on the 40th.
        assertTrue(api.beginRevive(id("p2"), id("p1"), "kit"));
        run("tick 39");
        assertTrue(downed("p1"));
        run("tick");
        assertFalse(downed("p1"));
    }
}
