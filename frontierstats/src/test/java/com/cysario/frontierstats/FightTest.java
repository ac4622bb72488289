/*
 * Tests fighting through the mod. Hits are scaled by the attacker's skill bonus and the defender's
 * resistance, and hits between guild mates deal nothing. Kills give skill XP that depends on the
 * victim, and kills, deaths, streaks and bounty rewards are counted. Each test joins fresh players
 * to the shared server from ModTest, whose empty save makes every count start at zero. Results are
 * read back through SkillsManager, StatsManager and the commands the server recorded.
 */
package com.cysario.frontierstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.AbstractArrow;

class FightTest extends ModTest {
    /**
     * A new mob on each call, so a mob hurt or killed earlier doesn't carry its health into the
     * next use.
     */
    static Mob zombie() {
        return new Mob(SERVER.overworld(), "Zombie", 20);
    }

    /**
     * The steps must run in this order: the invite needs the guild, and the accept needs the
     * invite.
     */
    static void guildOf(ServerPlayer leader, ServerPlayer member, String name) {
        type(leader, "/guild create " + name);
        type(leader, "/guild invite " + member.getName().getString());
        type(member, "/guild accept");
    }

    @Test
    void hitsTakeTheCombatOrArcheryBonusAndKillsGiveXp() {
        ServerPlayer alice = join("Alice");
        Mob zombie = zombie();
        // A level-1 fighter's melee hit of 10 comes out as 10.5.
        assertEquals(10 * 1.05f, zombie.hurt(new DamageSource(alice, alice), 10), 1e-5);
        // 50 archery XP is level 2 (see SkillsTest), and the arrow hit of 10 is then expected to
        // come out as 11.
        SkillsManager.grantXP(alice, Skill.ARCHERY, 50, "test");
        assertEquals(10 * 1.1f, zombie.hurt(new DamageSource(new AbstractArrow(alice), alice), 10), 1e-5);
        // 55 is the 50 granted plus 5 from that arrow hit, while the melee hit left combat XP at
        // 0.
        assertEquals(55, xp(alice, Skill.ARCHERY));
        assertEquals(0, xp(alice, Skill.COMBAT));

        // Kill XP by victim: 5 for a mob, 10,000 for the dragon and 100 for a player, all going to
        // combat because each kill is by hand; the wither killed by arrow adds 5,000 to archery
        // instead.
        kill(alice, zombie(), false);
        kill(alice, new EnderDragon(SERVER.overworld()), false);
        kill(alice, join("Bob"), false);
        assertEquals(5 + 10_000 + 100, xp(alice, Skill.COMBAT));
        kill(alice, new WitherBoss(SERVER.overworld()), true);
        assertEquals(55 + 5_000, xp(alice, Skill.ARCHERY));
    }

    @Test
    void damageToAPlayerIsReducedByEnduranceAndGivesDefenseXp() {
        ServerPlayer alice = join("Alice");
        Mob zombie = zombie();
        // An unskilled player takes 10 × (1 − 0.00075) = 9.9925 from a mob. Defense XP rises by
        // twice the requested damage: 20 here, and 12 for the 6-point hit in the next test.
        assertEquals(10 * (1 - 0.00075f), alice.hurt(new DamageSource(zombie, zombie), 10), 1e-5);
        assertEquals(20, xp(alice, Skill.DEFENSE));
    }

    @Test
    void guildMatesHitForNothingAndOtherHitsTakeBonusAndResistanceTogether() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        guildOf(alice, bob, "Wolves");

        // The guild mate loses nothing: 0 is dealt and health stays at 20.
        assertEquals(0f, bob.hurt(new DamageSource(alice, alice), 4), 1e-6);
        assertEquals(20f, bob.getHealth(), 1e-6);

        // Built from the live bonuses, then pinned to the level-1 numbers: 6 × 1.05 × 0.99925 ≈
        // 6.2953.
        float expected = 6 * (float) SkillsManager.getSkills(carol).getCombatDamageBonus()
                * (float) (1.0 - SkillsManager.getSkills(alice).getDamageResistance());
        assertEquals(expected, alice.hurt(new DamageSource(carol, carol), 6), 1e-5);
        assertEquals(6 * 1.05f * (1 - 0.00075f), expected, 1e-5);
        assertEquals(12, xp(alice, Skill.DEFENSE));
    }

    @Test
    void deathsKillsAndStreaksCountButNotBetweenGuildMates() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        guildOf(alice, bob, "Wolves");
        // The outsider's two kills both count, giving a streak of 2.
        kill(carol, bob, false);
        kill(carol, alice, false);
        PlayerStats carolStats = StatsManager.getStats(carol);
        assertEquals(2, carolStats.getPlayerKills());
        assertEquals(2, carolStats.getCurrentKillStreak());

        // A kill by a guild mate still adds to the victim's deaths, now 2, but gives the killer no
        // kill.
        bob.die(new DamageSource(alice, alice));
        assertEquals(2, StatsManager.getStats(bob).getTotalDeaths());
        assertEquals(0, StatsManager.getStats(alice).getPlayerKills());

        // Dying ends the outsider's streak, and the new killer's streak starts at 1.
        kill(bob, carol, false);
        assertEquals(1, carolStats.getTotalDeaths());
        assertEquals(0, carolStats.getCurrentKillStreak());
        assertEquals(1, StatsManager.getStats(bob).getCurrentKillStreak());
    }

    @Test
    void killingAPlayerOnAStreakClaimsTheirBounty() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        // Three kills build a streak of 3 on the player who then dies.
        for (int i = 0; i < 3; i++) kill(carol, bob, false);
        List<String> performed = SERVER.getCommands().performed;
        int before = performed.size();
        // Ending that streak runs exactly two give commands for the killer, and the claim is
        // announced to a player who took no part.
        kill(alice, carol, false);
        assertEquals(List.of("give Alice minecraft:diamond 5", "give Alice farfromhome:uncommon_loot_bag 1"),
                performed.subList(before, performed.size()));
        assertTrue(bob.chat.contains("\ud83d\udc80 Alice claimed bounty on Carol (3 streak)!"));
        PlayerStats hunter = StatsManager.getStats(alice);
        assertEquals(1, hunter.getBountiesKilled());
        assertEquals(3, hunter.getHighestStreakKilled());
    }

    @Test
    void theBountyRewardGrowsWithTheStreak() {
        ServerPlayer alice = join("Alice");
        ServerPlayer carol = join("Carol");
        List<String> performed = SERVER.getCommands().performed;
        // Each row holds a streak and the first give command it should bring, or null for none.
        Object[][] tiers = {{2, null}, {3, "minecraft:diamond 5"}, {6, "minecraft:diamond 10"},
                {11, "minecraft:netherite_ingot 1"}, {16, "minecraft:netherite_ingot 2"}, {21, "minecraft:netherite_ingot 3"}};
        for (Object[] tier : tiers) {
            // The victim's streak is back at 0 after each death, so these added kills set it to
            // exactly tier[0].
            for (int i = 0; i < (int) tier[0]; i++) StatsManager.getStats(carol).addKill();
            int before = performed.size();
            kill(alice, carol, false);
            // A rewarded kill runs two commands; an unrewarded one runs none.
            assertEquals(tier[1] == null ? before : before + 2, performed.size(), "streak " + tier[0]);
            if (tier[1] != null) assertEquals("give Alice " + tier[1], performed.get(before));
        }
        // Five of the six streaks paid out, all but the streak of 2; 21 is the largest streak
        // ended.
        assertEquals(5, StatsManager.getStats(alice).getBountiesKilled());
        assertEquals(21, StatsManager.getStats(alice).getHighestStreakKilled());
    }
}
