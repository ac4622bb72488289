/*
 * Tracks wars between guilds by name in two static maps, both keyed by a pair key that ignores
 * order and case. A war starts as a pending declaration that the other side resolves with
 * acceptWar or declineWar. Accepted wars last a fixed seven days unless both sides propose peace.
 * Expiry takes effect only when tickWars runs, since areAtWar and getActiveWar do not check it.
 * saveWars and loadWars keep both maps together in one JSON file.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildWarManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GuildWarManager.class);
    /**
     * Holds accepted wars until peace or tickWars removes them. There is at most one war per pair
     * key.
     */
    private static final Map<String, GuildWar> activeWars = new HashMap<>(); // warKey -> GuildWar
    /**
     * The value is the attacker's name as passed to declareWar. A pair has only one pending
     * declaration, and a newer one replaces it.
     */
    private static final Map<String, String> pendingWarDeclarations = new HashMap<>(); // warKey -> attacker
    
    private static final String WARS_FILE = "config/frontierstats/wars.json";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The L suffixes keep the product in long
     * arithmetic.
     */
    private static final long WAR_DURATION = 7L * 24L * 60L * 60L * 1000L; // 7 days in milliseconds
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Records a war between two guild names with a fixed end time. Each side's peace flag stays
     * set once raised, and peace needs both flags. Every field is saved to and loaded from the
     * wars file.
     */
    public static class GuildWar {
        private String guild1;
        private String guild2;
        private long startTime;
        private long endTime;
        private boolean peaceProposedByGuild1;
        private boolean peaceProposedByGuild2;

        public GuildWar(String guild1, String guild2) {
            this.guild1 = guild1;
            this.guild2 = guild2;
            // startTime comes from the wall clock, so endTime is an absolute instant that stays
            // valid across a save and reload.
            this.startTime = System.currentTimeMillis();
            this.endTime = startTime + WAR_DURATION;
            this.peaceProposedByGuild1 = false;
            this.peaceProposedByGuild2 = false;
        }

        public boolean isExpired() {
            // A war counts as expired only strictly after endTime. This method removes nothing.
            return System.currentTimeMillis() > endTime;
        }

        public boolean involvesGuild(String guildName) {
            return guild1.equalsIgnoreCase(guildName) || guild2.equalsIgnoreCase(guildName);
        }

        public String getOpponent(String guildName) {
            if (guild1.equalsIgnoreCase(guildName)) return guild2;
            if (guild2.equalsIgnoreCase(guildName)) return guild1;
            // Returns null when the given guild is neither side.
            return null;
        }

        public void proposePeace(String guildName) {
            // A name matching neither side changes nothing. Repeating a proposal is harmless,
            // since the flag is only ever set to true.
            if (guild1.equalsIgnoreCase(guildName)) {
                peaceProposedByGuild1 = true;
            } else if (guild2.equalsIgnoreCase(guildName)) {
                peaceProposedByGuild2 = true;
            }
        }

        public boolean bothAgreePeace() {
            return peaceProposedByGuild1 && peaceProposedByGuild2;
        }

        public String getGuild1() { return guild1; }
        public String getGuild2() { return guild2; }
        public long getEndTime() { return endTime; }
    }

    /**
     * Orders the two names ignoring case and joins their lower-cased forms, so ("Zeta", "alpha")
     * and ("Alpha", "ZETA") both give "alpha_vs_zeta".
     */
    private static String getWarKey(String guild1, String guild2) {
        // Consistent key regardless of order
        if (guild1.compareToIgnoreCase(guild2) < 0) {
            return guild1.toLowerCase() + "_vs_" + guild2.toLowerCase();
        }
        return guild2.toLowerCase() + "_vs_" + guild1.toLowerCase();
    }

    public static boolean declareWar(String attackerGuild, String defenderGuild) {
        String key = getWarKey(attackerGuild, defenderGuild);
        
        // Only an active war blocks a declaration. An existing pending one for the same pair is
        // overwritten.
        if (activeWars.containsKey(key)) {
            return false; // Already at war
        }

        pendingWarDeclarations.put(key, attackerGuild);
        LOGGER.info("{} declared war on {}", attackerGuild, defenderGuild);
        return true;
    }

    public static boolean acceptWar(String defenderGuild, String attackerGuild) {
        String key = getWarKey(attackerGuild, defenderGuild);
        
        if (!pendingWarDeclarations.containsKey(key)) {
            return false; // No pending declaration
        }

        // The sides are recorded in the order the caller gives them, attacker first. The key is
        // the same either way.
        GuildWar war = new GuildWar(attackerGuild, defenderGuild);
        activeWars.put(key, war);
        pendingWarDeclarations.remove(key);
        
        LOGGER.info("WAR STARTED: {} vs {}", attackerGuild, defenderGuild);
        return true;
    }

    public static boolean declineWar(String defenderGuild, String attackerGuild) {
        String key = getWarKey(attackerGuild, defenderGuild);
        
        if (!pendingWarDeclarations.containsKey(key)) {
            return false;
        }

        pendingWarDeclarations.remove(key);
        LOGGER.info("{} declined war with {}", defenderGuild, attackerGuild);
        return true;
    }

    public static String getPendingWarDeclaration(String guildName) {
        for (Map.Entry<String, String> entry : pendingWarDeclarations.entrySet()) {
            String key = entry.getKey();
            String attacker = entry.getValue();
            
            // Rebuilds the key from the stored attacker and this guild. With pending
            // "alpha_vs_zeta" → "Alpha", asking for "Zeta" builds "alpha_vs_zeta" and returns
            // "Alpha". Asking for "Alpha" builds "alpha_vs_alpha", so a guild never sees its own
            // declaration. With several incoming declarations, HashMap order decides which is
            // returned.
            if (key.equals(getWarKey(attacker, guildName)) && !attacker.equalsIgnoreCase(guildName)) {
                return attacker;
            }
        }
        return null;
    }

    public static boolean proposePeace(String guildName, String opponent) {
        // With a null opponent, this falls back to the first war involving the guild.
        GuildWar war = getActiveWar(guildName, opponent);
        if (war == null) return false;

        // Which flag is set depends on the side guildName matches. The war stays active until the
        // other side also proposes.
        war.proposePeace(guildName);

        if (war.bothAgreePeace()) {
            // Recomputing the key from the stored names gives the key the war was filed under,
            // because getWarKey ignores order and case.
            String key = getWarKey(war.guild1, war.guild2);
            activeWars.remove(key);
            LOGGER.info("Peace achieved: {} and {}", war.guild1, war.guild2);
        }

        return true;
    }

    public static GuildWar getActiveWar(String guildName) {
        // Follows HashMap order, so with several wars the one returned is arbitrary.
        for (GuildWar war : activeWars.values()) {
            if (war.involvesGuild(guildName)) {
                return war;
            }
        }
        return null;
    }

    // The war with the named opponent; with none named, the first war the guild is in
    public static GuildWar getActiveWar(String guildName, String opponent) {
        // getWarKey ignores order, so the opponent may be either side of the war.
        return opponent == null ? getActiveWar(guildName) : activeWars.get(getWarKey(guildName, opponent));
    }

    public static boolean areAtWar(Guild guild1, Guild guild2) {
        String key = getWarKey(guild1.getGuildName(), guild2.getGuildName());
        // Checks only the key, so an expired war still counts until tickWars removes it.
        return activeWars.containsKey(key);
    }

    public static void tickWars() {
        // Check for expired wars
        List<String> toRemove = new ArrayList<>();
        for (Map.Entry<String, GuildWar> entry : activeWars.entrySet()) {
            if (entry.getValue().isExpired()) {
                toRemove.add(entry.getKey());
                LOGGER.info("War expired: {} vs {}", entry.getValue().guild1, entry.getValue().guild2);
            }
        }

        for (String key : toRemove) {
            activeWars.remove(key);
        }
    }

    public static List<GuildWar> getAllActiveWars() {
        // Returns a copy of the collection, while the war objects themselves are shared.
        return new ArrayList<>(activeWars.values());
    }

    public static void saveWars() {
        try {
            Path configPath = Paths.get(WARS_FILE);
            Files.createDirectories(configPath.getParent());
            
            // Both maps go into one JSON object under the two names that loadWars looks for.
            Map<String, Object> data = new HashMap<>();
            data.put("activeWars", activeWars);
            data.put("pendingDeclarations", pendingWarDeclarations);
            
            try (Writer writer = new FileWriter(configPath.toFile())) {
                GSON.toJson(data, writer);
                LOGGER.info("Saved {} active wars", activeWars.size());
            }
        } catch (IOException e) {
            // Failures are only logged, and callers get no signal.
            LOGGER.error("Failed to save wars", e);
        }
    }

    public static void loadWars() {
        try {
            Path configPath = Paths.get(WARS_FILE);
            if (!Files.exists(configPath)) {
                LOGGER.info("No wars file found, starting fresh");
                return;
            }
            
            try (Reader reader = new FileReader(configPath.toFile())) {
                Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
                // The file is first parsed into generic maps. Each section is then turned back
                // into JSON and parsed again with its concrete type.
                Map<String, Object> data = GSON.fromJson(reader, type);
                if (data != null) {
                    // Deserialize active wars
                    if (data.containsKey("activeWars")) {
                        Type warsType = new TypeToken<HashMap<String, GuildWar>>(){}.getType();
                        Map<String, GuildWar> loaded = GSON.fromJson(GSON.toJson(data.get("activeWars")), warsType);
                        if (loaded != null) {
                            activeWars.clear();
                            activeWars.putAll(loaded);
                        }
                    }
                    
                    // Deserialize pending declarations
                    if (data.containsKey("pendingDeclarations")) {
                        Type declType = new TypeToken<HashMap<String, String>>(){}.getType();
                        Map<String, String> loaded = GSON.fromJson(GSON.toJson(data.get("pendingDeclarations")), declType);
                        if (loaded != null) {
                            pendingWarDeclarations.clear();
                            pendingWarDeclarations.putAll(loaded);
                        }
                    }
                    
                    LOGGER.info("Loaded {} active wars", activeWars.size());
                }
            }
        } catch (IOException | JsonParseException e) {
            // If the second section fails to parse, activeWars may already have been replaced by
            // then.
            LOGGER.error("Failed to load wars", e);
        }
    }
}
