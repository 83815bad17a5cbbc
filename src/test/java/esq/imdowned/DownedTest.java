/*
 * Scenario tests for entering, staying in and leaving the downed state. A lethal hit is cancelled
 * and leaves the player at 10 health with the downed entry, effect, third-person camera and carry
 * prompt, and the aggressor is recorded by name and kind. The two allow-damage settings decide
 * which later hits land, and bleed-out, surrender and death each undo the state. downed() reads
 * the DownedComponent, and died() scans the printed lines.
 */
package esq.imdowned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import esq.imdowned.component.AggressorComponent;
import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.DownedComponent;
import esq.imdowned.component.ReviveSessionComponent;

import java.util.List;

import org.junit.jupiter.api.Test;

class DownedTest extends ConsoleTest {

    /**
     * Prefix of the ImDowned_Downed entry that show prints while a player is downed.
     */
    private static final String DOWNED = "ImDowned_Downed: ";

    private boolean downed(String name) {
        return component(name, DownedComponent.getComponentType()) != null;
    }

    private static boolean died(List<String> printed) {
        return printed.stream().anyMatch(line -> line.startsWith("died: "));
    }

    @Test
    void aLethalHitDownsThePlayer() throws Exception {
        start(null);
        run("join p1", "join p2 1 0 0");
        // 40 damage from 100 health is not lethal, so the hit lands normally.
        assertEquals(List.of("damaged: p1 40.0 (health 60.0)"), run("damage p1 40 by p2"));
        assertFalse(downed("p1"));

        // The lethal hit is cancelled outright, and health ends at 10, the same value a hit to
        // exactly the minimum leaves below.
        assertEquals(List.of("damage cancelled: p1"), run("damage p1 150 by p2"));
        String p1 = show("p1");
        assertTrue(p1.contains("p1 health: 10.0/100.0"), p1);
        assertTrue(p1.contains(DOWNED + "{\"DownedTimeLeft\":300.0,\"DownedMaxDuration\":300.0,\"DownedSurrenderTicks\":-1,"
                + "\"DownedAggressorName\":\"p2\",\"DownedAggressorType\":\"PLAYER\""), p1);
        assertTrue(p1.contains("p1 effects: DownedEffect"), p1);
        assertTrue(p1.contains("p1 hud ImDowned_Downed_HUD: "), p1);
        assertTrue(p1.contains("p1 camera: ThirdPerson"), p1);
        assertTrue(p1.contains("p1 use: ImDowned_Carry_Player, hint imdowned.interactionHints.carryPlayer"), p1);
        // The downed player is recorded as the source on the attacker's AggressorComponent.
        AggressorComponent aggressor = component("p2", AggressorComponent.getComponentType());
        assertEquals(server.entity("p1"), aggressor.getSource());
    }

    @Test
    void theAggressorKindsTheMinimumAndADownedAttacker() throws Exception {
        start(null);
        run("join p1", "join p2", "join p3");
        // A mob attacker is named Mob. A cause with no attacker is named after the cause and typed
        // ENVIRONMENT.
        run("damage p1 150 by mob", "damage p2 150 cause Fall");
        assertTrue(show("p1").contains("\"DownedAggressorName\":\"Mob\",\"DownedAggressorType\":\"MOB\""));
        assertTrue(show("p2").contains("\"DownedAggressorName\":\"Fall\",\"DownedAggressorType\":\"ENVIRONMENT\""));

        // A downed attacker deals nothing, lethal or not.
        assertEquals(List.of("damage cancelled: p3"), run("damage p3 30 by p1"));
        assertEquals(List.of("damage cancelled: p3"), run("damage p3 100 by p1"));
        assertTrue(show("p3").contains("p3 health: 100.0/100.0"));
        assertFalse(downed("p3"));

        // A hit bringing health exactly to its minimum downs too.
        run("damage p3 100");
        assertTrue(downed("p3"));
        assertTrue(show("p3").contains("p3 health: 10.0/100.0"));
    }

    @Test
    void hitsOnADownedPlayerFollowTheTwoAllowDamageSettings() throws Exception {
        start("{\"AllowPlayerDamageWhenDowned\": false}");
        run("join p1", "join p2", "damage p1 150 by p2");
        // With player damage off, a player's hit on the downed p1 is cancelled while a mob's hit
        // still lands, taking health from 10 to 5.
        assertEquals(List.of("damage cancelled: p1"), run("damage p1 5 by p2"));
        assertEquals(List.of("damaged: p1 5.0 (health 5.0)"), run("damage p1 5 by mob"));
        server.stop();

        // After a restart with the other setting, mob and environment hits are cancelled while a
        // player's hit lands.
        start("{\"AllowMobDamageWhenDowned\": false}");
        run("join p1", "join p2", "damage p1 150 cause Fall");
        assertEquals(List.of("damage cancelled: p1"), run("damage p1 5 by mob"));
        assertEquals(List.of("damage cancelled: p1"), run("damage p1 5 cause Fall"));
        assertEquals(List.of("damaged: p1 5.0 (health 5.0)"), run("damage p1 5 by p2"));
    }

    @Test
    void bleedOutKillsAndUndoesTheDownedState() throws Exception {
        start("{\"DefaultDownDuration\": 2}");
        run("join p1", "damage p1 150");
        // With a duration of 2, no death happens through 39 ticks, but death comes within the next
        // two.
        assertFalse(died(run("tick 39")));
        assertTrue(run("tick 2").contains("died: p1 (bleedout)"));

        String p1 = show("p1");
        assertFalse(p1.contains(DOWNED), p1);
        assertFalse(p1.contains("p1 hud ImDowned_Downed_HUD"), p1);
        // The effects line is empty and the camera is back to Custom.
        assertTrue(p1.contains("p1 effects: \n"), p1);
        assertTrue(p1.contains("p1 camera: Custom"), p1);
        assertTrue(p1.contains("p1 use: none"), p1);
        // Jump input is accepted again once the downed state is undone.
        assertEquals(List.of("jumped: p1"), run("jump p1"));

        // An entity already dead is not downed again.
        run("damage p1 150");
        // A second lethal hit on the dead p1 does not down it again.
        assertFalse(downed("p1"));
    }

    @Test
    void aTargetBeingRevivedDoesNotBleedOut() throws Exception {
        start("{\"DefaultDownDuration\": 2}");
        run("join p1", "join p2 1 0 0", "damage p1 150", "crouch p2 on");
        // 45 ticks runs past the bleed-out seen above, yet p1 lives while p2 crouches beside it.
        assertFalse(died(run("tick 45")));
        assertTrue(downed("p1"));
        run("crouch p2 off");
        // Once the revive stops, the remaining time runs out within two ticks.
        assertTrue(run("tick 2").contains("died: p1 (bleedout)"));
    }

    @Test
    void holdingCrouchSurrendersAndReleasingItCancels() throws Exception {
        start("{\"SurrenderTicks\": 5}");
        // p1 and p2 both crouch while downed, far apart. p2 lets go after 3 ticks, so only p1
        // surrenders, and p2 is still downed 20 ticks later.
        run("join p1", "join p2 5 0 0", "damage p1 150", "damage p2 150", "crouch p1 on", "crouch p2 on", "tick 3", "crouch p2 off");
        assertFalse(died(run("tick 2")));
        assertEquals(List.of("died: p1 (by surrender)"), run("tick 2"));
        assertFalse(died(run("tick 20")));
        assertTrue(downed("p2"));
    }

    @Test
    void staminaIsHeldAtItsMinimumWhileDowned() throws Exception {
        start(null);
        run("join p1", "join p2", "damage p1 150", "tick");
        assertTrue(show("p1").contains("p1 stamina: 0.0/10.0"));
        assertTrue(show("p2").contains("p2 stamina: 10.0/10.0"));
    }

    @Test
    void theDownedAnimationFollowsWalking() throws Exception {
        start(null);
        run("join p1", "damage p1 150", "tick");
        assertTrue(show("p1").contains("p1 animation: {Action=DownedLoop}"));
        // Walking switches the Action slot between DownedLoop and DownedWalk on the next tick.
        run("walk p1 on", "tick");
        assertTrue(show("p1").contains("p1 animation: {Action=DownedWalk}"));
        run("walk p1 off", "tick");
        assertTrue(show("p1").contains("p1 animation: {Action=DownedLoop}"));
    }

    @Test
    void deathWhileDownedLeavesNoDownedStateOrReviveSession() throws Exception {
        start(null);
        run("join p1", "join p2 1 0 0", "damage p1 150 by p2", "crouch p2 on", "tick");
        assertNotNull(component("p1", BeingRevivedComponent.getComponentType()));
        assertNotNull(component("p2", ReviveSessionComponent.getComponentType()));

        // A 500 hit kills the downed p1, and the death cleanup removes the downed, being-revived
        // and session components from both players.
        assertTrue(died(run("damage p1 500 by p2")));
        assertNull(component("p1", DownedComponent.getComponentType()));
        assertNull(component("p1", BeingRevivedComponent.getComponentType()));
        assertNull(component("p2", ReviveSessionComponent.getComponentType()));
    }
}
