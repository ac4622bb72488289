// Stand-in for Minecraft's block state (Minecraft can't run here): answers tags from its block.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
    public Block getBlock() {
        return block;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isIn(tag);
    }
}
