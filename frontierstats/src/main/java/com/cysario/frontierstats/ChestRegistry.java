/*
 * Keeps an in-memory, process-wide table of claimed chests keyed by dimension and block position,
 * and decides who may open each chest. A chest is open to anyone if unclaimed. Otherwise it is
 * open to its owner, to members of the owning guild, and to members of a guild at war with the
 * owning guild. The table lives only in a static map. saveChests writes it as pretty-printed JSON,
 * and loadChests replaces it from that file. Nothing is persisted until saveChests is called.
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
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChestRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChestRegistry.class);
    /**
     * Shared static state with no synchronization. Every public method reads or writes this one
     * map.
     */
    private static final Map<String, ChestData> registeredChests = new HashMap<>();
    /**
     * The path is relative, so it resolves against the server's working directory.
     */
    private static final String CHESTS_FILE = "config/frontierstats/chests.json";
    /**
     * Adapters are registered for UUID and BlockPos because ChestData holds both and they appear
     * in the JSON under these rules.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(UUID.class, new UUIDAdapter())
            .registerTypeAdapter(BlockPos.class, new BlockPosAdapter())
            .create();

    public static class ChestData {
        private UUID ownerUUID;
        private String ownerName;
        /**
         * The guild name is captured when the chest is registered, so later changes to the owner's
         * guild do not update it.
         */
        private String guildName; // null if not in guild
        private BlockPos position;
        private String dimension;
        private long placedAt;

        public ChestData(UUID owner, String ownerName, String guild, BlockPos pos, String dim) {
            this.ownerUUID = owner;
            this.ownerName = ownerName;
            this.guildName = guild;
            this.position = pos;
            this.dimension = dim;
            this.placedAt = System.currentTimeMillis();
        }

        public UUID getOwnerUUID() { return ownerUUID; }
        public String getGuildName() { return guildName; }
        public BlockPos getPosition() { return position; }
        public String getDimension() { return dimension; }
    }

    /**
     * Dimension id plus coordinates makes the key unique across worlds. For example, position (10,
     * 64, -5) in "minecraft:overworld" becomes "minecraft:overworld_10_64_-5".
     */
    private static String getChestKey(BlockPos pos, String dimension) {
        return dimension + "_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ();
    }

    public static void registerChest(UUID owner, String ownerName, String guild, BlockPos pos, Level level) {
        String key = getChestKey(pos, level.dimension().location().toString());
        ChestData data = new ChestData(owner, ownerName, guild, pos, level.dimension().location().toString());
        // put overwrites any earlier claim at the same key, so re-registering a spot replaces its
        // owner and guild.
        registeredChests.put(key, data);
    }

    public static void unregisterChest(BlockPos pos, Level level) {
        String key = getChestKey(pos, level.dimension().location().toString());
        registeredChests.remove(key);
    }

    public static ChestData getChestData(BlockPos pos, Level level) {
        String key = getChestKey(pos, level.dimension().location().toString());
        return registeredChests.get(key);
    }

    public static boolean canAccessChest(UUID playerUUID, BlockPos pos, Level level) {
        ChestData data = getChestData(pos, level);

        // Unregistered chests: everyone can access
        if (data == null) {
            return true;
        }

        // Owner can always access
        if (data.ownerUUID.equals(playerUUID)) {
            return true;
        }

        // Check guild membership - same guild can access
        Guild playerGuild = GuildManager.getPlayerGuild(playerUUID);
        if (playerGuild != null && data.guildName != null) {
            // Guild names are compared ignoring case, so a chest stored under "Rangers" matches a
            // player guild named "rangers".
            if (playerGuild.getGuildName().equalsIgnoreCase(data.guildName)) {
                return true;
            }
        }

        // Members of a guild at war with the chest's guild can access
        if (playerGuild != null && data.guildName != null) {
            // The chest's guild is looked up by its stored name. If that guild no longer exists,
            // getGuild returning null skips the war check and access falls through to denied.
            Guild chestGuild = GuildManager.getGuild(data.guildName);
            if (chestGuild != null && GuildWarManager.areAtWar(playerGuild, chestGuild)) {
                return true;
            }
        }

        return false;
    }

    // Persistence
    public static void saveChests() {
        try {
            Path configPath = Paths.get(CHESTS_FILE);
            // FileWriter cannot create missing folders, so the config directory is made first.
            Files.createDirectories(configPath.getParent());

            try (Writer writer = new FileWriter(configPath.toFile())) {
                // Only the map is written, keyed by the same strings getChestKey builds, so
                // loading restores identical lookups.
                GSON.toJson(registeredChests, writer);
                LOGGER.info("Saved {} registered chests", registeredChests.size());
            }
        } catch (IOException e) {
            // I/O errors are logged and swallowed, so callers cannot tell whether the save
            // succeeded.
            LOGGER.error("Failed to save chests", e);
        }
    }

    public static void loadChests() {
        try {
            Path configPath = Paths.get(CHESTS_FILE);

            // A missing file leaves whatever is already in memory untouched.
            if (!Files.exists(configPath)) {
                LOGGER.info("No chests file found, starting fresh");
                return;
            }

            try (Reader reader = new FileReader(configPath.toFile())) {
                Type type = new TypeToken<HashMap<String, ChestData>>(){}.getType();
                Map<String, ChestData> loaded = GSON.fromJson(reader, type);

                // Gson returns null for an empty file. In that case, and on a parse or read error,
                // the current map is kept instead of being cleared.
                if (loaded != null) {
                    registeredChests.clear();
                    registeredChests.putAll(loaded);
                    LOGGER.info("Loaded {} registered chests", registeredChests.size());
                }
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to load chests", e);
        }
    }
}
