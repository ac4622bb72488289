/*
 * Tracks experience and levels for each skill of one player and turns those levels into bonus
 * values. The constructor fills both maps for every Skill, addXP updates them together, and each
 * bonus getter reads through getLevel. applyAttributes writes three of those bonuses onto the
 * player's vanilla attributes as fixed-value modifiers, so it has to be called again after levels
 * change.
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
     * Raw XP for each skill. getSkillXP returns this same map, so writes made through it change
     * this object's state directly.
     */
    private Map<Skill, Long> skillXP;
    /**
     * Stored level for each skill, starting at 1. getLevel reads it without recomputing it from
     * XP.
     */
    private Map<Skill, Integer> skillLevels;

    public PlayerSkills(UUID uuid) {
        this.playerUUID = uuid;
        this.skillXP = new EnumMap<>(Skill.class);
        this.skillLevels = new EnumMap<>(Skill.class);

        // Seeding every constant means the get calls in addXP find an entry for any non-null
        // skill, since unboxing a missing entry would throw.
        for (Skill skill : Skill.values()) {
            this.skillXP.put(skill, 0L);
            this.skillLevels.put(skill, 1);
        }
    }

    /**
     * Skill must be non-null, because EnumMap.get(null) returns null and the unboxing below would
     * throw.
     */
    public void addXP(Skill skill, long amount) {
        long currentXP = this.skillXP.get(skill);
        long newXP = currentXP + amount;
        this.skillXP.put(skill, newXP);

        int oldLevel = this.skillLevels.get(skill);
        int newLevel = Skill.getLevelFromXP(newXP);

        // The stored level only ever rises. If getLevelFromXP reports a lower level, for example
        // after a negative amount, XP still drops but the old level is kept.
        if (newLevel > oldLevel) {
            this.skillLevels.put(skill, newLevel);
        }
    }

    public int getLevel(Skill skill) {
        return this.skillLevels.getOrDefault(skill, 1);
    }

    public long getXP(Skill skill) {
        return this.skillXP.getOrDefault(skill, 0L);
    }

    public int getTotalLevel() {
        int sum = 0;
        for (Skill skill : Skill.values()) {
            sum += getLevel(skill);
        }
        // Integer division truncates the average: levels summing to 19 across 9 skills give 2, not
        // 2.11.
        return sum / Skill.values().length;
    }

    // Getters for various bonuses
    public double getMiningSpeedBonus() {
        // Multiplier form: level 100 gives 1.0 + 0.1 = 1.1.
        return 1.0 + (getLevel(Skill.MINING) * 0.001); // 0.1% per level
    }

    public double getWoodcuttingSpeedBonus() {
        return 1.0 + (getLevel(Skill.WOODCUTTING) * 0.001);
    }

    public double getDiggingSpeedBonus() {
        return 1.0 + (getLevel(Skill.DIGGING) * 0.001);
    }

    public double getCombatDamageBonus() {
        // Level 100 gives 1.0 + 0.5 = 1.5.
        return 1.0 + (getLevel(Skill.COMBAT) * 0.005); // 0.5% per level
    }

    public double getArcheryDamageBonus() {
        return 1.0 + (getLevel(Skill.ARCHERY) * 0.005);
    }

    public double getMovementSpeedBonus() {
        // Returned as a bare fraction with no 1.0 because applyAttributes passes it to
        // ADD_MULTIPLIED_BASE. Level 100 gives 0.02, a 2% boost.
        return getLevel(Skill.AGILITY) * 0.0002;
    }

    public double getSwimSpeedBonus() {
        // Same bare-fraction form as movement speed: level 100 gives 0.03.
        return getLevel(Skill.SWIMMING) * 0.0003;
    }

    public int getExtraBreathTicks() {
        // Level 150 gives 300 extra ticks.
        return getLevel(Skill.SWIMMING) * 2; // 2 ticks per level
    }

    public double getExtraHearts() {
        // The value is in hearts, so level 50 gives 0.5. applyAttributes doubles it into health
        // points.
        return getLevel(Skill.DEFENSE) * 0.01; // 0.5 hearts per 50 levels
    }

    public double getStepHeight() {
        int level = getLevel(Skill.ATHLETICS);
        // Checked from the highest threshold down, so the first match wins. Level 600 fails the
        // 1000 and 750 checks and returns 2.0.
        if (level >= 1000)
            return 3.0;
        if (level >= 750)
            return 2.5;
        if (level >= 500)
            return 2.0;
        if (level >= 250)
            return 1.5;
        return 0.6; // default
    }

    public void applyAttributes(ServerPlayer player) {
        // Define unique ResourceLocations for each skill's modifier.
        ResourceLocation defenseId = ResourceLocation.fromNamespaceAndPath(FrontierStats.MODID, "defense");
        ResourceLocation agilityId = ResourceLocation.fromNamespaceAndPath(FrontierStats.MODID, "agility");
        ResourceLocation athleticsId = ResourceLocation.fromNamespaceAndPath(FrontierStats.MODID, "athletics");

        // Apply health bonus (Defense skill)
        AttributeInstance healthAttr = player.getAttribute(Attributes.MAX_HEALTH);
        if (healthAttr != null) {
            // Remove any existing modifier first.
            healthAttr.removeModifier(defenseId);
            // Removing by the same id first keeps one modifier per skill, so repeated calls
            // replace the bonus instead of stacking it. Level 50 here adds 1.0 max health.
            healthAttr.addPermanentModifier(new AttributeModifier(
                    defenseId,
                    getExtraHearts() * 2, // hearts to health points (2 per heart)
                    AttributeModifier.Operation.ADD_VALUE));
        }

        // Apply movement speed bonus (Agility skill)
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            speedAttr.removeModifier(agilityId);
            // ADD_MULTIPLIED_BASE treats the fraction as a percentage of the base value rather
            // than a flat amount.
            speedAttr.addPermanentModifier(new AttributeModifier(
                    agilityId,
                    getMovementSpeedBonus(),
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }

        // Apply step height bonus (Athletics skill)
        AttributeInstance stepAttr = player.getAttribute(Attributes.STEP_HEIGHT);
        if (stepAttr != null) {
            stepAttr.removeModifier(athleticsId);
            // Below level 250 this is 0.6 - 0.6 = 0, so a zero-valued modifier is still added.
            // Level 1000 adds 2.4.
            stepAttr.addPermanentModifier(new AttributeModifier(
                    athleticsId,
                    getStepHeight() - 0.6, // get extra height above the default 0.6
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Skill, Long> getSkillXP() {
        return skillXP;
    }

    /**
     * Returns the live map, so changes made through it bypass the only-rise rule in addXP.
     */
    public Map<Skill, Integer> getSkillLevels() {
        return skillLevels;
    }
}
