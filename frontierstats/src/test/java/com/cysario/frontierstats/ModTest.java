/*
 * Base for the mod's tests. Its static block runs once per test JVM: it constructs the mod, posts
 * common setup and starts one server that every test class shares. Before each test it overwrites
 * the five save files with empty data and posts ServerStartingEvent on NeoForge's bus, so
 * listeners there start from that save. After each test it removes all players. The helpers act as
 * a player would, by joining, placing, breaking, hitting and typing commands, and read results
 * back from skills and chat.
 */
package com.cysario.frontierstats;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/** Joins the mod to the stand-in server as NeoForge does, once; each test starts from an empty save. */
abstract class ModTest {
    static final IEventBus MOD_BUS = BusBuilder.builder().build();
    static final ModContainer CONTAINER = new ModContainer(FrontierStats.MODID);
    static final MinecraftServer SERVER = new MinecraftServer();
    static final Path SAVE = Path.of("config", "frontierstats");
    /**
     * wars.json is written with its two empty maps rather than a bare {}.
     */
    static final String[] FILES = {"player_stats.json", "guilds.json", "player_skills.json", "chests.json", "wars.json"};

    static {
        new FrontierStats(MOD_BUS, CONTAINER);
        // Posted after construction so that listeners the constructor adds to MOD_BUS receive it.
        MOD_BUS.post(new FMLCommonSetupEvent());
        SERVER.startServer();
    }

    @BeforeEach
    void emptySave() throws IOException {
        Files.createDirectories(SAVE);
        for (String file : FILES) {
            Files.writeString(SAVE.resolve(file), file.equals("wars.json") ? "{\"activeWars\":{},\"pendingDeclarations\":{}}" : "{}");
        }
        // The files are rewritten first, so this start event finds the empty save.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    @AfterEach
    void everyoneLeaves() {
        SERVER.getPlayerList().getPlayers().forEach(SERVER.getPlayerList()::remove);
    }

    static ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(SERVER, name);
        SERVER.getPlayerList().placeNewPlayer(player);
        return player;
    }

    static void ticks(ServerPlayer player, int count) {
        for (int i = 0; i < count; i++) player.tick();
    }

    static void place(ServerPlayer player, Block block, int x, int y, int z) {
        player.placeBlock(new BlockPos(x, y, z), block);
    }

    /** Places the block, then breaks it; returns the break speed. */
    static float mine(ServerPlayer player, Block block) {
        // Always uses (0, 60, 0), placing and then breaking at that same spot.
        place(player, block, 0, 60, 0);
        return player.destroyBlock(new BlockPos(0, 60, 0));
    }

    /** A hit for more than anyone's health, by hand or by arrow. */
    static void kill(ServerPlayer killer, LivingEntity victim, boolean arrow) {
        // With arrow set, the arrow is the direct source and the killer is the causing entity, so
        // kill XP goes to archery.
        victim.hurt(new DamageSource(arrow ? new AbstractArrow(killer) : killer, killer), 10_000);
    }

    /** Loads the config file with these lines (none: the defaults), as the container does at start. */
    static void config(String... lines) throws IOException {
        // With no lines the file is deleted, so the config falls back to its defaults; otherwise
        // the lines are written under the section header.
        Path file = Path.of("config", "frontierstats-common.toml");
        if (lines.length == 0) {
            Files.deleteIfExists(file);
        } else {
            Files.writeString(file, "[\"Frontier Stats Config\"]\n" + String.join("\n", lines) + "\n");
        }
        // Registering again makes the container load the file just written.
        CONTAINER.registerConfig(ModConfig.Type.COMMON, FrontierStatsConfig.SPEC);
    }

    static long xp(ServerPlayer player, Skill skill) {
        return SkillsManager.getSkills(player).getXP(skill);
    }

    /** Types the command as the player; returns what reached their chat, one message a line. */
    static String type(ServerPlayer player, String command) {
        // Only messages added during this command are returned, so earlier chat doesn't leak into
        // the result; a command that sends nothing returns an empty string.
        int before = player.chat.size();
        SERVER.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return String.join("\n", player.chat.subList(before, player.chat.size()));
    }
}
