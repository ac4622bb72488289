/*
 * Declares the mod's tunable per-level skill rates and the step-height switch as one config
 * section. The static block defines every entry on the shared builder inside a pushed section,
 * pops it, and only then builds SPEC, so all values belong to SPEC. Each field is a handle whose
 * get() returns the loaded value, and PlayerSkills reads these when computing bonuses.
 */
package com.cysario.frontierstats;

import net.neoforged.neoforge.common.ModConfigSpec;

public class FrontierStatsConfig {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC;

    static {
        // push opens the named section, and the pop below must match it before build().
        BUILDER.push("Frontier Stats Config");

        // The static fields are blank finals declared further down; Java allows assigning them
        // here by simple name, and each must be assigned exactly once in this block.
        MINING_SPEED_BONUS = BUILDER
            .comment("Mining speed bonus per level (default: 0.009 = 10x speed at level 1000)")
            .defineInRange("miningSpeedBonus", 0.009, 0.0, 1.0);

        WOODCUTTING_SPEED_BONUS = BUILDER
            .comment("Woodcutting speed bonus per level.")
            .defineInRange("woodcuttingSpeedBonus", 0.009, 0.0, 1.0);

        DIGGING_SPEED_BONUS = BUILDER
            .comment("Digging speed bonus per level.")
            .defineInRange("diggingSpeedBonus", 0.009, 0.0, 1.0);

        COMBAT_DAMAGE_BONUS = BUILDER
            .comment("Combat damage bonus per level.")
            .defineInRange("combatDamageBonus", 0.05, 0.0, 1.0);

        ARCHERY_DAMAGE_BONUS = BUILDER
            .comment("Archery damage bonus per level.")
            .defineInRange("archeryDamageBonus", 0.05, 0.0, 1.0);

        // Counted in hearts, not health points: at level 20 the default 0.25 gives 5 extra hearts
        // before any combo.
        DEFENSE_EXTRA_HEARTS_BONUS = BUILDER
            .comment("Extra hearts per level bonus.")
            .defineInRange("defenseExtraHeartsBonus", 0.25, 0.0, 3.0);

        // At the default, level 1000 reaches 0.75 resistance; PlayerSkills caps the combo-scaled
        // result at 1.0.
        ENDURANCE_DAMAGE_RESISTANCE = BUILDER
            .comment("Damage resistance per level")
            .defineInRange("enduranceDamageResistance", 0.00075, 0.0, 0.01);

        ENDURANCE_KNOCKBACK_RESISTANCE = BUILDER
            .comment("Knockback resistance per level")
            .defineInRange("enduranceKnockbackResistance", 0.0008, 0.0, 0.01);

        AGILITY_MOVEMENT_SPEED_BONUS = BUILDER
            .comment("Movement speed bonus per level.")
            .defineInRange("agilityMovementSpeedBonus", 0.002, 0.0, 1.0);

        // This is an int value, so the breath bonus is in whole ticks, and the range starts at 1,
        // so it cannot be set to zero.
        SWIMMING_BREATH_HOLD_BONUS = BUILDER
            .comment("Extra breath ticks per Swimming level (20 ticks = 1 second)")
            .defineInRange("swimmingBreathHoldBonus", 2, 1, 100);

        SWIMMING_SPEED_BONUS = BUILDER
            .comment("Swimming speed bonus per level.")
            .defineInRange("swimmingSpeedBonus", 0.025, 0.0, 1.0);

        ENABLE_STEP_HEIGHT = BUILDER
            .comment("Disable to remove step height from skills.")
            .define("enableStepHeight", true);

        BUILDER.pop();
        // Built after pop so the spec contains the whole section; FrontierStats registers this
        // SPEC.
        SPEC = BUILDER.build();
    }


    // Mining
    public static final ModConfigSpec.DoubleValue MINING_SPEED_BONUS;

    // Woodcutting
    public static final ModConfigSpec.DoubleValue WOODCUTTING_SPEED_BONUS;

    // Swimming
    public static final ModConfigSpec.IntValue SWIMMING_BREATH_HOLD_BONUS;
    public static final ModConfigSpec.DoubleValue SWIMMING_SPEED_BONUS;

    // Archery
    public static final ModConfigSpec.DoubleValue ARCHERY_DAMAGE_BONUS;

    // Defense
    public static final ModConfigSpec.DoubleValue DEFENSE_EXTRA_HEARTS_BONUS;

    // Agility
    public static final ModConfigSpec.DoubleValue AGILITY_MOVEMENT_SPEED_BONUS;

    // Combat
    public static final ModConfigSpec.DoubleValue COMBAT_DAMAGE_BONUS;

    // Digging
    public static final ModConfigSpec.DoubleValue DIGGING_SPEED_BONUS;

    // Athletics
    public static final ModConfigSpec.BooleanValue ENABLE_STEP_HEIGHT;

    // Endurance
    public static final ModConfigSpec.DoubleValue ENDURANCE_DAMAGE_RESISTANCE;
    public static final ModConfigSpec.DoubleValue ENDURANCE_KNOCKBACK_RESISTANCE;
}
