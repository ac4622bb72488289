// Stand-in for Minecraft's food properties (Minecraft can't run here).
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {
}
