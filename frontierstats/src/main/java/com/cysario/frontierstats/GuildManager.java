/*
 * Keeps all guild state in static maps shared by every call: guilds by lower-cased name, each
 * player's guild name, and at most one pending invite per player. Create, accept and leave update
 * the Guild object and the player index together, so getPlayerGuild and getGuild resolve to the
 * same object. Joining goes through sendInvite and then acceptInvite. Leaving can hand leadership
 * on and can drop an emptied guild. saveGuilds writes only the guild map as JSON, and loadGuilds
 * reads it back and rebuilds the player index from each guild's members, so invites exist only in
 * memory.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GuildManager.class);
    /**
     * Keys are always lower-cased, so lookups ignore case, while each Guild keeps its name as
     * typed.
     */
    private static final Map<String, Guild> guilds = new HashMap<>(); // guildName -> Guild
    /**
     * Values are the same lower-cased keys used in guilds, so they can be passed straight to
     * guilds.get.
     */
    private static final Map<UUID, String> playerToGuild = new HashMap<>(); // playerUUID -> guildName
    /**
     * Holds one entry per invited player, so a later invite from any guild replaces the earlier
     * one.
     */
    private static final Map<UUID, String> pendingInvites = new HashMap<>(); // invitedPlayer -> guildName
    
    /**
     * A relative path, resolved against the process's working directory.
     */
    private static final String GUILDS_FILE = "config/frontierstats/guilds.json";
    
    /**
     * UUIDAdapter is registered so UUID fields inside Guild are written and read through it.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .registerTypeAdapter(UUID.class, new UUIDAdapter())
        .create();

    public static Guild getGuild(String guildName) {
        // Lower-cases the name to match the map keys, so "Knights" and "KNIGHTS" find the same
        // guild. A null name throws NullPointerException.
        return guilds.get(guildName.toLowerCase());
    }

    public static Guild getPlayerGuild(UUID playerUUID) {
        String guildName = playerToGuild.get(playerUUID);
        // Uses two lookups, player to key and then key to Guild. Returns null when the player has
        // no guild.
        return guildName != null ? guilds.get(guildName) : null;
    }

    public static boolean createGuild(String guildName, UUID leaderUUID, String leaderName) {
        String lowerName = guildName.toLowerCase();
        
        // The check uses the lower-cased form, so "Knights" is refused when "knights" exists.
        if (guilds.containsKey(lowerName)) {
            return false; // Guild name taken
        }

        if (playerToGuild.containsKey(leaderUUID)) {
            return false; // Already in a guild
        }

        // Both maps are written together, so the leader is indexed under the new guild straight
        // away.
        Guild guild = new Guild(guildName, leaderUUID);
        guilds.put(lowerName, guild);
        playerToGuild.put(leaderUUID, lowerName);
        LOGGER.info("{} created guild: {}", leaderName, guildName);
        return true;
    }

    public static boolean sendInvite(UUID inviterUUID, UUID invitedUUID, String guildName) {
        Guild guild = getPlayerGuild(inviterUUID);
        if (guild == null) return false;
        if (!guild.isLeader(inviterUUID)) return false;
        if (playerToGuild.containsKey(invitedUUID)) return false; // Already in a guild
        if (guild.isBanned(invitedUUID)) return false; // Banned from guild

        // Stores the lower-cased key so acceptInvite can look it up in guilds directly. This
        // overwrites any invite the player already had.
        pendingInvites.put(invitedUUID, guild.getGuildName().toLowerCase());
        LOGGER.info("Invite sent to player for guild: {}", guild.getGuildName());
        return true;
    }

    public static boolean acceptInvite(UUID playerUUID, String playerName) {
        String guildName = pendingInvites.get(playerUUID);
        if (guildName == null) return false;

        // The guild may have been disbanded between invite and accept, and in that case the stale
        // invite is dropped.
        Guild guild = guilds.get(guildName);
        if (guild == null) {
            pendingInvites.remove(playerUUID);
            return false;
        }

        // Prevent joining another guild if already in one
        if (playerToGuild.containsKey(playerUUID)) {
            pendingInvites.remove(playerUUID);
            return false;
        }

        // The member is added, then indexed, then the invite is consumed, so a second accept finds
        // nothing.
        guild.addMember(playerUUID);
        playerToGuild.put(playerUUID, guildName);
        pendingInvites.remove(playerUUID);
        LOGGER.info("{} accepted invite to guild: {}", playerName, guild.getGuildName());
        return true;
    }

    public static String getPendingInvite(UUID playerUUID) {
        String guildName = pendingInvites.get(playerUUID);
        if (guildName != null) {
            Guild guild = guilds.get(guildName);
            // Returns the display name rather than the stored key. An invite to a guild that no
            // longer exists reads as no invite but stays in the map.
            return guild != null ? guild.getGuildName() : null;
        }
        return null;
    }

    public static void cancelInvite(UUID playerUUID) {
        pendingInvites.remove(playerUUID);
    }

    public static boolean leaveGuild(UUID playerUUID, String playerName) {
        Guild guild = getPlayerGuild(playerUUID);
        if (guild == null) return false;

        // Remove member (PERMANENT - cannot rejoin without new invite)
        guild.removeMember(playerUUID);
        // The index entry goes whatever happens to the guild, so the player can create or accept
        // again.
        playerToGuild.remove(playerUUID);
        
        LOGGER.info("{} left guild: {} (permanently)", playerName, guild.getGuildName());

        // If leader left, transfer leadership to the first remaining member
        if (guild.isLeader(playerUUID) && guild.getMemberCount() > 0) {
            UUID newLeader = guild.getMembers().iterator().next();
            guild.transferLeadership(newLeader);
            LOGGER.info("Leadership of {} transferred to new leader", guild.getGuildName());
        }

        // If no members left, disband guild
        if (guild.getMemberCount() == 0) {
            // Removes the guild under the lower-cased name, matching the key used at creation.
            guilds.remove(guild.getGuildName().toLowerCase());
            LOGGER.info("Guild {} disbanded (no members)", guild.getGuildName());
        }

        return true;
    }

    public static boolean areGuildMembers(UUID player1, UUID player2) {
        Guild guild1 = getPlayerGuild(player1);
        Guild guild2 = getPlayerGuild(player2);
        // Compares by identity, which works because both lookups return objects from the same
        // guilds map. Two guildless players are never counted as members together.
        return guild1 != null && guild2 != null && guild1 == guild2;
    }

    public static List<Guild> getAllGuilds() {
        // Returns a copy, so callers can sort or iterate it without touching the map.
        return new ArrayList<>(guilds.values());
    }

    public static void saveGuilds() {
        try {
            Path configPath = Paths.get(GUILDS_FILE);
            // Creates config/frontierstats if needed. FileWriter then truncates and rewrites the
            // whole file.
            Files.createDirectories(configPath.getParent());
            
            try (Writer writer = new FileWriter(configPath.toFile())) {
                // Writes a JSON object keyed by the lower-cased names, and loadGuilds reuses those
                // keys.
                GSON.toJson(guilds, writer);
                LOGGER.info("Saved {} guilds", guilds.size());
            }
        } catch (IOException e) {
            // Failures are only logged, and callers get no signal.
            LOGGER.error("Failed to save guilds", e);
        }
    }

    public static void loadGuilds() {
        try {
            Path configPath = Paths.get(GUILDS_FILE);
            // With no file, the in-memory maps are left as they are.
            if (!Files.exists(configPath)) {
                LOGGER.info("No guilds file found, starting fresh");
                return;
            }
            
            try (Reader reader = new FileReader(configPath.toFile())) {
                Type type = new TypeToken<HashMap<String, Guild>>(){}.getType();
                // A file holding only JSON null yields null here and leaves the state unchanged. A
                // parse error throws before anything is cleared.
                Map<String, Guild> loadedGuilds = GSON.fromJson(reader, type);
                if (loadedGuilds != null) {
                    guilds.clear();
                    guilds.putAll(loadedGuilds);
                    
                    // Rebuild player-to-guild mapping
                    playerToGuild.clear();
                    for (Map.Entry<String, Guild> entry : guilds.entrySet()) {
                        for (UUID member : entry.getValue().getMembers()) {
                            // Index values come from the file's keys. A UUID listed under two
                            // guilds ends up pointing at whichever entry is visited last.
                            playerToGuild.put(member, entry.getKey());
                        }
                    }
                    
                    LOGGER.info("Loaded {} guilds", guilds.size());
                }
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Failed to load guilds", e);
        }
    }
}
