// Stand-in for Minecraft's blocks (Minecraft can't run here): stone and the ores are mined with a
// pickaxe, logs and the chest with an axe, dirt, sand and gravel with a shovel. A block's name is its
// field's name here, in lower case.
package net.minecraft.world.level.block;

import java.lang.reflect.Field;
import java.util.Locale;

import static net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE;
import static net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE;
import static net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL;

public class Blocks {
    public static final Block AIR = new Block();
    /**
     * Tags are fixed in code here, unlike Minecraft, where block tags are loaded from data packs.
     */
    public static final Block STONE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block COAL_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_COAL_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block IRON_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_IRON_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block GOLD_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_GOLD_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block DIAMOND_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_DIAMOND_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block EMERALD_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_EMERALD_ORE = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block ANCIENT_DEBRIS = new Block(MINEABLE_WITH_PICKAXE);
    public static final Block OAK_LOG = new Block(MINEABLE_WITH_AXE);
    public static final Block CHEST = new ChestBlock();
    public static final Block DIRT = new Block(MINEABLE_WITH_SHOVEL);
    public static final Block SAND = new Block(MINEABLE_WITH_SHOVEL);
    public static final Block GRAVEL = new Block(MINEABLE_WITH_SHOVEL);

    /**
     * Names come from field names by reflection here, unlike Minecraft, where they come from the
     * block registry.
     */
    public static Block byName(String name) {
        try {
            return (Block) Blocks.class.getField(name.toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no block " + name);
        }
    }

    public static String nameOf(Block block) {
        for (Field field : Blocks.class.getFields()) {
            String name = field.getName().toLowerCase(Locale.ROOT);
            if (byName(name) == block) return name;
        }
        throw new IllegalArgumentException("no name for " + block);
    }
}
