// Stand-in for Minecraft's attribute (Minecraft can't run here): its name and a player's base value.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue) {
}
