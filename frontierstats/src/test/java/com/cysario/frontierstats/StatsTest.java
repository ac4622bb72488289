/*
 * Checks stat tracking, the bounty board, leaderboards and milestones through ModTest's helpers
 * and typed commands. After walk moves a player with travelTo, the tests expect position and
 * distance to be recorded at once, while ticks(player, 100) covers the periodic check for a player
 * standing still. Milestone rewards are give commands, which the stub server records in
 * Commands.performed instead of running, so counting that list shows whether a reward paid once.
 */
package com.cysario.frontierstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

class StatsTest extends ModTest {
    /**
     * Moves straight along z from the origin, so z is the distance the tests expect: walk(alice,
     * 500) gives 500.0.
     */
    static void walk(ServerPlayer player, int z) {
        player.travelTo(new Vec3(0, 64, z), false, false);
    }

    @Test
    void everyHundredTicksThePositionSetsLastKnownAndAFurthestThatOnlyGrows() {
        ServerPlayer alice = join("Alice");
        walk(alice, 500);
        PlayerStats stats = StatsManager.getStats(alice);
        assertEquals(new BlockPos(0, 64, 500), stats.getLastKnownPosition());
        assertEquals(500.0, stats.getFurthestDistance(), 1e-9);
        // Walking back to 400 moves the last known position but not the furthest distance or
        // position, which stay at 500.
        walk(alice, 400);
        assertEquals(new BlockPos(0, 64, 400), stats.getLastKnownPosition());
        assertEquals(500.0, stats.getFurthestDistance(), 1e-9);
        assertEquals(new BlockPos(0, 64, 500), stats.getFurthestPosition());
    }

    @Test
    void bountyBoardAndBountyLocation() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        assertEquals("No active bounties. The lands are peaceful... for now.", type(alice, "/bounty"));
        // Three kills without dying give Carol the streak of 3 the board requires.
        for (int i = 0; i < 3; i++) kill(carol, bob, false);
        assertEquals("=== WANTED: DEAD OR ALIVE ===\n\u2694 #1 - Carol: 3 kill streak\nUse /bounty <player> to track their location",
                type(alice, "/bounty"));
        // No position is known for Carol until ticks(carol, 100) records where she stands, [0, 64,
        // 0].
        assertEquals("Location unknown for Carol", type(alice, "/bounty Carol"));
        ticks(carol, 100);
        assertEquals("\ud83c\udfaf BOUNTY LOCATED: Carol (3 streak) at [0, 64, 0]", type(alice, "/bounty Carol"));
        assertEquals("Player not found: Nobody", type(alice, "/bounty Nobody"));
        assertEquals("Bob is not on the bounty board (needs 3+ kill streak)", type(alice, "/bounty Bob"));
    }

    @Test
    void leaderboards() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        walk(alice, 200);
        kill(carol, bob, false);
        String distance = type(alice, "/leaderboard");
        assertTrue(distance.startsWith("=== Top 10 Explorers (Distance) ===\n#1 - Alice: 200 blocks at [0, 64, 200]\n"), distance);
        assertEquals(distance, type(alice, "/leaderboard distance"));
        // With no deaths the K/D is printed as the kill count, 1.00 here, and the lower-case name
        // carol still finds Carol.
        assertTrue(type(alice, "/leaderboard kd").startsWith(
                "=== Top 10 Warriors (K/D Ratio) ===\n#1 - Carol: 1.00 K/D (1 kills / 0 deaths)\n"));
        assertEquals("=== Stats for Carol ===\nFurthest Distance: 0 blocks at [0, 0, 0]\n"
                + "K/D Ratio: 1.00 (1 kills / 0 deaths)\nCurrent Kill Streak: 1", type(alice, "/leaderboard stats carol"));
        assertEquals("Player not found: Nobody", type(alice, "/leaderboard stats Nobody"));
        assertEquals("No bounty hunters yet.", type(alice, "/leaderboard bounty"));
        // Two more kills lift Carol's streak to 3 and put her on the board, so Alice's kill claims
        // the bounty with max streak 3.
        kill(carol, bob, false);
        kill(carol, bob, false);
        kill(alice, carol, false);
        assertEquals("=== \ud83d\udc80 Top Bounty Hunters \ud83d\udc80 ===\n#1 - Alice: 1 bounties claimed (max streak: 3)",
                type(alice, "/leaderboard bounty"));
    }

    @Test
    void distanceMilestonesPayOnceAndEnterTheHallOfFame() {
        ServerPlayer alice = join("Alice");
        List<String> performed = SERVER.getCommands().performed;
        int before = performed.size();
        walk(alice, 1000);
        // Reaching 1,000 blocks performs six give commands, the first 64 oak logs, and announces
        // Pioneer Pack.
        assertEquals(6, performed.size() - before);
        assertEquals("give Alice minecraft:oak_log 64", performed.get(before));
        assertTrue(alice.chat.contains("\u2728 Milestone reward claimed! \u2728"));
        assertTrue(alice.chat.contains("\ud83c\udfc6 Alice achieved Pioneer Pack by reaching 1,000 blocks!"));
        // Another check at the same distance must perform nothing more, since the milestone is
        // already claimed.
        ticks(alice, 100);
        assertEquals(before + 6, performed.size());
        assertTrue(type(alice, "/leaderboard halloffame").contains("Expedition Leader (10,000 blocks): None yet"));

        // At 10,000 blocks Alice fills the 10,000 hall of fame slot but not the 15,000 one.
        walk(alice, 10_000);
        assertTrue(alice.chat.contains("\ud83c\udfc6 Alice achieved Expedition Supplies by reaching 10,000 blocks!"));
        String hall = type(alice, "/leaderboard halloffame");
        assertTrue(hall.contains("Expedition Leader (10,000 blocks): Alice"), hall);
        assertTrue(hall.contains("Master Explorer (15,000 blocks): None yet"), hall);
    }

    @Test
    void kdMilestonesCountKillsWhenThereAreNoDeathsAndPayOnce() {
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        for (int i = 0; i < 3; i++) kill(carol, bob, false);
        List<String> performed = SERVER.getCommands().performed;
        int before = performed.size();
        // Three kills over zero deaths count as a K/D of 3.0, so one check crosses both 2.5 and
        // 3.0 and performs 2 + 4 give commands.
        ticks(carol, 100);
        assertTrue(carol.chat.contains("\ud83c\udfc6 Carol achieved Skilled Warrior by reaching 2.5 K/D ratio!"));
        assertTrue(carol.chat.contains("\ud83c\udfc6 Carol achieved Deadly Combatant by reaching 3.0 K/D ratio!"));
        assertEquals(2 + 4, performed.size() - before);
        ticks(carol, 100);
        assertEquals(before + 6, performed.size());
        // Bob has no kills and three deaths, so no milestone is claimed for him.
        ticks(bob, 100);
        assertTrue(StatsManager.getStats(bob).getClaimedMilestones().isEmpty());
    }
}
