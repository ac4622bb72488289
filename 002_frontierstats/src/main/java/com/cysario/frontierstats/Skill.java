package com.cysario.frontierstats;

/**
 * Each skill has a display name and an RGB color.
 */
public enum Skill {
        MINING("Mining", 0xFF8C00), // orange
        WOODCUTTING("Woodcutting", 0x8B4513), // brown
        DIGGING("Digging", 0xD2691E), // shovel like
        COMBAT("Combat", 0xFF0000),   // red
        ARCHERY("Archery", 0x00FF00), // green
        DEFENSE("Defense", 0x4169E1), // blue
        AGILITY("Agility", 0xFFFF00), // yellow
        SWIMMING("Swimming", 0x00CED1), // cyan
        ENDURANCE("Endurance", 0xFF69B4), // pink
        ATHLETICS("Athletics", 0x9370DB); // purple

        private final String displayName;
        private final int color;

        Skill(String displayName, int color) {
            this.displayName = displayName;
            this.color = color;
        }

        public String getDisplayName() { return displayName; }
        public int getColor() { return color; }

        // XP needed to go from the previous level to this one: 50 * level^1.5
        public static long getXPForLevel(int level) {
            // Level 1 needs 50, level 2 needs 141 (50 × 2.83, truncated), level 4 needs 400.
            return (long)(50.0 * Math.pow(level, 1.5));
        }

        // Calculate level from XP
        public static int getLevelFromXP(long xp) {
            int level = 0;
            long xpNeeded = 0;
            // Stops once the running total exceeds xp, or after 1000 rounds, so the result never
            // goes past 999.
            while (xpNeeded <= xp && level < 1000) {
                level++;
                xpNeeded += getXPForLevel(level);
            }
            // Returns the highest level whose total is at most xp, floored at 1. 191 XP gives 2;
            // 190 and 0 both give 1.
            return Math.max(1, level - 1);
        }

        // Get total xp needed for level
        public static long getTotalXPForLevel(int level) {
            // Level 0 gives 0; level 3 gives 50 + 141 + 259 = 450.
            long total = 0;
            for (int i = 1; i <= level; i++) {
                total += getXPForLevel(i);
            }
            return total;
        }
    }
