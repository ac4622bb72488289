/*
 * Holds one player's XP and level for each skill and turns them into gameplay bonuses. addXP adds
 * XP, stamps the gain time and raises the level when the XP maps to a higher one. The time since
 * the last gain per skill yields a combo multiplier from 1.0 to 5.0, which is held at 1.0 for 30
 * seconds after a start time shared by all instances. Each bonus getter multiplies the level by a
 * rate from FrontierStatsConfig and scales the gain by the current combo. applyAttributes writes
 * those results onto the player as attribute modifiers, so it must be called again for level or
 * combo changes to show.
 */
package com.cysario.frontierstats;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class PlayerSkills {

    private UUID playerUUID;
    /**
     * Both maps are EnumMaps that the constructor fills for every Skill, starting at 0 XP and
     * level 1.
     */
    private Map<Skill, Long> skillXP;
    private Map<Skill, Integer> skillLevels;

    // Non-serialized maps
    private transient Map<Skill, Long> lastXPGainTime;
    private transient Map<Skill, Double> cachedComboMultipliers;

    // Track when the server started to delay combo effects
    private static long serverStartTime = System.currentTimeMillis();
    private static final long STARTUP_DELAY_MS = 30_000; // 30 seconds delay before combos apply

    // Track last combo message shown per skill to avoid spam
    private transient Map<Skill, Long> lastComboMessageTime;
    private static final long COMBO_MESSAGE_COOLDOWN_MS = 3_000; // 3 seconds cooldown


    public PlayerSkills(UUID uuid) {
        this.playerUUID = uuid;
        this.skillXP = new EnumMap<>(Skill.class);
        this.skillLevels = new EnumMap<>(Skill.class);

        for (Skill skill : Skill.values()) {
            skillXP.put(skill, 0L);
            skillLevels.put(skill, 1);
        }
    }

    /**
     * Call when the server starts so the 30-second combo delay counts from then rather than from
     * class load.
     */
    public static void onServerStart() {
        serverStartTime = System.currentTimeMillis();
    }
    
    public void addXP(Skill skill, long amount) {
         if (lastXPGainTime == null) {
            lastXPGainTime = new EnumMap<>(Skill.class);
            for (Skill s : Skill.values()) lastXPGainTime.put(s, 0L);
        }
        if (cachedComboMultipliers == null) {
            cachedComboMultipliers = new EnumMap<>(Skill.class);
            for (Skill s : Skill.values()) cachedComboMultipliers.put(s, 1.0);
        }

        // --- Apply XP directly ---
        long currentXP = skillXP.get(skill);
        // No cap or check is applied, so a negative amount lowers the XP total, although the level
        // below never drops.
        long newXP = currentXP + amount;
        skillXP.put(skill, newXP);

        // Update last XP gain time & combo multiplier
        long now = System.currentTimeMillis();
        lastXPGainTime.put(skill, now);
        // Because the gain time was just set to now, this always caches 5.0 for the skill, the
        // highest tier.
        cachedComboMultipliers.put(skill, calculateComboMultiplier(skill, now));

        // Update skill level if XP crosses new level
        int oldLevel = skillLevels.get(skill);
        int newLevel = Skill.getLevelFromXP(newXP);

        System.out.println("DEBUG: " + skill.name() + " | XP: " + newXP + " | Old Level: " + oldLevel + " | New Level: " + newLevel);

        // Levels only go up: if the XP maps to an equal or lower level, the stored level is left
        // as it is.
        if (newLevel > oldLevel) {
            skillLevels.put(skill, newLevel);
        }

        
    }

    /**
     * Returns the cached multiplier and refreshes every skill's cache at most once every 5
     * seconds, so the result can lag. Example: XP at t caches 5.0, a refresh at t+2s caches 3.0,
     * and a call at t+6s still gets 3.0 while getComboMultiplierImmediate gives 1.5.
     */
    public double getComboMultiplier(Skill skill) {
        // Ensure maps exist
        if (lastXPGainTime == null) {
            lastXPGainTime = new EnumMap<>(Skill.class);
            for (Skill s : Skill.values()) lastXPGainTime.put(s, 0L);
        }
        if (cachedComboMultipliers == null) {
            cachedComboMultipliers = new EnumMap<>(Skill.class);
            for (Skill s : Skill.values()) cachedComboMultipliers.put(s, 1.0);
        }

        long now = System.currentTimeMillis();

        // No combo multiplier during startup delay
        if (now - serverStartTime < STARTUP_DELAY_MS) {
            return 1.0;
        }

        // Only recalculate combos periodically (every 5 seconds)
        if (now - lastComboUpdateTime > 5000) {
            lastComboUpdateTime = now;
            for (Skill s : Skill.values()) {
                cachedComboMultipliers.put(s, calculateComboMultiplier(s, now));
            }
        }

        return cachedComboMultipliers.getOrDefault(skill, 1.0);
    }

    private transient long lastComboUpdateTime = 0;


    /**
     * Tiers by time since the last gain: up to 1 s gives 5.0, up to 3 s gives 3.0, up to 5 s gives
     * 2.0, up to 7 s gives 1.5, and anything longer gives 1.0. A skill with no recorded gain has a
     * gain time of 0, so the gap is the full current time and it gets 1.0.
     */
    private double calculateComboMultiplier(Skill skill, long currentTime) {
        long lastGain = lastXPGainTime.getOrDefault(skill, 0L);
        long timeSinceLastXP = currentTime - lastGain;

         // If player hasn't gained XP in this skill for more than 7 seconds, reset combo
        if (timeSinceLastXP > 7000) {
            return 1.0;
        }

        if (timeSinceLastXP <= 1000) {
            return 5.0;
        } else if (timeSinceLastXP <= 3000) {
            return 3.0;
        } else if (timeSinceLastXP <= 5000) {
            return 2.0;
        } else {
            return 1.5;
        }
    }

    /**
     * Falls back to level 1 and 0 XP for a skill missing from the maps, matching the constructor's
     * starting values.
     */
    public int getLevel(Skill skill) {
        return skillLevels.getOrDefault(skill, 1);
    }

    public long getXP(Skill skill) {
        return skillXP.getOrDefault(skill, 0L);
    }

    /**
     * Despite the name, this returns the average level, truncated by integer division: levels
     * summing to 25 over 10 skills give 2.
     */
    public int getTotalLevel() {
        int sum = 0;
        for (Skill skill : Skill.values()) {
            sum += getLevel(skill);
        }
        return sum / Skill.values().length;
    }

    /**
     * Returns true at most once per skill every 3 seconds and records the time only when it does;
     * the initial 0 makes the first call true.
     */
    public boolean shouldShowComboMessage(Skill skill) {
        // Lazy init
        if (lastComboMessageTime == null) {
            lastComboMessageTime = new EnumMap<>(Skill.class);
            for (Skill s : Skill.values()) {
                lastComboMessageTime.put(s, 0L);
            }
        }

        long now = System.currentTimeMillis();
        long lastShown = lastComboMessageTime.getOrDefault(skill, 0L);

        if (now - lastShown >= COMBO_MESSAGE_COOLDOWN_MS) {
            lastComboMessageTime.put(skill, now);
            return true;
        }
        return false;
    }

    // Computes the combo multiplier for the current time without using the cache
    public double getComboMultiplierImmediate(Skill skill) {
        if (lastXPGainTime == null) {
            lastXPGainTime = new EnumMap<>(Skill.class);
            for (Skill s : Skill.values()) lastXPGainTime.put(s, 0L);
        }

        long now = System.currentTimeMillis();

        // No combos during startup delay
        if (now - serverStartTime < STARTUP_DELAY_MS) {
            return 1.0;
        }

        return calculateComboMultiplier(skill, now);
    }

    // --- Skill Bonus getters ---
    public double getMiningSpeedBonus() {
        double baseBonus = 1.0 + getLevel(Skill.MINING) * FrontierStatsConfig.MINING_SPEED_BONUS.get();
        double combo = getComboMultiplierImmediate(Skill.MINING);
        return 1.0 + (baseBonus - 1.0) * combo;
    }

    public double getWoodcuttingSpeedBonus() {
        double baseBonus = 1.0 + getLevel(Skill.WOODCUTTING) * FrontierStatsConfig.WOODCUTTING_SPEED_BONUS.get();
        double combo = getComboMultiplierImmediate(Skill.WOODCUTTING);
        return 1.0 + (baseBonus - 1.0) * combo;
    }

    public double getDiggingSpeedBonus() {
        double baseBonus = 1.0 + getLevel(Skill.DIGGING) * FrontierStatsConfig.DIGGING_SPEED_BONUS.get();
        double combo = getComboMultiplierImmediate(Skill.DIGGING);
        return 1.0 + (baseBonus - 1.0) * combo;
    }

    public double getCombatDamageBonus() {
        double baseBonus = 1.0 + getLevel(Skill.COMBAT) * FrontierStatsConfig.COMBAT_DAMAGE_BONUS.get();
        double combo = getComboMultiplierImmediate(Skill.COMBAT);
        return 1.0 + (baseBonus - 1.0) * combo;
    }

    public double getArcheryDamageBonus() {
        double baseBonus = 1.0 + getLevel(Skill.ARCHERY) * FrontierStatsConfig.ARCHERY_DAMAGE_BONUS.get();
        double combo = getComboMultiplierImmediate(Skill.ARCHERY);
        return 1.0 + (baseBonus - 1.0) * combo;
    }

     public double getMovementSpeedBonus() {
        double baseBonus = 1.0 + getLevel(Skill.AGILITY) * FrontierStatsConfig.AGILITY_MOVEMENT_SPEED_BONUS.get();
        double combo = getComboMultiplierImmediate(Skill.AGILITY);
        return 1.0 + (baseBonus - 1.0) * combo;
    }

    public double getSwimSpeedBonus() {
        double baseBonus = 1.0 + getLevel(Skill.SWIMMING) * FrontierStatsConfig.SWIMMING_SPEED_BONUS.get();
        double combo = getComboMultiplierImmediate(Skill.SWIMMING);
        return 1.0 + (baseBonus - 1.0) * combo;
    }

    /**
     * The cast truncates toward zero: level 10 at 2 ticks gives 20, and a 1.5 combo gives 30.
     */
    public int getExtraBreathTicks() {
        int baseTicks = getLevel(Skill.SWIMMING) * FrontierStatsConfig.SWIMMING_BREATH_HOLD_BONUS.get();
        double combo = getComboMultiplierImmediate(Skill.SWIMMING);
        return (int)(baseTicks * combo);
    }

    /**
     * Returned in hearts; applyAttributes doubles it because max health counts two points per
     * heart.
     */
    public double getExtraHearts() {
        double baseHearts = getLevel(Skill.DEFENSE) * FrontierStatsConfig.DEFENSE_EXTRA_HEARTS_BONUS.get();
        double combo = getComboMultiplierImmediate(Skill.DEFENSE);
        return baseHearts * combo;
    }

    /**
     * Capped at 1.0: level 1000 at the default rate gives 0.75, and a 5.0 combo would give 3.75
     * before the cap.
     */
    public double getDamageResistance() {
        double resistance = getLevel(Skill.ENDURANCE) * FrontierStatsConfig.ENDURANCE_DAMAGE_RESISTANCE.get();
        double combo = getComboMultiplierImmediate(Skill.ENDURANCE);
        return Math.min(resistance * combo, 1.0);
    }

    public double getKnockbackResistance() {
        double resistance = getLevel(Skill.ENDURANCE) * FrontierStatsConfig.ENDURANCE_KNOCKBACK_RESISTANCE.get();
        double combo = getComboMultiplierImmediate(Skill.ENDURANCE);
        return Math.min(resistance * combo, 1.0);
    }

    /**
     * Returns an absolute height in four steps; 0.6 is the player's normal step height, returned
     * below level 250 or when the switch is off.
     */
    public double getStepHeight() {
        if (!FrontierStatsConfig.ENABLE_STEP_HEIGHT.get()) return 0.6;
        int level = getLevel(Skill.ATHLETICS);
        if (level >= 1000) return 3.0;
        if (level >= 750) return 2.5;
        if (level >= 500) return 2.0;
        if (level >= 250) return 1.5;
        return 0.6;
    }

    // Replaces the skill-based attribute modifiers with values from the current levels
    public void applyAttributes(ServerPlayer player) {
        // Modifier ids
        ResourceLocation defenseId = ResourceLocation.fromNamespaceAndPath(FrontierStats.MODID, "defense");
        ResourceLocation agilityId = ResourceLocation.fromNamespaceAndPath(FrontierStats.MODID, "agility");
        ResourceLocation athleticsId = ResourceLocation.fromNamespaceAndPath(FrontierStats.MODID, "athletics");
        ResourceLocation enduranceKnockbackId = ResourceLocation.fromNamespaceAndPath(FrontierStats.MODID, "endurance_knockback");
        ResourceLocation swimmingId = ResourceLocation.fromNamespaceAndPath(FrontierStats.MODID, "swimming");
        
        // Oxygen
        AttributeInstance oxygenAttr = player.getAttribute(Attributes.OXYGEN_BONUS);
        if (oxygenAttr != null) {
            // Each modifier is removed by id before it is added again, because adding a modifier
            // whose id is already on the attribute fails. The ids are fixed per skill, so each
            // call replaces rather than stacks, and the combo sampled now stays baked into these
            // permanent modifiers until the next call.
            oxygenAttr.removeModifier(swimmingId);
            oxygenAttr.addPermanentModifier(new AttributeModifier(swimmingId, getExtraBreathTicks(), AttributeModifier.Operation.ADD_VALUE));
        }

        // Max health (Defense)
        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.removeModifier(defenseId);
            healthAttr.addPermanentModifier(new AttributeModifier(defenseId, getExtraHearts() * 2, AttributeModifier.Operation.ADD_VALUE));
        }

        // Movement speed (Agility)
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            speedAttr.removeModifier(agilityId);
            // ADD_MULTIPLIED_BASE adds base × value, so a bonus of 1.2 becomes +0.2, which is 20%
            // above base speed.
            speedAttr.addPermanentModifier(new AttributeModifier(agilityId, getMovementSpeedBonus() - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }

        // Step height (Athletics)
        AttributeInstance stepAttr = player.getAttribute(Attributes.STEP_HEIGHT);
        if (stepAttr != null) {
            stepAttr.removeModifier(athleticsId);
            // Subtracting 0.6 turns the absolute height into the extra amount: level 500 gives 2.0
            // − 0.6 = 1.4, and a disabled switch gives 0.
            stepAttr.addPermanentModifier(new AttributeModifier(athleticsId, getStepHeight() - 0.6, AttributeModifier.Operation.ADD_VALUE));
        }

        // Knockback resistance (Endurance)
        AttributeInstance knockbackAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (knockbackAttr != null) {
            knockbackAttr.removeModifier(enduranceKnockbackId);
            knockbackAttr.addPermanentModifier(new AttributeModifier(enduranceKnockbackId, getKnockbackResistance(), AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // Map<Skill, Long> getSkillXP returns a map of Skills to their XP amounts.
    // While, Map<Skill, Integer> getSkillLevels returns a map of skills and their levels.
    public Map<Skill, Long> getSkillXP() { return skillXP; }
    /**
     * Both getters return the live maps, so changes made through them alter this player's stored
     * state directly.
     */
    public Map<Skill, Integer> getSkillLevels() { return skillLevels; }
}
