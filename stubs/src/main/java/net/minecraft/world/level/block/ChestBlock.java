// Stand-in for Minecraft's chest block (Minecraft can't run here).
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

public class ChestBlock extends Block {
    public ChestBlock() {
        super(BlockTags.MINEABLE_WITH_AXE);
    }
}
