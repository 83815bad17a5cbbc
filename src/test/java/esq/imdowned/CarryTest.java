/*
 * Scenario tests for carrying a downed player. Each test downs p1 beside p2 and p3, has p2 pick p1
 * up with the use action, and checks three things: the CarriedComponent on the carried player, the
 * CarrySessionComponent on the carrier, and the prompt that p1 shows. Together the tests cover who
 * may carry whom, the carried player following the carrier on each tick, and the ways a carry
 * ends: dropping, distance, revival, death, and the carrier going down or leaving.
 */
package esq.imdowned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import esq.imdowned.component.BeingRevivedComponent;
import esq.imdowned.component.CarriedComponent;
import esq.imdowned.component.CarrySessionComponent;

import java.util.List;

import org.junit.jupiter.api.Test;

class CarryTest extends ConsoleTest {
    /**
     * The same interaction carries one of two hints, CARRY while p1 is free and DROP while p1 is
     * carried, so the hint shows the carry state.
     */
    static final String CARRY = "p1 use: ImDowned_Carry_Player, hint imdowned.interactionHints.carryPlayer";
    static final String DROP = "p1 use: ImDowned_Carry_Player, hint imdowned.interactionHints.dropPlayer";

    /** p1 downed at 0 0 0, p2 beside it at 1 0 0, p3 at 2 0 0. */
    void downP1() throws Exception {
        start(null);
        // A 150 damage hit from p2 is lethal at full health, so it downs p1 instead of killing it.
        run("join p1", "join p2 1 0 0", "join p3 2 0 0", "damage p1 150 by p2");
    }

    void carry() {
        assertEquals(List.of("interaction ImDowned_Carry_Player: Finished"), run("use p2 p1"));
        assertNotNull(component("p1", CarriedComponent.getComponentType()));
    }

    /**
     * Checks that both sides of the carry are gone and that p1's prompt is back to the given hint.
     */
    void assertReleased(String hint) {
        assertNull(component("p2", CarrySessionComponent.getComponentType()));
        assertNull(component("p1", CarriedComponent.getComponentType()));
        assertTrue(show("p1").contains(hint), show("p1"));
    }

    @Test
    void usingADownedPlayerCarriesItAndUsingItAgainDropsIt() throws Exception {
        downP1();
        assertTrue(show("p1").contains(CARRY));
        carry();
        assertTrue(show("p1").contains(DROP));
        assertNotNull(component("p2", CarrySessionComponent.getComponentType()));
        // The tick lets the carry move p1 onto p2's new position.
        run("move p2 4 0 0", "tick");
        assertTrue(show("p1").contains("p1 position: 4.0 0.0 0.0"));
        assertEquals(List.of("interaction ImDowned_Carry_Player: Finished"), run("use p2 p1"));
        assertReleased(CARRY);
        run("move p2 8 0 0", "tick");
        assertTrue(show("p1").contains("p1 position: 4.0 0.0 0.0"), "a dropped player no longer follows");
    }

    @Test
    void onlyAFreeDownedPlayerInReachCanBeCarriedByOneFreeCarrier() throws Exception {
        downP1();
        // p3 is not downed, so it offers nothing to use, and forcing the interaction fails.
        assertEquals(List.of("nothing to use on p3"), run("use p2 p3"));
        assertEquals(List.of("interaction ImDowned_Carry_Player: Failed"), run("interact p2 ImDowned_Carry_Player p3"));
        assertNull(component("p2", CarrySessionComponent.getComponentType()));
        assertNull(component("p3", CarriedComponent.getComponentType()));
        // out of reach
        run("join p4 7 0 0");
        // p4 at 7 0 0 is 7 away from p1, which is out of reach.
        assertEquals(List.of("interaction ImDowned_Carry_Player: Failed"), run("use p4 p1"));
        assertNull(component("p1", CarriedComponent.getComponentType()));
        // a downed player cannot carry
        run("damage p3 150 by p4");
        assertEquals(List.of("interaction ImDowned_Carry_Player: Failed"), run("use p3 p1"));
        assertNull(component("p3", CarrySessionComponent.getComponentType()));
        // p1 already carried by p2: nobody else takes it, and p2 takes no second one
        carry();
        run("move p4 1 0 0");
        // p4, moved to 1 0 0, is now in reach, so only the existing carry can make this attempt
        // fail.
        assertEquals(List.of("interaction ImDowned_Carry_Player: Failed"), run("use p4 p1"));
        assertNull(component("p4", CarrySessionComponent.getComponentType()));
        assertEquals(List.of("interaction ImDowned_Carry_Player: Failed"), run("use p2 p3"));
        assertNull(component("p3", CarriedComponent.getComponentType()));
        assertTrue(show("p1").contains(DROP));
    }

    @Test
    void theCarryHoldsUpToFiveApartAndEndsBeyond() throws Exception {
        downP1();
        carry();
        // The first tick puts p1 at p2's 1 0 0. Moving p2 to 6 0 0 then leaves the two exactly 5
        // apart.
        run("tick", "move p2 6 0 0", "tick");
        assertTrue(show("p1").contains("p1 position: 6.0 0.0 0.0"), "exactly 5 apart is still carried");
        // At 14 apart the carry ends and p1 stays at 6 0 0.
        run("move p2 20 0 0", "tick");
        assertReleased(CARRY);
        assertTrue(show("p1").contains("p1 position: 6.0 0.0 0.0"));
    }

    @Test
    void theCarryEndsWhenTheCarriedPlayerIsRevivedByAMedicalItemAndItsPromptIsRestored() throws Exception {
        downP1();
        carry();
        run("hold p3 Bandage 1");
        assertEquals(List.of("interaction ImDowned_Medical_Revive: Finished"),
                run("interact p3 ImDowned_Medical_Revive p1 {\"DurationSeconds\": 0.1}"));
        run("tick 3");
        assertTrue(show("p1").contains("p1 health: 100.0/100.0"));
        // Once revived, p1 is no longer downed, so it offers no use at all rather than the carry
        // hint.
        assertReleased("p1 use: none");
        assertTrue(!show("p1").contains("Interactable"), show("p1"));
    }

    @Test
    void theCarryEndsWhenTheCarriedPlayerDies() throws Exception {
        downP1();
        carry();
        run("crouch p1 on");
        // A carried player can still surrender by holding crouch. 102 ticks covers the default 100
        // surrender ticks.
        assertTrue(run("tick 102").contains("died: p1 (by surrender)"));
        assertReleased("p1 use: none");
    }

    @Test
    void theCarryEndsWhenTheCarrierIsDownedOrLeaves() throws Exception {
        downP1();
        carry();
        // Downing the carrier releases p1 on the next tick. A carrier who leaves also drops p1,
        // who can then be carried again.
        run("damage p2 150 by p3", "tick");
        assertReleased(CARRY);
        run("join p4 1 0 0");
        assertEquals(List.of("interaction ImDowned_Carry_Player: Finished"), run("use p4 p1"));
        run("leave p4", "tick");
        assertNull(component("p1", CarriedComponent.getComponentType()));
        assertTrue(show("p1").contains(CARRY));
    }

    @Test
    void aCarrierCannotCrouchReviveAndACarriedPlayerCannotBeRevived() throws Exception {
        downP1();
        // p3, downed at 1.5 0 0, is 0.5 from p2 and nearer than p1, so p3 is the one a crouch
        // revive would pick if carrying allowed it.
        run("move p3 1.5 0 0", "damage p3 150 by p2");
        carry();
        run("crouch p2 on", "tick");
        assertNull(component("p3", BeingRevivedComponent.getComponentType()), "p3, nearest to p2, is not revived");
        assertNull(component("p1", BeingRevivedComponent.getComponentType()));
        assertEquals(List.of("[console] That player is being carried"), run("/imdowned revive p1"));
        assertNull(component("p1", BeingRevivedComponent.getComponentType()));
    }
}
