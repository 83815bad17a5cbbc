package esq.imdowned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RejoinTest extends ConsoleTest {

    @Test
    void aDownedPlayerWhoRejoinsIsStillDownedWithAllItsDownedBehaviour() throws Exception {
        start(null);
        run("join p1", "join p2 1 0 0", "damage p1 150 by p2", "tick 20");
        assertEquals(List.of("left: p1", "joined: p1"), run("leave p1", "join p1"));
        String shown = show("p1");
        assertTrue(shown.contains("p1 health: 10.0/100.0"), shown);
        assertTrue(shown.contains("\"DownedTimeLeft\":298.99"), shown);
        assertTrue(shown.contains("p1 hud ImDowned_Downed_HUD: ") && shown.contains("#TimeLeft.TextSpans=04:59"), shown);
        assertTrue(shown.contains("p1 effects: DownedEffect"), shown);
        assertTrue(shown.contains("p1 use: ImDowned_Carry_Player, hint imdowned.interactionHints.carryPlayer"), shown);
        assertEquals(List.of("filtered: p1 jump"), run("jump p1"));
        // The tick system's tracking was cleared, so the downed animation plays again on the new entity.
        run("tick");
        assertTrue(show("p1").contains("p1 animation: {Action=DownedLoop}"));
    }

    @Test
    void aDisconnectClearsTheInputFilter() throws Exception {
        start(null);
        // p1 leaves downed; after a restart its saved state is gone, so no filter may be left for it.
        run("join p1", "/imdowned down p1", "leave p1");
        stop();
        start(null);
        run("join p1");
        assertEquals(List.of("jumped: p1"), run("jump p1"));
    }
}
