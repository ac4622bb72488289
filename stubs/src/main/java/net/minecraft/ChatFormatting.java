// Stand-in for Minecraft's chat formatting codes (Minecraft can't run here).
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, RED, GOLD, YELLOW, GREEN, AQUA, GRAY, WHITE, BOLD, ITALIC
}
