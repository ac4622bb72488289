/*
 * Keeps per-player statistics in one static in-memory map, ranks and filters them for leaderboard,
 * bounty and milestone queries, and persists the whole map as pretty-printed JSON. getStats adds
 * entries lazily. loadStats replaces the map's contents from disk and saveStats overwrites the
 * file with it, so load must run before saves if earlier data is to survive.
 */
package com.cysario.frontierstats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatsManager.class);
    /**
     * Shared by every method here; getStats adds entries and loadStats swaps in the file's
     * contents.
     */
    private static final Map<UUID, PlayerStats> playerStats = new HashMap<>();
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final String STATS_FILE = "config/frontierstats/player_stats.json";
    /**
     * The adapters let BlockPos and UUID values be written to and read from JSON.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(BlockPos.class, new BlockPosAdapter())
            .registerTypeAdapter(UUID.class, new UUIDAdapter())
            .create();

    public static PlayerStats getStats(Player player) {
        // Creates the entry on first lookup, taking the player's name at that moment; an existing
        // entry's name is not refreshed here.
        return playerStats.computeIfAbsent(player.getUUID(),
                uuid -> new PlayerStats(uuid, player.getName().getString()));
    }

    // Leaderboard Methods
    public static List<PlayerStats> getTopTenByDistance() {
        // Comparing b to a sorts descending, so distances 50, 200 and 120 come back as 200, 120,
        // 50; limit keeps at most ten.
        return playerStats.values().stream()
                .sorted((a, b) -> Double.compare(b.getFurthestDistance(), a.getFurthestDistance()))
                .limit(10)
                .collect(Collectors.toList());
    }

    public static List<PlayerStats> getTopTenByKD() {
        // Same descending top-ten ranking, applied to the K/D ratio.
        return playerStats.values().stream()
                .sorted((a, b) -> Double.compare(b.getKDRatio(), a.getKDRatio()))
                .limit(10)
                .collect(Collectors.toList());
    }

    // Active Bounties Methods
    public static List<PlayerStats> getActiveBounties() {
        // Only streaks of three or more count: streaks 2, 5 and 3 yield 5 then 3.
        return playerStats.values().stream()
                .filter(stats -> stats.getCurrentKillStreak() >= 3)
                .sorted((a, b) -> Integer.compare(b.getCurrentKillStreak(), a.getCurrentKillStreak()))
                .limit(10)
                .collect(Collectors.toList());
    }

    public static List<PlayerStats> getTopBountyHunters() {
        // Players with zero bounty kills are excluded before ranking.
        return playerStats.values().stream()
                .filter(stats -> stats.getBountiesKilled() > 0)
                .sorted((a, b) -> Integer.compare(b.getBountiesKilled(), a.getBountiesKilled()))
                .limit(10)
                .collect(Collectors.toList());
    }

    // Milestone Methods
    public static List<String> getMilestoneAchievers(String milestoneId) {
        // Names come out in HashMap iteration order, which is not defined.
        return playerStats.values().stream()
                .filter(stats -> stats.hasClaimed(milestoneId))
                .map(PlayerStats::getPlayerName)
                .collect(Collectors.toList());
    }

    // Helper Methods
    public static PlayerStats findPlayerByName(String name) {
        // Match ignores case; if two entries share a name, whichever the HashMap yields first
        // wins, and null means no match.
        return playerStats.values().stream()
                .filter(stats -> stats.getPlayerName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    public static BlockPos getLastKnownPosition(UUID playerUUID) {
        PlayerStats stats = playerStats.get(playerUUID);
        // Null results both for an unknown UUID and for a stored null position.
        return stats != null ? stats.getLastKnownPosition() : null;
    }

    // Persistence Methods
    public static void saveStats() {
        try {
            Path configPath = Paths.get(STATS_FILE);
            Files.createDirectories(configPath.getParent());

            try (Writer writer = new FileWriter(configPath.toFile())) {
                // Rewrites the whole file from the map; I/O failures are only logged, never
                // thrown.
                GSON.toJson(playerStats, writer);
                LOGGER.info("Saved stats for {} players", playerStats.size());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save player stats", e);
        }
    }

    public static void loadStats() {
        try {
            Path configPath = Paths.get(STATS_FILE);
            // A missing file leaves the map exactly as it is.
            if (!Files.exists(configPath)) {
                LOGGER.info("No stats file found, starting fresh");
                return;
            }

            try (Reader reader = new FileReader(configPath.toFile())) {
                Type type = new TypeToken<HashMap<UUID, PlayerStats>>(){}.getType();
                Map<UUID, PlayerStats> loadedStats = GSON.fromJson(reader, type);
                // Gson returns null for an empty file, in which case the current map is kept.
                if (loadedStats != null) {
                    // Clearing first makes this a replacement, not a merge: players absent from
                    // the file are dropped.
                    playerStats.clear();
                    playerStats.putAll(loadedStats);
                    LOGGER.info("Loaded stats for {} players", playerStats.size());
                }
            }
        } catch (IOException | JsonParseException e) {
            // Parsing happens before clear, so a failed read leaves the existing map unchanged.
            LOGGER.error("Failed to load player stats", e);
        }
    }
}
