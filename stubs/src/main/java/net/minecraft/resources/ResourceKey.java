// Stand-in for Minecraft's registry key (Minecraft can't run here).
package net.minecraft.resources;

/**
 * Holds only a location, unlike Minecraft's, which also keeps its registry's name.
 */
public record ResourceKey<T>(ResourceLocation location) {
}
