/*
 * Keeps each player's PlayerSkills in one static map keyed by UUID and stores it as pretty-printed
 * JSON under the config folder. getSkills creates entries on demand, while getSkillsByUUID only
 * reads, so an entry exists once a player has been looked up, granted XP or loaded from disk.
 * grantXP adds XP, sends combo and level-up chat messages, and reapplies attribute effects when
 * the level rises. applyAllAttributes reapplies those effects every time it is called. A
 * successful loadSkills replaces the whole map with the file's contents, discarding entries added
 * since the last saveSkills.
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

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkillsManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SkillsManager.class);
    
    /**
     * Every static method shares this map; it is the only in-memory copy and is exactly what
     * saveSkills writes.
     */
    private static final Map<UUID, PlayerSkills> playerSkills = new HashMap<>();
    private static final String SKILLS_FILE = "config/frontierstats/player_skills.json";
    
    /**
     * The same instance, with its UUID and Skill adapters, both saves and loads, so the written
     * format and the parsed format match.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .registerTypeAdapter(UUID.class, new UUIDAdapter())
        .registerTypeAdapter(Skill.class, new SkillAdapter())
        .create();
    
    /**
     * Returns the player's skills, creating and storing a new entry by UUID if none exists.
     */
    public static PlayerSkills getSkills(ServerPlayer player) {
        // computeIfAbsent will automatically store the created PlayerSkills in the map
        return playerSkills.computeIfAbsent(player.getUUID(), uuid -> new PlayerSkills(uuid));
    }
    
    /**
     * Get skills by UUID directly (used when we don't have the player object)
     */
    public static PlayerSkills getSkillsByUUID(UUID uuid) {
        // Returns null for an unknown UUID instead of creating an entry, so callers can tell
        // missing data apart.
        return playerSkills.get(uuid);
    }
    
    public static void grantXP(ServerPlayer player, Skill skill, long amount, String reason) {
        PlayerSkills skills = getSkills(player);
        // The old level is captured before addXP so that a rise can be detected by comparing
        // afterward.
        int oldLevel = skills.getLevel(skill);
        
        // The multiplier is read before addXP, so the message shows the value in force for this
        // grant. The message prints the raw amount argument, not amount times combo.
        double combo = skills.getComboMultiplier(skill);
        
        skills.addXP(skill, amount);
        int newLevel = skills.getLevel(skill);
        
        // Only multipliers above 1.0 are announced, and shouldShowComboMessage decides whether
        // this particular grant gets a message.
        if (combo > 1.0 && skills.shouldShowComboMessage(skill)) {
            player.sendSystemMessage(
                Component.literal(
                    String.format("%.1fx COMBO! +%d %s XP", combo, amount, skill.getDisplayName())
                ).withStyle(ChatFormatting.GOLD)
            );
        }
        
        // One grant can raise several levels; the message shows the whole jump, for example 4 → 6,
        // and attributes are applied once for the final level.
        if (newLevel > oldLevel) {
            player.sendSystemMessage(
                Component.literal(String.format("\u2728 %s level up! %d \u2192 %d", skill.getDisplayName(), oldLevel, newLevel))
                    .withStyle(ChatFormatting.GOLD)
            );
            
            skills.applyAttributes(player);
            
            LOGGER.info("{} leveled {} from {} to {}", player.getName().getString(), skill, oldLevel, newLevel);
        }
    }
    
    public static void applyAllAttributes(ServerPlayer player) {
        PlayerSkills skills = getSkills(player);
        skills.applyAttributes(player);
    }
    
    /**
     * I/O errors are logged and not rethrown, so callers are never told that a save failed.
     */
    public static void saveSkills() {
        try {
            Path configPath = Paths.get(SKILLS_FILE);
            // Creates the parent folders first because FileWriter fails when the directory is
            // missing.
            Files.createDirectories(configPath.getParent());
            
            try (Writer writer = new FileWriter(configPath.toFile())) {
                GSON.toJson(playerSkills, writer);
                LOGGER.info("Saved skills for {} players", playerSkills.size());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save player skills", e);
        }
    }
    
    public static void loadSkills() {
        try {
            Path configPath = Paths.get(SKILLS_FILE);
            
            if (!Files.exists(configPath)) {
                LOGGER.info("No skills file found, starting fresh");
                return;
            }
            
            try (Reader reader = new FileReader(configPath.toFile())) {
                // The TypeToken keeps the generic key and value types, so Gson builds UUID keys
                // and PlayerSkills values instead of generic maps.
                Type type = new TypeToken<HashMap<UUID, PlayerSkills>>(){}.getType();
                Map<UUID, PlayerSkills> loadedSkills = GSON.fromJson(reader, type);
                
                // An empty file makes fromJson return null, and the current map is then kept as
                // is.
                if (loadedSkills != null) {
                    // Clearing happens only after a successful parse, so a malformed file, caught
                    // below, leaves existing entries untouched.
                    playerSkills.clear();
                    playerSkills.putAll(loadedSkills);
                    LOGGER.info("Loaded skills for {} players", playerSkills.size());
                }
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to load player skills", e);
        }
    }
}
