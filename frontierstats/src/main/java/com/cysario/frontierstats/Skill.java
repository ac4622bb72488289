/*
 * Lists ten skills, each with a display name and a 24-bit RGB color. The static helpers convert
 * between levels and XP on a curve where each level costs 50 times the level to the power 1.5.
 */
package com.cysario.frontierstats;

public enum Skill {
    MINING("Mining", 0xFF8C00),
    WOODCUTTING("Woodcutting", 0x8B4513),
    DIGGING("Digging", 0xD2691E),
    COMBAT("Combat", 0xFF0000),
    ARCHERY("Archery", 0x00FF00),
    DEFENSE("Defense", 0x4169E1),
    AGILITY("Agility", 0xFFFF00),
    SWIMMING("Swimming", 0x00CED1),
    ENDURANCE("Endurance", 0xFF69B4),
    ATHLETICS("Athletics", 0x9370DB);

    private final String displayName;
    private final int color;

    Skill(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }

    public String getDisplayName() { return displayName; }
    public int getColor() { return color; }

    /**
     * Gives the truncated cost of one level; for example, level 4 costs 50 × 8 = 400.
     */
    public static long getXPForLevel(int level) {
        return (long)(50.0 * Math.pow(level, 1.5));
    }

    /**
     * Adds level costs until the sum exceeds xp, which gives the highest level whose total the
     * player has reached. For example, 0 XP is level 1 and 50 XP is level 2, which agrees with
     * getTotalXPForLevel(2) returning 50.
     */
    public static int getLevelFromXP(long xp) {
        int level = 0;
        long xpNeeded = 0;

        // Capped at level 1000
        while (xpNeeded <= xp && level < 1000) {
            level++;
            xpNeeded += getXPForLevel(level);
        }

        return Math.max(1, level);
    }

    public static long getTotalXPForLevel(int level) {
        if (level <= 1) return 0;
        long total = 0;
        for (int i = 1; i < level; i++) {
            total += getXPForLevel(i);
        }
        return total;
    }
}
