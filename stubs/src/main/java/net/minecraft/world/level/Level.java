// Stand-in for Minecraft's level (Minecraft can't run here): block states by position, and its dimension;
// the blocks are saved to a text file, one "x y z name" a line, and read back.
package net.minecraft.world.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public static final ResourceKey<Level> OVERWORLD =
            new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.isClientSide = false;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Flags are ignored and true is always returned here, unlike Minecraft, which sends updates by
     * flags and returns false when nothing changes.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return blocks.remove(pos) != null;
    }

    public void save(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        blocks.forEach((pos, state) -> lines.add(pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + Blocks.nameOf(state.getBlock())));
        Files.createDirectories(file.getParent());
        Files.write(file, lines);
    }

    public void load(Path file) throws IOException {
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            String[] w = line.split(" ");
            BlockPos pos = new BlockPos(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            blocks.put(pos, Blocks.byName(w[3]).defaultBlockState());
        }
    }
}
