/*
 * Checks start-up and persistence from outside the mod, using the helpers it inherits from
 * ModTest. One test posts the common setup event and expects the initialization line and working
 * commands. One builds guilds, a war, chests, a kill and mining XP, then stops, wipes and restores
 * the save files and starts again. One sets a config value and checks the mining bonus.
 */
package com.cysario.frontierstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

class StartTest extends ModTest {
    @Test
    void modStartRegistersHandlersCommandsAndSetup() {
        // The initialization line is expected on standard error, so err points at a buffer only
        // while setup is posted and is restored in finally even if a handler throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            MOD_BUS.post(new FMLCommonSetupEvent());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Frontier Stats initialized!"), log.toString());

        ServerPlayer alice = join("Alice");
        // One jump must leave Athletics at level 1 with 1 XP; only the start of the line is
        // matched, so the XP needed for the next level is left open.
        alice.jumpFromGround();
        assertTrue(type(alice, "/skills").contains("Athletics: Level 1 (1/"));
        // These commands only have to give their empty-state answers, which shows they were
        // registered.
        assertTrue(type(alice, "/leaderboard kd").contains("Top 10 Warriors"));
        assertTrue(type(alice, "/bounty").contains("No active bounties"));
        assertTrue(type(alice, "/guild list").contains("No guilds exist yet."));
    }

    @Test
    void aRestartKeepsStatsGuildsSkillsChestsAndWars() throws IOException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        ServerPlayer dave = join("Dave");
        FightTest.guildOf(alice, bob, "Wolves");
        type(carol, "/guild create Ravens");
        type(alice, "/guild war declare Ravens");
        type(carol, "/guild war accept");
        place(alice, Blocks.CHEST, 5, 64, 5);
        place(dave, Blocks.CHEST, 6, 64, 6);
        mine(alice, Blocks.DIAMOND_ORE);
        kill(carol, bob, false);
        long warEnd = GuildWarManager.getActiveWar("Wolves").getEndTime();

        // The stop writes the managers' state to the save. Copying FILES aside and back around
        // emptySave means the start below loads exactly those files. The isEmpty check proves
        // memory was really cleared in between.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        Path saved = Path.of("saved");
        for (String file : FILES) {
            Files.copy(SAVE.resolve(file), Files.createDirectories(saved).resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        emptySave();
        assertTrue(GuildManager.getAllGuilds().isEmpty());
        for (String file : FILES) {
            Files.copy(saved.resolve(file), SAVE.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());

        assertEquals(1, StatsManager.getStats(carol).getPlayerKills());
        assertEquals(1, StatsManager.getStats(bob).getTotalDeaths());
        assertNull(StatsManager.getStats(bob).getLastKnownPosition());
        assertTrue(GuildManager.areGuildMembers(alice.getUUID(), bob.getUUID()));
        assertEquals(2, SkillsManager.getSkills(alice).getLevel(Skill.MINING));
        assertEquals(50, xp(alice, Skill.MINING));
        // Carol is in Ravens, not Alice's Wolves, yet must open Alice's chest while the accepted
        // war stands. Dave has no guild, so his chest keeps a null guild and refuses Alice.
        assertTrue(ChestRegistry.canAccessChest(carol.getUUID(), new BlockPos(5, 64, 5), SERVER.overworld()));
        assertNull(ChestRegistry.getChestData(new BlockPos(6, 64, 6), SERVER.overworld()).getGuildName());
        assertFalse(ChestRegistry.canAccessChest(alice.getUUID(), new BlockPos(6, 64, 6), SERVER.overworld()));
        // The end time must come back unchanged rather than being counted again from the restart.
        assertEquals(warEnd, GuildWarManager.getActiveWar("Wolves").getEndTime());
    }

    @Test
    void configValuesSetTheBonusRates() throws IOException {
        ServerPlayer alice = join("Alice");
        try {
            // 0.018 shows as +1.8% in /skills. The break speed of 1.0 that destroyBlock posts in
            // BreakSpeed comes back from mine as 1.018 at Mining level 1.
            config("miningSpeedBonus = 0.018");
            assertTrue(type(alice, "/skills").contains("Mining: Level 1 (0/50 XP) [+1.8% speed]"));
            assertEquals(1.018f, mine(alice, Blocks.STONE), 1e-5);
        } finally {
            // Runs in finally, so later tests get the config written by config() even when an
            // assertion above fails.
            config();
        }
    }
}
