// Stand-in for Minecraft's block tags (Minecraft can't run here): the tool a block is mined with.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = create("mineable/shovel");

    private static TagKey<Block> create(String path) {
        return new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
