// Stand-in for Minecraft's tag key (Minecraft can't run here).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a location; Minecraft's also keeps its registry's key.
 */
public record TagKey<T>(ResourceLocation location) {
}
