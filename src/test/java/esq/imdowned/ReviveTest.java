/*
 * Drives the two ways a standing player revives a downed one, by holding crouch within reach or by
 * using a medical item interaction, through console commands and ticks. It then checks components,
 * HUD values, inventory and the revived player's restored state. The hud helper parses the lines
 * printed by "show" to pull out single HUD properties, and small predicates read the downed,
 * being-revived and revive-session components directly. Timings assume 20 ticks per second: the
 * default 10 s revive completes on tick 200, and the 300 s downed timer reads 04:59 after 20
 * ticks.
 */
package esq.imdowned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReviveTest extends ConsoleTest {

    /** The last value `show` prints for KEY in one of NAME's HUDs, or null without one. */
    private String hud(String name, String key) {
        for (String line : run("show " + name)) {
            if (!line.startsWith(name + " hud ")) continue;
            // Takes the text after ": " and splits it only at ", " followed by "#", so a value
            // that itself contains a comma stays whole; for "p2 hud X: #A.Text=50%, #B.Value=0.5"
            // the key "#B.Value" gives "0.5".
            for (String pair : line.substring(line.indexOf(": ") + 2).split(", (?=#)")) {
                if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
            }
        }
        return null;
    }

    /**
     * Bar values are printed as plain numbers, so they parse straight to float.
     */
    private float bar(String name, String key) {
        return Float.parseFloat(hud(name, key));
    }

    private boolean reviving(String reviver) {
        return component(reviver, ReviveSessionComponent.getComponentType()) != null;
    }

    private boolean beingRevived(String name) {
        return component(name, BeingRevivedComponent.getComponentType()) != null;
    }

    private boolean downed(String name) {
        return component(name, DownedComponent.getComponentType()) != null;
    }

    @Test
    void crouchingBesideADownedPlayerRevivesItAtFullHealthWithBothHuds() throws Exception {
        start(null);
        run("join p1", "join p2 1 0 0", "damage p1 150 by p2", "crouch p2 on", "tick");
        assertTrue(reviving("p2"));
        assertTrue(beingRevived("p1"));
        // The starting tick adds no progress: 100 ticks read 50%, the 199th still leaves p1
        // downed, and the 200th completes the revive.
        run("tick 100");
        assertEquals("50%", hud("p2", "#RevivePercent.Text"));
        assertEquals(0.5f, bar("p2", "#ReviveBar.Value"));
        assertEquals("Being revived by p2", hud("p1", "#Status.TextSpans"));
        // The downed bar is green while p1 is being revived, unlike the red #cc3333 it shows when
        // p1 is only downed.
        assertEquals("#44aa44", hud("p1", "#DownedBar.Color"));
        run("tick 99");
        assertTrue(downed("p1"), "not yet 10 s of progress");
        run("tick");
        assertFalse(downed("p1"));
        assertFalse(beingRevived("p1"));
        assertFalse(reviving("p2"));
        String p1 = show("p1");
        assertTrue(p1.contains("p1 health: 100.0/100.0"), p1);
        // After the revive, p1 has an empty effects list, the Custom camera, no use interaction
        // and no HUD, and its jump is no longer filtered.
        assertTrue(p1.contains("p1 effects: \n"), p1);
        assertTrue(p1.contains("p1 camera: Custom"), p1);
        assertTrue(p1.contains("p1 use: none"), p1);
        assertFalse(p1.contains(" hud "), p1);
        assertFalse(show("p2").contains(" hud "));
        assertEquals(List.of("jumped: p1"), run("jump p1"));
    }

    @Test
    void crouchReviveNeedsRangeAndIsCancelledByReleasingCrouchOrMovingApart() throws Exception {
        start(null);
        run("join p1", "join p2 4 0 0", "damage p1 150", "crouch p2 on", "tick");
        assertFalse(reviving("p2"), "4 blocks is over ReviveMaxDistance 3");
        // p2 moves to exactly 3 blocks, the inclusive edge of ReviveMaxDistance, so the next
        // crouch starts a session.
        run("crouch p2 off", "tick", "move p2 3 0 0", "crouch p2 on", "tick");
        assertTrue(reviving("p2"), "3 blocks is within range");

        // Releasing crouch halfway cancels the session: p1 stays downed and p2's revive HUD is
        // removed.
        run("tick 100", "crouch p2 off", "tick");
        assertFalse(reviving("p2"));
        assertFalse(beingRevived("p1"));
        assertTrue(downed("p1"));
        assertNull(hud("p2", "#RevivePercent.Text"));

        run("crouch p2 on", "tick", "tick 5");
        assertTrue(reviving("p2"));
        // At 3.5 blocks p2 is out of range, and the session ends on that same tick.
        run("move p2 3.5 0 0", "tick");
        assertFalse(reviving("p2"));
        assertFalse(beingRevived("p1"));
        assertNull(hud("p2", "#RevivePercent.Text"));
        run("tick");
        // One tick later p1's status shows the downed countdown again.
        assertTrue(hud("p1", "#Status.TextSpans").startsWith("Downed: "));
    }

    @Test
    void aRequiredReviveItemIsCheckedAndConsumedOnlyWhenConfigured() throws Exception {
        start("{\"RequireReviveItem\": true, \"ReviveItemId\": \"Bandage\", \"ReviveItemQuantity\": 2}");
        run("join p1", "join p2 1 0 0", "damage p1 150", "give p2 Bandage 1");
        // p2 holds only 1 Bandage of the 2 required, so crouching sends p2 a message, starts
        // nothing and takes nothing.
        assertEquals(List.of("[p2] You need the configured revival item to revive this player."),
                run("crouch p2 on", "tick"));
        assertFalse(reviving("p2"));
        assertTrue(show("p2").contains("p2 inventory: 9: Bandage x1"));

        // Holding 2 more gives p2 three Bandages, one in slot 9 and two in hand; two are taken and
        // one is left, and the regex accepts whichever slot it ends up in.
        run("crouch p2 off", "tick", "hold p2 Bandage 2", "crouch p2 on", "tick");
        assertTrue(reviving("p2"));
        assertTrue(show("p2").matches("(?s).*p2 inventory: \\d+: Bandage x1"), "2 of 3 taken, across hotbar and storage");

        stop();
        // With ConsumeReviveItem false the two Bandages are still required, but none are taken.
        start("{\"RequireReviveItem\": true, \"ReviveItemId\": \"Bandage\", \"ReviveItemQuantity\": 2, \"ConsumeReviveItem\": false}");
        run("join p1", "join p2 1 0 0", "damage p1 150", "give p2 Bandage 2", "crouch p2 on", "tick");
        assertTrue(reviving("p2"));
        assertTrue(show("p2").contains("p2 inventory: 9: Bandage x2"));
    }

    @Test
    void aMedicalItemRevivesTheTargetInItsDurationAndUsesOneItem() throws Exception {
        start(null);
        run("join p1", "join p2 1 0 0", "damage p1 150 by p2", "hold p2 Bandage 3");
        // The JSON argument overrides the interaction's duration: 2 s is 40 ticks, so p1 is still
        // downed after 39 ticks and revived on the 40th. One Bandage is used from the three in
        // slot 0.
        assertEquals(List.of("interaction ImDowned_Medical_Revive: Finished"),
                run("interact p2 ImDowned_Medical_Revive p1 {\"DurationSeconds\":2}"));
        assertTrue(beingRevived("p1"));
        assertTrue(show("p2").contains("p2 inventory: 0: Bandage x2"));
        run("tick 39");
        assertTrue(downed("p1"));
        run("tick");
        assertFalse(downed("p1"));
        assertTrue(show("p1").contains("p1 health: 100.0/100.0"));
    }

    @Test
    void aMedicalItemWithoutTargetTakesTheNearestDownedAndUsesNothingWhenNoReviveBegins() throws Exception {
        start(null);
        // p1 is at 0, p3 at 1.5 and p2 at 5, so both downed players are more than 3 blocks from
        // p2; the interaction starts nothing and uses no Bandage.
        run("join p1", "join p3 1.5 0 0", "join p2 5 0 0", "damage p1 150", "damage p3 150", "hold p2 Bandage 3",
                "interact p2 ImDowned_Medical_Revive");
        assertFalse(reviving("p2"), "nobody within 3 blocks");
        assertTrue(show("p2").contains("p2 inventory: 0: Bandage x3"));

        // From x 2, p3 is 0.5 away and p1 is 2 away, so the nearest one, p3, is taken.
        run("move p2 2 0 0", "interact p2 ImDowned_Medical_Revive");
        assertTrue(beingRevived("p3"), "p3 at 0.5 is nearer than p1 at 2");
        assertFalse(beingRevived("p1"));
        assertTrue(show("p2").contains("p2 inventory: 0: Bandage x2"));

        // Naming p1 explicitly is refused because p2 already has a session, and no Bandage is
        // used.
        run("interact p2 ImDowned_Medical_Revive p1");
        assertFalse(beingRevived("p1"), "p2 is already reviving");
        assertTrue(show("p2").contains("p2 inventory: 0: Bandage x2"));
    }

    @Test
    void theDownedHudCountsDownAndShowsSurrenderWhileCrouching() throws Exception {
        start(null);
        run("join p1", "/imdowned down p1", "tick 20");
        assertEquals("04:59", hud("p1", "#TimeLeft.TextSpans"));
        assertEquals("Downed: 04:59 left", hud("p1", "#Status.TextSpans"));
        assertEquals("#cc3333", hud("p1", "#DownedBar.Color"));
        // After 20 ticks, one second of the 300 s timer has gone, leaving the bar at 1 - 1/300.
        assertEquals(1f - 1f / 300, bar("p1", "#DownedBar.Value"), 1e-4);
        assertEquals("Hold Crouch to give up", hud("p1", "#SurrenderHint.TextSpans"));
        assertEquals(0f, bar("p1", "#SurrenderBar.Value"));
        // 580 more ticks make 600 ticks, which is 30 s: the timer reads 04:30 and the bar 0.9.
        run("tick 580");
        assertEquals("04:30", hud("p1", "#TimeLeft.TextSpans"));
        assertEquals(0.9f, bar("p1", "#DownedBar.Value"), 1e-4);

        run("crouch p1 on", "tick 51");
        assertEquals("Surrendering...", hud("p1", "#Status.TextSpans"));
        // 51 ticks of crouch give 0.51 on the surrender bar, which the default SurrenderTicks of
        // 100 would fill.
        assertEquals(0.51f, bar("p1", "#SurrenderBar.Value"), 1e-4);
        // Releasing crouch resets the surrender bar to 0, and p1 stays downed.
        run("crouch p1 off", "tick 2");
        assertEquals(0f, bar("p1", "#SurrenderBar.Value"));
        assertTrue(hud("p1", "#Status.TextSpans").startsWith("Downed: "));
        assertTrue(downed("p1"));
    }
}
