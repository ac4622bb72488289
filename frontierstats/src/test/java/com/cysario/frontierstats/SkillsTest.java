/*
 * Tests skill XP and the bonuses it brings. It covers XP from breaking blocks, travelling, eating
 * and jumping, the combo multiplier and its message, break speed, attributes set from levels, the
 * /skills command, the level table and values driven by the config. Most tests act through a
 * joined player. Some build a PlayerSkills directly or set private timing fields by reflection,
 * because those values depend on the clock. Tests that change the config restore the defaults in a
 * finally block, so later tests see default values.
 */
package com.cysario.frontierstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

class SkillsTest extends ModTest {
    /** Moves the recorded server start back, as if the server had started that long ago. */
    static void serverStartedAgo(long millis) throws ReflectiveOperationException {
        Field start = PlayerSkills.class.getDeclaredField("serverStartTime");
        start.setAccessible(true);
        start.setLong(null, System.currentTimeMillis() - millis);
    }

    static double attribute(ServerPlayer player, Attribute attribute) {
        return player.getAttribute(attribute).getValue();
    }

    @Test
    void breakingBlocksGivesGatheringXpAndLevelsUp() {
        ServerPlayer alice = join("Alice");
        mine(alice, Blocks.DIAMOND_ORE);
        assertEquals(50, xp(alice, Skill.MINING));
        assertTrue(alice.chat.contains("\u2728 Mining level up! 1 \u2192 2"));
        mine(alice, Blocks.OAK_LOG);
        assertEquals(2, xp(alice, Skill.WOODCUTTING));
        mine(alice, Blocks.DIRT);
        assertEquals(1, xp(alice, Skill.DIGGING));
    }

    @Test
    void eachOreGivesItsMiningXp() {
        ServerPlayer alice = join("Alice");
        Map<Block, Integer> ores = Map.ofEntries(Map.entry(Blocks.STONE, 1),
                Map.entry(Blocks.COAL_ORE, 5), Map.entry(Blocks.DEEPSLATE_COAL_ORE, 5),
                Map.entry(Blocks.IRON_ORE, 10), Map.entry(Blocks.DEEPSLATE_IRON_ORE, 10),
                Map.entry(Blocks.GOLD_ORE, 15), Map.entry(Blocks.DEEPSLATE_GOLD_ORE, 15),
                Map.entry(Blocks.DIAMOND_ORE, 50), Map.entry(Blocks.DEEPSLATE_DIAMOND_ORE, 50),
                Map.entry(Blocks.EMERALD_ORE, 75), Map.entry(Blocks.DEEPSLATE_EMERALD_ORE, 75),
                Map.entry(Blocks.ANCIENT_DEBRIS, 100));
        // Each ore is mined once and must add exactly its listed XP on top of whatever came
        // before.
        ores.forEach((ore, value) -> {
            long before = xp(alice, Skill.MINING);
            mine(alice, ore);
            assertEquals(before + value, xp(alice, Skill.MINING));
        });
    }

    @Test
    void combosBeginThirtySecondsAfterTheServerStartAndSpeakAtMostEveryThreeSeconds() throws ReflectiveOperationException {
        serverStartedAgo(60_000);
        // The start event is expected to record the start afresh: right after it no combo appears,
        // even though the field said 60 seconds ago.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        ServerPlayer alice = join("Alice");
        SkillsManager.grantXP(alice, Skill.MINING, 1, "test");
        SkillsManager.grantXP(alice, Skill.MINING, 1, "test");
        assertFalse(String.join("\n", alice.chat).contains("COMBO"));

        // 31 seconds in, two grants in quick succession bring exactly one combo message at 5.0x,
        // so the second grant is not announced.
        serverStartedAgo(31_000);
        SkillsManager.grantXP(alice, Skill.MINING, 1, "test");
        SkillsManager.grantXP(alice, Skill.MINING, 1, "test");
        assertEquals(1, alice.chat.stream().filter(m -> m.contains("COMBO")).count());
        assertTrue(alice.chat.contains("5.0x COMBO! +1 Mining XP"), alice.chat.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void comboMultiplierFollowsTimeSinceTheLastXpInThatSkill() throws ReflectiveOperationException {
        serverStartedAgo(31_000);
        PlayerSkills skills = new PlayerSkills(UUID.randomUUID());
        // Called once before the map of last gain times is read; the test then edits that map in
        // place.
        skills.getComboMultiplierImmediate(Skill.MINING);
        Field field = PlayerSkills.class.getDeclaredField("lastXPGainTime");
        field.setAccessible(true);
        Map<Skill, Long> lastGain = (Map<Skill, Long>) field.get(skills);
        // Each pair is milliseconds since the last gain and ten times the expected multiplier: 500
        // ms gives 5.0, 2 s gives 3.0, 4 s gives 2.0, 6 s gives 1.5 and 8 s gives 1.0.
        long[][] cases = {{500, 50}, {2_000, 30}, {4_000, 20}, {6_000, 15}, {8_000, 10}};
        for (long[] c : cases) {
            lastGain.put(Skill.MINING, System.currentTimeMillis() - c[0]);
            assertEquals(c[1] / 10.0, skills.getComboMultiplierImmediate(Skill.MINING), "after " + c[0] + " ms");
        }
    }

    @Test
    void travellingGivesAgilityOnGroundAndSwimmingInAndUnderWater() {
        ServerPlayer alice = join("Alice");
        alice.tick();
        // 32 blocks walked give 2 agility and 32 swum give 2 swimming; the 40-block dive then adds
        // 3 more swimming.
        alice.travelTo(new Vec3(0, 64, 32), false, false);
        assertEquals(2, xp(alice, Skill.AGILITY));
        alice.travelTo(new Vec3(0, 64, 64), true, false);
        assertEquals(2, xp(alice, Skill.SWIMMING));
        alice.travelTo(new Vec3(0, 64, 104), true, true);
        assertEquals(2 + 2 + 1, xp(alice, Skill.SWIMMING));
    }

    @Test
    void eatingGivesEnduranceBySaturationAndJumpingGivesAthletics() {
        ServerPlayer alice = join("Alice");
        // Bread and a stick together give 6 endurance; one jump gives 1 athletics.
        alice.eat(new ItemStack(Items.BREAD));
        alice.eat(new ItemStack(Items.STICK));
        assertEquals(6, xp(alice, Skill.ENDURANCE));
        alice.jumpFromGround();
        assertEquals(1, xp(alice, Skill.ATHLETICS));
    }

    @Test
    void breakSpeedTakesTheBonusOfTheBlocksTool() {
        ServerPlayer alice = join("Alice");
        SkillsManager.grantXP(alice, Skill.MINING, 50, "test");
        SkillsManager.grantXP(alice, Skill.DIGGING, Skill.getTotalXPForLevel(3), "test");
        // Break speed rises 0.9% per level of the skill for the block's tool. Mining level 2 makes
        // stone 1.018, woodcutting still at level 1 makes oak 1.009, digging level 3 makes gravel
        // 1.027, and air stays at 1.
        assertEquals(1.018f, mine(alice, Blocks.STONE), 1e-5);
        assertEquals(1.009f, mine(alice, Blocks.OAK_LOG), 1e-5);
        assertEquals(1.027f, mine(alice, Blocks.GRAVEL), 1e-5);
        assertEquals(1f, mine(alice, Blocks.AIR), 1e-6);
    }

    @Test
    void skillBonusesSetAttributesOnLoginLevelUpAndRespawn() {
        ServerPlayer alice = join("Alice");
        // Level-1 values include 20.5 health, walking speed 0.1 × 1.002 and step height 0.6.
        assertEquals(2.0, attribute(alice, Attributes.OXYGEN_BONUS), 1e-9);
        assertEquals(20.5, attribute(alice, Attributes.MAX_HEALTH), 1e-9);
        assertEquals(0.1 * 1.002, attribute(alice, Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(0.0008, attribute(alice, Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        assertEquals(0.6, attribute(alice, Attributes.STEP_HEIGHT), 1e-9);

        // Defense level 2 gives 21.0 health, half a heart more than level 1, and athletics level
        // 250 raises step height to 1.5.
        SkillsManager.grantXP(alice, Skill.DEFENSE, 50, "test");
        assertEquals(21.0, attribute(alice, Attributes.MAX_HEALTH), 1e-9);
        SkillsManager.grantXP(alice, Skill.ATHLETICS, Skill.getTotalXPForLevel(250), "test");
        assertEquals(1.5, attribute(alice, Attributes.STEP_HEIGHT), 1e-9);

        // Dying and respawning applies the bonuses again.
        kill(join("Bob"), alice, false);
        assertTrue(alice.chat.contains("Your skill bonuses have been restored!"));
    }

    @Test
    void skillsCommandShowsOwnAndAnotherPlayersSkills() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        SkillsManager.grantXP(alice, Skill.MINING, 49, "test");
        // At 49 of 50 XP, mining is still level 1. One more XP makes it level 2 with 0 of 141
        // toward level 3, and the shown speed bonus doubles to 1.8%.
        assertTrue(type(alice, "/skills").contains("Mining: Level 1 (49/50 XP) [+0.9% speed]"));
        SkillsManager.grantXP(alice, Skill.MINING, 1, "test");
        ticks(alice, 100);
        String shown = type(bob, "/skills Alice");
        assertTrue(shown.startsWith("=== Skills: Alice ===\nTotal Level: 1\n"), shown);
        assertTrue(shown.contains("Mining: Level 2 (0/141 XP) [+1.8% speed]"), shown);
        assertTrue(shown.contains("Athletics: Level 1 (0/50 XP) [0.6 block step]"), shown);
    }

    @Test
    void skillsCommandErrors() {
        ServerPlayer bob = join("Bob");
        assertEquals("Player not found: Nobody", type(bob, "/skills Nobody"));
        // This player never joined but now has stats and no skill data, which gets a different
        // reply from an unknown name.
        StatsManager.getStats(new ServerPlayer(SERVER, "Dave"));
        assertEquals("No skill data for: Dave", type(bob, "/skills Dave"));
    }

    @Test
    void levelsFollowTheXpTableUpToTheCap() {
        // Level 1 runs up to 49 XP. From level 2 to 300, each level starts exactly at
        // getTotalXPForLevel, and one XP less gives the level below. No amount of XP goes past
        // level 1000.
        assertEquals(1, Skill.getLevelFromXP(0));
        assertEquals(1, Skill.getLevelFromXP(49));
        assertEquals(2, Skill.getLevelFromXP(50));
        for (int level = 2; level <= 300; level++) {
            assertEquals(level, Skill.getLevelFromXP(Skill.getTotalXPForLevel(level)));
            assertEquals(level - 1, Skill.getLevelFromXP(Skill.getTotalXPForLevel(level) - 1));
        }
        assertEquals(1000, Skill.getLevelFromXP(Long.MAX_VALUE));
    }

    @Test
    void stepHeightComesInTiersAndCanBeSwitchedOff() throws IOException {
        PlayerSkills skills = new PlayerSkills(UUID.randomUUID());
        double[][] tiers = {{249, 0.6}, {250, 1.5}, {500, 2.0}, {750, 2.5}, {1000, 3.0}};
        for (double[] tier : tiers) {
            // Adds just the XP missing to reach the start of that level.
            skills.addXP(Skill.ATHLETICS, Skill.getTotalXPForLevel((int) tier[0]) - skills.getXP(Skill.ATHLETICS));
            assertEquals(tier[1], skills.getStepHeight(), "level " + tier[0]);
        }
        try {
            // With step height switched off, the value falls back to 0.6 even at level 1000.
            config("enableStepHeight = false");
            assertEquals(0.6, skills.getStepHeight());
        } finally {
            config();
        }
    }

    @Test
    void bonusesFollowTheConfigValues() throws IOException {
        try {
            // With combat bonus 0.1, a level-1 player's bonus is 1.1; endurance level 150 with
            // 0.01 is expected to give resistance of 1.0.
            config("combatDamageBonus = 0.1", "defenseExtraHeartsBonus = 1.0",
                    "enduranceDamageResistance = 0.01", "swimmingBreathHoldBonus = 30");
            PlayerSkills skills = new PlayerSkills(UUID.randomUUID());
            assertEquals(1.1, skills.getCombatDamageBonus(), 1e-9);
            assertEquals(1.0, skills.getExtraHearts(), 1e-9);
            assertEquals(30, skills.getExtraBreathTicks());
            skills.addXP(Skill.ENDURANCE, Skill.getTotalXPForLevel(150));
            assertEquals(1.0, skills.getDamageResistance(), 1e-9);
        } finally {
            config();
        }
    }
}
